/*
 * Tracks the bottom sheets this manager has shown as a stack, with the most recent on top. By
 * default, showing a sheet first dismisses the current top sheet, so only one sheet is shown at a
 * time. Sheets can also be stacked over each other, or taken off the stack by identity.
 */
package il.co.calrivia.managers

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.singleton_holders.SingletonHolder
import java.util.Stack

class BottomSheetManager : BaseManager() {

    companion object : SingletonHolder<BottomSheetManager>(::BottomSheetManager)

    /**
     * Holds only sheets that were actually shown; a sheet leaves it through a pop in
     * dismissBottomSheetIfShown or through removeBottomSheetFromStack.
     */
    private val bottomSheetStack = Stack<BaseBottomSheet>()

    fun showBottomSheet(bottomSheet: BaseBottomSheet, showOverCurrent: Boolean = false) {

        if (!showOverCurrent) {
            dismissBottomSheetIfShown()
        }

        /**
         * With no current activity or fragment manager, the sheet is neither shown nor pushed, so
         * the stack stays unchanged.
         */
        app().currentActivity?.supportFragmentManager?.let {
            bottomSheet.show(it, bottomSheet.tag)
            bottomSheetStack.push(bottomSheet)
        }
    }

    /**
     * A null or empty name dismisses the top sheet unconditionally. A name only dismisses the top
     * sheet when its simple class name matches; deeper sheets are never searched.
     */
    fun dismissBottomSheetIfShown(bottomSheetClassName: String? = "") {

        if (!bottomSheetStack.isEmpty()) {

            val bottomSheet = bottomSheetStack.peek()
            if (!bottomSheetClassName.isNullOrEmpty()) {
                if (bottomSheet.javaClass.simpleName == bottomSheetClassName) {
                    bottomSheetStack.pop()
                    bottomSheet.dismissAllowingStateLoss()
                }
            } else {
                bottomSheetStack.pop()
                bottomSheet?.dismissAllowingStateLoss()
            }
        }
    }

    fun getBottomSheetShowing(): BaseBottomSheet? {
        return if (!bottomSheetStack.isEmpty()) {
            bottomSheetStack.peek()
        } else {
            null
        }
    }

    /**
     * Removes the sheet by equality from any position in the stack. Any exception is swallowed.
     */
    fun removeBottomSheetFromStack(baseBottomSheet: BaseBottomSheet) {
        try {
            bottomSheetStack.remove(baseBottomSheet)
        } catch (_: Exception) {
            //nothing to log
        }
    }
}
