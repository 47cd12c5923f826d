/*
 * Supplies the button labels and visibility rules for swipe actions on tray rows. Each label is
 * looked up in the given Translations by a fixed key. Visibility ignores the row object and its
 * position, so edit and remove are always shown and duplicate never is.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.Translations

class SmartSwipeManager : McBaseManager() {
    companion object : SingletonHolder<SmartSwipeManager>(::SmartSwipeManager)

    fun getEditTextButton(translators: Translations): String {
        return  translators.getTranslation("mobile_my_tray_edit_edit")
    }

    fun getDeleteTextButton(translators: Translations): String {
        return translators.getTranslation("mobile_my_tray_edit_delete")
    }

    fun getDuplicateTextButton(translators: Translations): String {
        return translators.getTranslation("mobile_my_tray_edit_duplicate")
    }

    fun isEditButtonVisible(obj: Any, position: Int) = true
    fun isDuplicateButtonVisible(obj: Any, position: Int) = false
    fun isRemoveButtonVisible(obj: Any, position: Int)= true

}
