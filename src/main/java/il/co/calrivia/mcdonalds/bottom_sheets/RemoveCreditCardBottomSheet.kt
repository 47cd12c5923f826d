/*
 * Asks the user to confirm removing a saved credit card and, on confirmation, sends a delete
 * request for it. The sheet is dismissed before the request is queued, so the server's answer
 * arrives after the sheet is gone and is reported only through onCardDeletedSuccessfully. On
 * success the user's saved card and meal card lists are replaced with the server's copies. The
 * card comes in through the constructor.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.mcdonalds.server_request_data.DeleteUserCardRequestData
import il.co.calrivia.mcdonalds.server_requests.DeleteUserCardServerRequest
import il.co.calrivia.mcdonalds.server_responses.DeleteUserCardServerResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * When no card is passed, a default PaymentToken() is used; if its id is null, confirming sends
 * nothing.
 */
class RemoveCreditCardBottomSheet constructor(var cardToRemove: PaymentToken = PaymentToken()) :
    BaseBottomSheet() {
    lateinit var ivClose: ImageView
    lateinit var tvTitle: InManageTextView
    lateinit var tvSubTitle: InManageTextView
    lateinit var btnYes: InManageTextView
    lateinit var btnNo: InManageTextView

    /**
     * Called only from the success path of the delete request.
     */
    var onCardDeletedSuccessfully: OnCreditCrdDeletedSuccessfully? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate; it
        // drops the title bar and applies the custom bottom sheet theme.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogThemeCustom);
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background leaves only the layout's own drawing visible. For a
        // shown dialog fragment the dialog and its window already exist when onCreateView runs, so
        // they can be reached here.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_remove_credit_card
    }

    override fun initViews(view: View) {
        this.ivClose = view.findViewById(R.id.ivClose)
        this.tvTitle = view.findViewById(R.id.tvTitle)
        this.tvSubTitle = view.findViewById(R.id.tvSubTitle)
        this.btnYes = view.findViewById(R.id.btnYes)
        this.btnNo = view.findViewById(R.id.btnNo)
    }

    override fun initTexts(view: View, translations: Translations) {
        val iTranslations = translations as ITranslations
        this.tvTitle.text = iTranslations.getTranslation("mobile_remove_credit_card_title")
        this.tvSubTitle.text = iTranslations.getTranslation("mobile_remove_credit_card_subtitle")
        this.btnYes.text = iTranslations.getTranslation("mobile_remove_card_confirm_btn")
        this.btnNo.text = iTranslations.getTranslation("mobile_remove_card_no_thanks_btn")
    }

    override fun initListeners() {
        this.btnNo.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The sheet is dismissed first and the delete starts afterwards, so the request and its
        // listener outlive the sheet.
        this.btnYes.setOnClickListener {
            dismissAllowingStateLoss()
            removeCard(this.cardToRemove)
        }
        this.ivClose.setOnClickListener { this.dismissAllowingStateLoss() }
    }

    private fun removeCard(cardToRemove: PaymentToken) {
        // Without an id no request is built or sent, and the listener is never called.
        cardToRemove.id?.let {
            // The card is named by its id and marked as a credit card through
            // PaymentMethodType.CREDIT_CARD.id.
            val data = DeleteUserCardRequestData(
                it,
                PaymentMethodType.CREDIT_CARD.id
            )
            val deleteCardServerRequest = DeleteUserCardServerRequest(
                data,
                object :
                    OnServerRequestDoneListener<DeleteUserCardServerRequest, DeleteUserCardServerResponse> {
                    override fun onSuccess(
                        requestName: String,
                        baseServerRequest: DeleteUserCardServerRequest,
                        baseResponse: DeleteUserCardServerResponse
                    ) {
                        // On success, the server's returned lists replace both saved card lists on
                        // the current user. If no user is logged in, nothing is stored, but the
                        // callback still fires.
                        val savedCardsList: List<PaymentToken> =
                            baseResponse.savedCardsList
                        val savedMealCardList: List<PaymentToken> =
                            baseResponse.savedMealCardsList
                        McApplication.app.userManager.user?.let { user ->
                            user.savedCardsList = savedCardsList
                        }
                        McApplication.app.userManager.user?.let { user ->
                            user.savedMealCardsList = savedMealCardList
                        }
                        onCardDeletedSuccessfully?.onCardDeleted()
                    }

                    override fun onFailure(
                        requestName: String,
                        baseServerRequest: DeleteUserCardServerRequest,
                        serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                    ) {

                    }

                }
            )
            // Nothing is sent until the request joins the app's shared queue; the result comes
            // back later through the listener above.
            McApplication.app.requestManager.addToRequestQueue(deleteCardServerRequest)
        }
    }

    /**
     * The single callback the sheet invokes once the server confirms the delete and the user's
     * lists are updated.
     */
    interface OnCreditCrdDeletedSuccessfully {
        fun onCardDeleted()
    }
}
