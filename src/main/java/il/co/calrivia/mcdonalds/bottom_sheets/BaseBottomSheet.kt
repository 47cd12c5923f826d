/*
 * Provides a common base for bottom sheet fragments. It wraps each subclass's content layout
 * inside a shared parent layout, sets text and layout direction from the app's LTR flag, and runs
 * the subclass setup hooks in a fixed order once the view exists. When the dialog is shown, it
 * captures the sheet frame and its behavior, then applies the draggable, skip-collapsed and height
 * settings the subclass returns. Showing goes through the app's bottom sheet manager, and
 * dismissal removes the sheet from that manager's stack, so the two stay paired.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse
import li.co.inmanage.mcdonalds.translate.Translators

abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    /**
     * Null until the dialog's show listener runs, so the height and draggable helpers do nothing
     * before then.
     */
    protected var bottomSheet: FrameLayout? = null
    protected var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both layouts are inflated without attaching. The parent's root must be a ViewGroup for
        // the cast to succeed, and the content becomes its last child.
        val parentLayout = inflater.inflate(getParentResource(), container, false) as ViewGroup
        val contentLayout = inflater.inflate(getContentResource(), container, false)
        parentLayout.addView(contentLayout)
        parentLayout.textDirection = if (app().timeManager.isLTR())
            View.TEXT_DIRECTION_LTR
        else
            View.TEXT_DIRECTION_RTL
        return parentLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initTexts(view)
        initListeners()
        // Direction is set after the subclass hooks, so it overrides any layout direction they set
        // on the root view.
        val ltr = app().timeManager.isLTR()
        ViewCompat.setLayoutDirection(view, if (ltr) ViewCompat.LAYOUT_DIRECTION_LTR else ViewCompat.LAYOUT_DIRECTION_RTL)
        initAdapters()
        initLiveData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val dialogNow = it as BottomSheetDialog
            bottomSheet = dialogNow.findViewById(R.id.design_bottom_sheet)
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior?.isDraggable = isDraggable()
            // Defaults to true, so the sheet opens expanded and hides instead of collapsing when
            // dragged down.
            if (shouldSkipCollapsedState()) {
                bottomSheetBehavior?.skipCollapsed = true
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }

            // A value of -1 means no override. Collapsed height is applied first; an expanded
            // height, if given, then forces STATE_EXPANDED. For example, 800 sets the frame to 800
            // px tall.
            if (getCollapsedHeight() != -1) {
                setCollapsedHeight(getCollapsedHeight())
            }

            if (getExpandedHeight() != -1) {
                setExpandedHeight(getExpandedHeight())
            }

            onShow(dialogNow)
        }
        dialog.setOnKeyListener { _, keyCode, event ->
            // the back key is consumed when dismissWhenBackPressed() returns true
            if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // Runs on every back key down whatever dismissWhenBackPressed returns. Returning
                // false passes the key on to the dialog's own handling.
                onBackPressed()
            }
            // Evaluated for both the down and up events of the back key, so both are consumed or
            // passed on together.
            keyCode == KeyEvent.KEYCODE_BACK && dismissWhenBackPressed()
        }
        return dialog
    }

    protected fun changeDraggableState(isDraggable: Boolean) {
        bottomSheet?.let {
            BottomSheetBehavior.from(it).isDraggable = isDraggable
        }
    }

    fun show(showOverCurrent: Boolean = false) {
        app().bottomSheetManager.showBottomSheet(this, showOverCurrent)
    }

    protected open fun getCollapsedHeight(): Int {
        return -1
    }

    protected open fun getExpandedHeight(): Int {
        return -1
    }

    protected open fun isDraggable(): Boolean {
        return true
    }

    protected open fun shouldSkipCollapsedState(): Boolean {
        return true
    }

    protected abstract fun initViews(view: View)

    protected abstract fun initTexts(view: View)

    protected abstract fun initListeners()

    protected open fun initAdapters() {

    }

    protected open fun initLiveData() {
    }

    protected abstract fun getContentResource(): Int

    protected fun getParentResource(): Int {
        return R.layout.bottom_sheet_base
    }

    protected fun setExpandedHeight(heightPixels: Int) {
        // Acts only after show, when both the frame and its behavior have been captured.
        bottomSheet?.let { bottomSheet ->
            bottomSheetBehavior?.let { behavior ->
                val params = bottomSheet.layoutParams
                params?.height = heightPixels
                bottomSheet.layoutParams = params
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.requestLayout()
            }
        }

    }

    protected open fun onShow(bottomSheetDialog: BottomSheetDialog) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Keeps the manager's stack in step with sheets opened through show.
        app().bottomSheetManager.removeBottomSheetFromStack(this)
    }

    protected open fun dismissWhenBackPressed(): Boolean {
        return false
    }

    open fun onBackPressed() {

    }

    protected fun setCollapsedHeight(heightPixels: Int) {
        bottomSheet?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).peekHeight = heightPixels
            bottomSheet.requestLayout()
        }
    }

    protected fun getTranslators(): Translators {
        return GetGeneralDeclarationResponse.getTranslators(app())
    }

    protected fun app(): App {
        return App.getInstance()
    }
}
