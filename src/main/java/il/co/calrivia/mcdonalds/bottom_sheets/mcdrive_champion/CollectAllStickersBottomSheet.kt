/*
 * Shows a fixed notice whose texts come from the grand-prize no-win translation keys. It uses the
 * champion image and a single OK button that dismisses the sheet and then calls
 * removeBlurBackground. Nothing here depends on punch-card data.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.view.View
import android.widget.ImageView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class CollectAllStickersBottomSheet : StickersBottomSheet() {

    private var tvSubtitle: InManageTextView? = null
    private var tvTitle: InManageTextView? = null
    private var btnThanks: InManageTextView? = null
    private var btnOk: InManageTextView? = null


    override fun setupStickerImage(imageView: ImageView?) {
        imageView?.setImageResource(R.drawable.ic_champion_mcdrive)
    }

    override fun initViews(view: View) {
        tvSubtitle = view.findViewById(R.id.tvSubtitle)
        tvTitle = view.findViewById(R.id.tvTitle)
        btnThanks = view.findViewById(R.id.btnThanks)
        btnOk = view.findViewById(R.id.btnOk)
        // Making OK visible in initViews overrides the layout default. btnThanks is found but gets
        // no text or listener here.
        btnOk?.visibility = View.VISIBLE
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_grand_prize_no_win_title")
        tvSubtitle?.text = translations.getTranslation("mobile_grand_prize_no_win_explanation")
        // The OK label reuses the punch-card popup success key rather than a key of its own.
        btnOk?.text = translations.getTranslation("punch_card-popup-code-success-btn")

    }

    override fun initListeners() {
        btnOk?.setOnClickListener {
            dismissAllowingStateLoss()
            removeBlurBackground()
        }
    }
}
