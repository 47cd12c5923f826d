/*
 * Asks the user to confirm deleting one saved meal card and, on confirmation, asks the server to
 * delete it. initViews binds the views, which initTexts and initListeners then use, so it has to
 * run before them. Pressing yes builds a delete request marked with the meal-card payment method
 * and adds it to the application's shared request queue. On success, the card lists in the
 * response replace those on the cached user, and the optional listener is told.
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
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * The default empty PaymentToken lets the sheet be built with no arguments. mealCardToRemove is
 * read when the texts are set and again when yes is pressed, so a token set afterwards is still
 * the one that gets deleted.
 */
class RemoveMealCardBottomSheet(var mealCardToRemove: PaymentToken = PaymentToken()) : BaseBottomSheet() {

    lateinit var ivGift: ImageView
    lateinit var tvTitle: InManageTextView
    lateinit var tvSubTitle: InManageTextView
    lateinit var btnYes: InManageTextView
    lateinit var btnNo: InManageTextView
    lateinit var ivClose: ImageView

    /**
     * This listener is optional. When it is null, a successful deletion still updates the cached
     * user, but nothing else is notified.
     */
    var onMealCardRemovedSuccessfully : OnMealCardRemovedSuccessfully? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogThemeCustom)
    }


    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_remove_meal_card
    }


    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        ivGift = view.findViewById(R.id.ivGift)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
    }


    override fun initTexts(view: View, translations: Translations) {
        tvTitle.text = translations.getTranslation("mobile_remove_meal_card_title")
        tvSubTitle.text = translations.getTranslation("mobile_remove_meal_card_sub_title")
        btnYes.text = translations.getTranslation("mobile_remove_card_confirm_btn")
        btnNo.text = translations.getTranslation("mobile_remove_card_no_thanks_btn")

        // The image is loaded only when the token has a URL. Otherwise ivGift shows whatever the
        // layout gives it.
        val imageUrl = mealCardToRemove.imageUrl
        if (imageUrl != null) {
            ImageUtils.loadImage(imageUrl, ivGift)
        }
    }


    override fun initListeners() {
        btnNo.setOnClickListener {
            dismissAllowingStateLoss()
        }

        btnYes.setOnClickListener {
            removeMealCard(mealCardToRemove)
        }

        if (ivClose != null) {
            ivClose.setOnClickListener { dismissAllowingStateLoss() }
        }
    }


    private fun removeMealCard(cardToRemove: PaymentToken) {
        // A token with no id produces no request, so pressing yes then sends nothing and changes
        // nothing.
        val deleteServerRequest: DeleteUserCardServerRequest? = if (cardToRemove.id != null) {
            val deleteRequestData = DeleteUserCardRequestData(
                id = cardToRemove.id!!,
                paymentMethodId = PaymentMethodType.MEAL_CARDS.id
            )

            DeleteUserCardServerRequest(deleteRequestData, object :
                OnServerRequestDoneListener<DeleteUserCardServerRequest, DeleteUserCardServerResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: DeleteUserCardServerRequest,
                    baseResponse: DeleteUserCardServerResponse
                ) {
                    // The user is reached through safe calls. If no user is cached, the new lists
                    // are dropped, but the listener below is still notified.
                    McApplication.app.userManager.user?.savedCardsList = baseResponse.savedCardsList
                    McApplication.app.userManager.user?.savedMealCardsList = baseResponse.savedMealCardsList
                    onMealCardRemovedSuccessfully?.onMealCardDeleted()
                }

                // On failure, the cached lists stay as they were and the listener is not called.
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

        // Only a request that was actually built reaches the queue; the null from a missing id
        // stops here.
        if (deleteServerRequest != null) {
            McApplication.app.requestManager.addToRequestQueue(deleteServerRequest)
        }
    }


    /**
     * The host implements this to react once the server has confirmed the deletion and the cached
     * lists are updated.
     */
    interface OnMealCardRemovedSuccessfully {
        fun onMealCardDeleted()
    }
}
