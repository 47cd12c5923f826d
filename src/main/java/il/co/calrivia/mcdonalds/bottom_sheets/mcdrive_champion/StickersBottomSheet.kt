package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.app.Dialog
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication

import jp.wasabeef.blurry.Blurry

/**
 * Abstract base class for Stickers Bottom Sheet dialogs
 * Provides common functionality for all sticker bottom sheets including:
 * - Rounded corners
 * - Blur effect on background
 * - Sticker overlay image
 * - Touch outside detection
 *
 * Each specific sticker bottom sheet should:
 * 1. Extend this class
 * 2. Implement setupStickerImage() to provide the sticker image
 */
abstract class StickersBottomSheet : BaseBottomSheet() {

    // Reference to the sticker overlay image
    protected var stickerImage: ImageView? = null

    override fun getContentResource(): Int = R.layout.bottom_sheet_stickers

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Tapping outside dismisses the dialog; setupTouchOutsideDetection also adds an explicit
        // click listener on the background view for the same purpose.
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<android.view.View>(
                com.google.android.material.R.id.design_bottom_sheet
            )

            // Apply rounded corners to bottom sheet
            bottomSheet?.setBackgroundResource(R.drawable.custom_bottom_sheet_background)

            // Setup touch outside detection using the dialog's native behavior
            setupTouchOutsideDetection(bottomSheetDialog)

            // Create and setup sticker overlay image programmatically
            val coordinator = bottomSheet?.parent as ViewGroup
            // 200dp converted to pixels, so the sticker is square and the same physical size on
            // every screen (for example 525 px at density 2.625).
            val size = (200 * resources.displayMetrics.density).toInt()

            stickerImage =
                ImageView(McApplication.getApp().getApplicationContext()).apply {
                    layoutParams = FrameLayout.LayoutParams(size, size)
                }

            // Add sticker overlay to the coordinator (same parent as bottom sheet)
            // Insert it before the bottom sheet so it appears behind it
            val bottomSheetIndex = coordinator.indexOfChild(bottomSheet)
            // Adding at the bottom sheet's own index pushes the sheet one slot later, so the
            // sticker draws beneath it.
            stickerImage?.let { coordinator.addView(it, bottomSheetIndex) }

            // Center the sticker in the coordinator, shifted up by 140px
            bottomSheet?.post {
                stickerImage?.x =
                    ((coordinator.width - size) / 2).toFloat()
                // The shift of 140 is raw pixels, not dp, so the sticker sits visibly higher on
                // low-density screens than on high-density ones.
                stickerImage?.y = ((coordinator.height - size) / 2).toFloat() - 140
            }

            // Call abstract method to setup the sticker image
            setupStickerImage(stickerImage)

            // Apply blur effect to the current fragment's view
            applyBlurToBackground()
        }

        return dialog
    }

    /**
     * Setup touch detection outside the bottom sheet using dialog's native behavior
     */
    fun setupTouchOutsideDetection(dialog: BottomSheetDialog) {
        // Find the coordinator and the bottom sheet using the dialog's native IDs
        val touchOutside =
            dialog.findViewById<ViewGroup>(com.google.android.material.R.id.coordinator)
        val bottomSheet =
            dialog.findViewById<android.view.View>(com.google.android.material.R.id.design_bottom_sheet)

        // The touch_outside view is the background, so we set the click listener on it
        // Find the root FrameLayout which contains the touch_outside view
        val rootFrame = touchOutside?.parent as? FrameLayout
        // Assumes the touch-outside view is the first child of the frame holding the coordinator;
        // if it is not, a different view gets the dismiss click.
        val touchOutsideView = rootFrame?.getChildAt(0)

        touchOutsideView?.setOnClickListener {
            dismiss()
        }

        // Set up behavior for swipe down to dismiss
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            // Opens fully expanded, and skipping the collapsed state means a downward swipe goes
            // straight to hidden, which dismisses the sheet.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true

            behavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: android.view.View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: android.view.View, slideOffset: Float) {
                    // Do nothing
                }
            })
        }
    }

    /**
     * Blur the view of the current fragment: RenderEffect on Android 12+,
     * the Blurry library on older versions
     */
    fun applyBlurToBackground() {
        // The blur is applied to whatever fragment the current activity is showing, not to this
        // sheet's own view; nothing is blurred if either is null.
        val activity = McApplication.getApp().currentActivity
        val currentFragment = activity?.fragmentShowing
        val fragmentView = currentFragment?.view

        // RenderEffect exists only from API 31 (Android 12); below that, Blurry draws a blurred
        // overlay into the view group instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val renderEffect = RenderEffect.createBlurEffect(
                20f,  // Radius X
                20f,  // Radius Y
                Shader.TileMode.CLAMP
            )
            fragmentView?.setRenderEffect(renderEffect)
        } else {
            // For older Android versions, use Blurry library
            val blurry = Blurry.with(McApplication.getApp().getApplicationContext())
                .radius(25)
                .sampling(2)
            if (fragmentView != null) {
                // Blurry needs a ViewGroup to draw into, so this cast throws if the fragment root
                // is a plain View.
                blurry.onto(fragmentView as ViewGroup)
            }
        }
    }

    /**
     * Remove blur effect from the parent background
     */
    fun removeBlurBackground() {
        val activity = McApplication.getApp().currentActivity
        val currentFragment = activity?.fragmentShowing
        val fragmentView = currentFragment?.view

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            fragmentView?.setRenderEffect(null)
        } else {
            // For older Android versions, remove Blurry
            if (fragmentView != null) {
                Blurry.delete(fragmentView as ViewGroup)
            }
        }
    }

    /**
     * Every teardown path clears the blur, so the fragment behind is not left blurred; clearing
     * more than once is harmless here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        removeBlurBackground()
    }

    override fun onBackPressed() {
        // Super is called first, then the blur is cleared, whether or not back also closes the
        // sheet.
        super.onBackPressed()
        removeBlurBackground()
    }

    /**
     * Setup the sticker overlay image
     * Subclasses should implement this to provide the specific sticker drawable
     * @param imageView The ImageView to configure with the sticker
     */
    protected abstract fun setupStickerImage(imageView: ImageView?)
}
