/*
 * Callback receiving confirm and cancel clicks with the McDonaldsDialog that was clicked.
 */
package il.co.calrivia.mcdonalds.interfaces

import il.co.calrivia.mcdonalds.dialogs.McDonaldsDialog

interface OnDialogClickListener {
    fun onDialogConfirmClicked(dialog: McDonaldsDialog)
    fun onDialogCancelClicked(dialog: McDonaldsDialog)
}
