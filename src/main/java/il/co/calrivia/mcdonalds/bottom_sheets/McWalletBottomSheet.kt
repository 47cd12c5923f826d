/*
 * Shows a simple message sheet with an icon, title, subtitle and one button, all filled from
 * strings the caller sets before the texts are built. The icon is loaded from a path joined onto
 * the media server address from the general declaration. Both the close icon and the button only
 * dismiss the sheet and pass nothing back.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class McWalletBottomSheet: BaseBottomSheet() {

    /**
     * This is a path and not a full URL, because it is appended directly after mediaServer.
     */
    var icon:String = ""
    var title:String = ""
    var subTitle:String = ""
    var btnText:String = ""

    var ivClose:ImageView? = null
    var ivIcon:ImageView? = null
    var tvTitle: InManageTextView? = null
    var tvSubTitle: InManageTextView? = null
    var btnYes: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.mc_wallet_bottom_sheet
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        ivIcon = view.findViewById(R.id.ivIcon)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        btnYes = view.findViewById(R.id.btnYes)
    }

    override fun initTexts(view: View, translations: Translations) {

        // The strings are used as given rather than looked up in translations, so the caller
        // supplies the final text.
        btnYes?.text = btnText
        tvTitle?.text = title
        tvSubTitle?.setMixedLanguageText(subTitle)

        ImageUtils.loadImage(McApplication.app.generalDeclaration?.mediaServer+icon, ivIcon)

    }

    override fun initListeners() {

        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Dismisses the same way as the close icon and reports no choice to the caller.
        btnYes?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

}
