/*
 * Asks the user to confirm deleting one saved PayPal account and, on confirmation, sends a delete
 * request marked with the PayPal payment method. initViews binds the views that initTexts and
 * initListeners then use, so it has to come first. Pressing yes closes the sheet and then adds the
 * request to the application's shared queue. The success callback therefore runs after the sheet
 * is gone. It replaces the cached user's card, PayPal and meal-card lists with the server's lists
 * and notifies the optional listener.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import il.co.calrivia.fragments.BaseBottomSheet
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
 * The default empty PaymentToken allows construction with no arguments. The caller sets
 * paypalToRemove before setup, since the subtitle and the yes button both read it.
 */
class RemovePayPalBottomSheet(var paypalToRemove: PaymentToken = PaymentToken()) : BaseBottomSheet() {

    lateinit var tvTitle: InManageTextView
    lateinit var tvSubTitle: InManageTextView
    lateinit var btnYes: InManageTextView
    lateinit var btnNo: InManageTextView
    lateinit var ivClose: ImageView

    /**
     * This listener is optional. When it is null, the cache is still updated on success.
     */
    var onPayPalRemovedSuccessfully : OnPaypalRemovedSuccessfully? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogThemeCustom)
    }


    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_remove_paypal
    }


    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
    }


    override fun initTexts(view: View, translations: Translations) {
        tvTitle.text = translations.getTranslation("you_sure_you_want_to_delete_paypal_card_title")
        // The subtitle is the translated prefix, a space, then the token's number. For example, a
        // prefix "Delete" and number "1234" give "Delete 1234".
        tvSubTitle.text = translations.getTranslation("you_sure_you_want_to_delete_paypal_card_number") + " " + paypalToRemove.number
        btnYes.text = translations.getTranslation("mobile_remove_card_confirm_btn")
        btnNo.text = translations.getTranslation("mobile_remove_card_no_thanks_btn")
    }


    override fun initListeners() {
        btnNo.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The sheet is dismissed before the request is queued, so any reaction to the result has
        // to go through onPayPalRemovedSuccessfully rather than this sheet's views.
        btnYes.setOnClickListener {
            dismissAllowingStateLoss()
            removePaypal(paypalToRemove)
        }

        ivClose.setOnClickListener { dismissAllowingStateLoss() }
    }


    private fun removePaypal(cardToRemove: PaymentToken) {
        // Without an id no request is built, and pressing yes only closes the sheet.
        val deleteServerRequest: DeleteUserCardServerRequest? = if (cardToRemove.id != null) {
            val deleteRequestData = DeleteUserCardRequestData(
                id = cardToRemove.id!!,
                paymentMethodId = PaymentMethodType.PAYPAL.id
            )

            DeleteUserCardServerRequest(deleteRequestData, object :
                OnServerRequestDoneListener<DeleteUserCardServerRequest, DeleteUserCardServerResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: DeleteUserCardServerRequest,
                    baseResponse: DeleteUserCardServerResponse
                ) {
                    // The saved lists are taken from the response, so the cached user data
                    // matches the server.
                    McApplication.app.userManager.user?.savedCardsList = baseResponse.savedCardsList
                    // Safe calls skip these updates when no user is cached, but the listener below
                    // still fires.
                    McApplication.app.userManager.user?.savedPaypalList = baseResponse.savedPaypalList
                    McApplication.app.userManager.user?.savedMealCardsList = baseResponse.savedMealCardsList
                    onPayPalRemovedSuccessfully?.onPaypalDeleted()
                }

                // A failure leaves the cached lists untouched and does not notify the listener.
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: DeleteUserCardServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {

                }
            })
        } else {
            null
        }

        // A null request, meaning the token had no id, is never queued.
        if (deleteServerRequest != null) {
            McApplication.app.requestManager.addToRequestQueue(deleteServerRequest)
        }
    }


    /**
     * The host implements this to refresh itself after the server confirms the PayPal deletion and
     * the cached lists are updated.
     */
    interface OnPaypalRemovedSuccessfully {
        fun onPaypalDeleted()
    }
}
