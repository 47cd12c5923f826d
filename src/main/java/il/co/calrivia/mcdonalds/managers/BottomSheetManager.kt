/*
 * Keeps a stack of bottom sheets shown through the current activity, so the newest one can be
 * read, dismissed by class name, or removed.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.bottom_sheets.BaseBottomSheet
import il.co.calrivia.mcdonalds.utils.ArgumentSingletonHolder

import java.util.Stack

class BottomSheetManager(app: App) : BaseManager(app) {
    companion object : ArgumentSingletonHolder<BottomSheetManager, App>(::BottomSheetManager)

    private val bottomSheetStack = Stack<BaseBottomSheet>()

    override fun getSortOrder(): Int {
        return 1041
    }

    fun showBottomSheet(bottomSheet: BaseBottomSheet, showOverCurrent: Boolean = false) {
        // By default the current top sheet is dismissed first, so only one sheet stays stacked;
        // passing true layers the new sheet over it.
        if (!showOverCurrent) dismissBottomSheetIfShown()
        // With no current activity the sheet is neither shown nor pushed.
        app.currentActivity?.supportFragmentManager?.let {
            bottomSheet.show(it, bottomSheet.tag)
            bottomSheetStack.push(bottomSheet)
        }
    }

    fun dismissBottomSheetIfShown(bottomSheetClassName: String? = "") {
        if (!bottomSheetStack.empty()){
            val bottomSheet = bottomSheetStack.peek()
            // A null or empty name dismisses the top sheet; otherwise it is dismissed only if its
            // simple class name matches, and lower sheets are never checked.
            if (bottomSheetClassName.isNullOrEmpty()){
                bottomSheetStack.pop()
                bottomSheet.dismiss()
            }else {
                if (bottomSheet::class.java.simpleName == bottomSheetClassName) {
                    bottomSheetStack.pop()
                    bottomSheet.dismiss();
                }
            }
        }
    }

    fun getBottomSheetShowing(): BaseBottomSheet? {
        return if(!bottomSheetStack.empty()) bottomSheetStack.peek() else null
    }

    fun removeBottomSheetFromStack(baseBottomSheet: BaseBottomSheet) {
        try {
            bottomSheetStack.remove(baseBottomSheet)
        } catch (e: Exception) {
        }
    }
}
