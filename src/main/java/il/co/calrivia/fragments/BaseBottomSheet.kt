/*
 * Base for bottom-sheet dialogs. Subclasses supply a layout and fill hooks that run in a fixed
 * order once the view exists. When the dialog shows, the sheet container and its behavior are
 * captured, and drag, collapse and height settings are applied from overridable getters. Here -1
 * means "no override". Back-key presses go to onBackPressed. Opening goes through the
 * application's bottom sheet manager, and onDismiss removes the sheet from that manager's stack.
 * The FragmentManager show override sets DialogFragment's private shown flags by reflection and
 * then adds itself in its own transaction.
 */
package il.co.calrivia.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations

abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    /**
     * Material's design_bottom_sheet container, found in the show listener. It stays null until
     * the dialog first shows, so the height and drag helpers below do nothing before then.
     */
    protected var bottomSheet: View? = null
    protected var bottomSheetBehavior: BottomSheetBehavior<View>? = null


    @LayoutRes
    protected abstract fun getContentResource(): Int

    protected open fun isDraggable(): Boolean { return true }

    protected abstract fun initViews(view: View)

    protected abstract fun initTexts(view: View, translations: Translations)

    protected abstract fun initListeners()

    protected open fun initAdapters() { }

    protected open fun initLiveData() { }

    open fun onBackPressed() { }

    protected open fun dismissWhenBackPressed(): Boolean { return false }

    protected open fun onShow(bottomSheetDialog: BottomSheetDialog) { }

    protected open fun shouldSkipCollapsedState(): Boolean { return true }

    /**
     * For all three height getters, -1 means leave the sheet as is. Other values are pixels passed
     * to setCollapsedHeight or setExpandedHeight.
     */
    protected open fun getCollapsedHeight(): Int { return -1 }

    protected open fun getExpandedHeight(): Int { return -1 }

    protected open fun getMaxExpandedHeight(): Int { return -1 }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View = inflater.inflate(getContentResource(), container, false)
        .also { it.textDirection = BaseApplication.app.languageManager.appTextDirection }

    /**
     * initViews runs first so listeners and texts can use the views it binds. The layout direction
     * is set after the texts are filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initListeners()
        initTexts(view, BaseApplication.app.appManager.translations)
        ViewCompat.setLayoutDirection(view, BaseApplication.app.languageManager.appLayoutDirection)
        initAdapters()
        initLiveData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).also { dialog ->
            dialog.setOnShowListener { it ->
                bottomSheet = (it as BottomSheetDialog).findViewById(com.google.android.material.R.id.design_bottom_sheet)
                // The container only exists once the dialog is shown, so the behavior is looked up
                // here rather than in onCreateDialog.
                bottomSheetBehavior = bottomSheet?.let { it1 -> BottomSheetBehavior.from(it1) }
                bottomSheetBehavior?.isDraggable = isDraggable()
                // With skipCollapsed set, dragging the expanded sheet down goes straight to hidden
                // instead of stopping at the peek height.
                if (shouldSkipCollapsedState()) {
                    bottomSheetBehavior?.skipCollapsed = true
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }

                // The expanded size that follows is max(expanded, maxExpanded), and it is forced
                // when maxExpanded ≤ expanded. For example, expanded 800 and max -1 gives 800,
                // forced. Expanded -1 and max 600 gives 600, not forced, so it only caps a taller
                // sheet.
                if (getCollapsedHeight() != -1) {
                    setCollapsedHeight(getCollapsedHeight())
                }

                (getExpandedHeight()
                    .coerceAtLeast(getMaxExpandedHeight()))
                    .takeIf { it != -1 }
                    ?.let { setExpandedHeight(it, getMaxExpandedHeight() <= getExpandedHeight()) }

                // Called last, so overrides see bottomSheet and bottomSheetBehavior already set
                // up.
                onShow(it)
            }
            // onBackPressed fires only on ACTION_DOWN. The listener returns true, consuming the
            // event, for both down and up of the back key when dismissWhenBackPressed() is true.
            dialog.setOnKeyListener { _, i, keyEvent ->
                if (keyEvent?.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                    onBackPressed()
                }

                i == KeyEvent.KEYCODE_BACK && dismissWhenBackPressed()
            }
        }

    /**
     * Gets the behavior from the container afresh. It does nothing before the first show.
     */
    protected fun changeDraggableState(isDraggable: Boolean) {
        bottomSheet?.let {
            BottomSheetBehavior.from(it).isDraggable = isDraggable
        }
    }

    protected fun setCollapsedHeight(heightPixels: Int) {
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.peekHeight = heightPixels
            it.requestLayout()
        }
    }

    /**
     * When forceHeight is true, heightPixels is always applied. Otherwise it only shrinks a sheet
     * whose laid-out height exceeds heightPixels. An unmeasured sheet has height 0 and keeps its
     * height. The sheet is then set to expanded.
     */
    protected fun setExpandedHeight(heightPixels: Int, forceHeight: Boolean) {
        bottomSheet?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = if (forceHeight || it.height > heightPixels) heightPixels else layoutParams.height
            it.layoutParams = layoutParams
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

            it.requestLayout()
        }
    }

    /**
     * Hands this sheet and the flag to the application's bottom sheet manager.
     */
    fun show(showOverCurrent: Boolean = false) {
        BaseApplication.app.bottomSheetManager.showBottomSheet(this, showOverCurrent)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        BaseApplication.app.currentActivity?.hideKeyboard()

        // Walks up to DialogFragment and sets mDismissed false and mShownByMe true, because this
        // override adds the fragment itself instead of calling super.show. If a field is missing,
        // the exception is logged and showing continues.
        try { //dirty trick
            var clazz: Class<*>? = javaClass
            while (clazz != DialogFragment::class.java && clazz != null) {
                clazz = clazz.superclass
            }
            if (clazz != null && clazz == DialogFragment::class.java) {
                val mDismissedField = clazz.getDeclaredField("mDismissed")
                val mShownByMeField = clazz.getDeclaredField("mShownByMe")
                mDismissedField.isAccessible = true
                mShownByMeField.isAccessible = true
                mDismissedField.set(this, false)
                mShownByMeField.set(this, true)
            }
        } catch (e: Exception) {
            LoggingHelper.d("Exception in Dialog.show() ${e.message}")
        }

        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Allows committing after state is saved instead of throwing. The add can then be lost if
        // the activity is restored.
        ft.commitAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BaseApplication.app.bottomSheetManager.removeBottomSheetFromStack(this)
    }
}
