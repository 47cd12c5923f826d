/*
 * Shows a punch-card prompt with a title, a subtitle, an image and Yes/No buttons. Any text or
 * image the caller set in the public fields is used; otherwise it falls back to translation keys
 * and a shared image from the general declaration. The views found in initViews are read by
 * initTexts and initListeners, so those must run after it. In expired mode the No button is hidden
 * and Yes fills the row. Yes closes the sheet and asks the account manager to open the punch cards
 * screen.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class CampaignCodeBottomSheet : BaseBottomSheet() {

    override fun getContentResource() = R.layout.bottom_sheet_campaign_code
    var tvTitle: InManageTextView? = null
    var tvSubtitle: InManageTextView? = null
    var btnYes: InManageTextView? = null
    var btnNo: InManageTextView? = null
    var ivMcLogo: ImageView? = null
    var ivClose: ImageView? = null
    /**
     * These four fields are only read in initTexts, so they must be set before the sheet's views
     * are built.
     */
    var imageLink: String? = null
    var title : String ?= null
    var subtitle : String ?= null
    var isExpired : Boolean = false

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        btnYes = view.findViewById(R.id.btnYes)
        btnNo = view.findViewById(R.id.btnNo)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(
        view : View,
        translations : Translations
    ) {
        // A null or empty title both fall back to the translation, so setting "" does not blank
        // the text.
        tvTitle?.text = if(!title.isNullOrEmpty()){
            title
        }else{
            translations.getTranslation("mobile_punch_card_exists_title")
        }
        tvSubtitle?.text = if(!subtitle.isNullOrEmpty()){
            subtitle
        }else{
            translations.getTranslation("mobile_punch_card_exists_sub_title")
        }
        btnYes?.text = translations.getTranslation("mobile_punch_card_exists_yes")
        btnNo?.text = translations.getTranslation("mobile_punch_card_exists_no_thanks")
        // The `!!` cannot fail here because of the emptiness check. If both this link and the
        // fallback are missing, ivMcLogo keeps its layout default.
        if(!imageLink.isNullOrEmpty()){
            ImageUtils.loadImage(imageLink!!, ivMcLogo)
        }else {
            // If any step of this chain is null, no image is loaded.
            McApplication.app
                .generalDeclaration
                ?.punchCardGeneralData
                ?.redirectPopupImage
                ?.let {
                    ImageUtils.loadImage(it, ivMcLogo)
                }
        }
        // This runs after the Yes text is set above, so the expired label replaces it. Moving this
        // block earlier would let the default label win.
        if(isExpired){
            btnNo?.visibility = View.GONE
            // A weight of 1.0 with MATCH_PARENT makes Yes take the space left by the hidden No
            // button. This assumes btnYes sits in a LinearLayout.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
            )
            btnYes?.layoutParams = params
            btnYes?.text = translations.getTranslation("expired_button_addcoupon_punch_cards")
        }
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The sheet is dismissed before the punch cards screen is requested.
        btnYes?.setOnClickListener {
            dismissAllowingStateLoss()
            McApplication.app.myAccountManager.attemptToLaunchPunchCardsFragment()
        }
        btnNo?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
