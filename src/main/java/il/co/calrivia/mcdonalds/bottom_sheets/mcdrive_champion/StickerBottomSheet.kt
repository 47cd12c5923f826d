/*
 * Shows a transparent bottom sheet whose only visible content is a sticker image floating over the
 * blurred screen. When the dialog is shown, onCreateDialog inserts a square ImageView into the
 * sheet's parent and positions it once layout is done. It then loads the sticker through
 * setupStickerImage and applies the blur. initTexts and initListeners add nothing.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog

import il.co.calrivia.mcdonalds.data.PunchCardPunches
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils

class StickerBottomSheet : StickersBottomSheet() {
    var flRoot: FrameLayout? = null
    var punchCardPunches: PunchCardPunches? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // R here is the Material library's R, which holds the sheet container id; app
            // resources are referenced by their full package name.
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

            bottomSheet?.setBackgroundResource(android.R.color.transparent)

            setupTouchOutsideDetection(bottomSheetDialog)

            val parent = bottomSheet?.parent as ViewGroup
            val sizeInDp = 200
            val scale = resources.displayMetrics.density
            // 200dp converted to pixels; at density 3 this gives 600px.
            val sizeInPx = (sizeInDp * scale).toInt()

            stickerImage = ImageView(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(sizeInPx, sizeInPx)
            }

            // Inserting at the sheet's own index puts the image before the sheet among its
            // siblings, so the image is drawn beneath the sheet.
            val index = parent.indexOfChild(bottomSheet)
            stickerImage?.let {
                parent.addView(it, index)
            }

            // Positioned in post so the parent has been measured. For a 1080x2000 parent and a
            // 600px image, x is 240 and y is 700 minus 140, which is 560, raising the image above
            // centre.
            bottomSheet?.post {
                stickerImage?.x = ((parent.width - sizeInPx) / 2).toFloat()
                stickerImage?.y = ((parent.height - sizeInPx) / 2).toFloat() - 140
            }

            setupStickerImage(stickerImage)

            applyBlurToBackground()
        }

        return dialog
    }

    /**
     * The punch card image is used when present, otherwise a bundled drawable.
     */
    override fun setupStickerImage(imageView: ImageView?) {
        imageView?.let {
            if (punchCardPunches?.image != null) {
                 ImageUtils.loadImage(punchCardPunches?.image.toString(),imageView)
            } else {
                imageView.setImageResource(il.co.calrivia.mcdonalds.R.drawable.big_mac_1_3)
            }
        }

    }

    override fun initViews(view: View) {
        flRoot = view.findViewById(il.co.calrivia.mcdonalds.R.id.flRoot)
        flRoot?.setBackgroundResource(android.R.color.transparent)
    }

    override fun initTexts(view: View, translations: Translations) {

    }

    override fun initListeners() {

    }
}
