/*
 * Shows one punch-card sticker and, depending on how many the user holds, either offers to send
 * one to a friend or just explains sticker sharing. The caller must set punchCardPunches before
 * the views are filled, because initTexts dereferences its counter with !! and both the image
 * setup and the transfer request read it. The yellow button queues a transfer-code request built
 * from the punch key and progress id. A successful reply opens SendStickerToFriendBottomSheet with
 * the same punch data and the returned code. The other buttons and back call removeBlurBackground.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.data.PunchCardPunches
import il.co.calrivia.mcdonalds.server_request_data.GetPunchCardTransferCodeRequestData
import il.co.calrivia.mcdonalds.server_requests.GetPunchCardTransferCodeRequest
import il.co.calrivia.mcdonalds.server_responses.GetPunchCardTransferCodeResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class CheckingStickersToSendBottomSheet : StickersBottomSheet() {

    private var tvStickerSubtitle: InManageTextView? = null
    private var tvTitle: InManageTextView? = null
    private var btnWhite: InManageTextView? = null
    private var btnYellow: InManageTextView? = null
    private var btnOk: InManageTextView? = null
    private var btnThanks: InManageTextView? = null

    /**
     * Public so the creating screen can assign it; if it is still null when initTexts runs, the !!
     * on its counter throws NullPointerException.
     */
    var punchCardPunches: PunchCardPunches? = null


    override fun initViews(view: View) {
        tvStickerSubtitle = view.findViewById(R.id.tvSubtitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        btnWhite = view.findViewById(R.id.btnWhite)
        btnYellow = view.findViewById(R.id.btnYellow)
        btnOk = view.findViewById(R.id.btnOk)
        btnThanks = view.findViewById(R.id.btnThanks)
    }

    /**
     * A null ImageView leaves nothing to load, so the method returns without touching any image.
     */
    override fun setupStickerImage(imageView: ImageView?) {
        if (imageView == null) return
        val image = punchCardPunches?.image
        // Falls back to the bundled sticker when no image is set
        if (image == null) {
            imageView.setImageResource(R.drawable.big_mac_1_3)
        } else {
            ImageUtils.loadImage(image, imageView)
        }
    }

    override fun initTexts(view: View, translations: Translations) {
        // Compares language titles, so every language except Hebrew gets a 25dp title, replacing
        // whatever size the layout sets.
        if (BaseApplication.app.languageManager.applicationLanguage.title != Language.LanguageEnum.HE.title) {
            tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
        }
        // Only a counter of 2 or more shows the send-to-friend layout; 1 or less falls to the
        // information layout.
        if (punchCardPunches?.counter!! > 1) {
            btnWhite?.visibility = View.VISIBLE
            btnYellow?.visibility = View.VISIBLE
            btnOk?.visibility = View.GONE
            // The title joins two filled-in templates with a space. With counter 3 and punchName
            // "Big Mac", title1 receives "3", title2 receives "Big Mac", and the two results are
            // concatenated.
            tvTitle?.text = translations.getTranslationWithReplacement(
                "mobile_transfer_sticker_title1",
                punchCardPunches?.counter.toString()
            ) + " " + translations.getTranslationWithReplacement(
                "mobile_transfer_sticker_title2",
                punchCardPunches?.punchName.toString()
            )
            tvStickerSubtitle?.text = translations.getTranslation("mobile_transfer_sticker_description")
            btnYellow?.text = translations.getTranslation("mobile_transfer_sticker_send_to_friend_btn")
            btnWhite?.text = translations.getTranslation("mobile_transfer_sticker_back_btn")
        } else {
            // The yellow button's visibility is not changed here, so it keeps whatever the layout
            // gives it.
            btnWhite?.visibility = View.GONE
            btnThanks?.visibility = View.GONE
            btnOk?.visibility = View.VISIBLE
            tvTitle?.text = punchCardPunches?.punchName
            tvStickerSubtitle?.text = translations.getTranslation("mobile_sticker_sharing_info_explanation")
            btnOk?.text = translations.getTranslation("mobile_sticker_sharing_info_btn")

        }
    }

    override fun initListeners() {
        btnWhite?.setOnClickListener {
            dismissAllowingStateLoss()
            removeBlurBackground()
        }
        btnYellow?.setOnClickListener {
            // The request is only queued. This sheet stays open while it runs and is not dismissed
            // when the reply arrives.
            McApplication.app.requestManager.addToRequestQueue(
                GetPunchCardTransferCodeRequest(
                    GetPunchCardTransferCodeRequestData(punchCardPunches?.punchKey.toString(), punchCardPunches?.progressId.toString()),
                    RequestOptions(),
                    object :OnServerRequestDoneListener<GetPunchCardTransferCodeRequest, GetPunchCardTransferCodeResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: GetPunchCardTransferCodeRequest,
                            baseResponse: GetPunchCardTransferCodeResponse
                        ) {
                            // The new sheet gets the same punchCardPunches reference and the code
                            // as a string. It is shown with the no-argument show from the base
                            // class.
                            SendStickerToFriendBottomSheet().apply {
                                this.punchCardPunches = this@CheckingStickersToSendBottomSheet.punchCardPunches
                                this.transferCode = baseResponse.transferCode.toString()
                            }.show()
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: GetPunchCardTransferCodeRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                        }

                    },

                    )
            )
        }
        btnThanks?.setOnClickListener {
            dismissAllowingStateLoss()
            removeBlurBackground()
        }
        btnOk?.setOnClickListener {
            dismissAllowingStateLoss()
            removeBlurBackground()
        }
    }

    /**
     * removeBlurBackground runs before the base back handling, so it happens even if that handling
     * dismisses the sheet.
     */
    override fun onBackPressed() {
        removeBlurBackground()
        super.onBackPressed()
    }
}
