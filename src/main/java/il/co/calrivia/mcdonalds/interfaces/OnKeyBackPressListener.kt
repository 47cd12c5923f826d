/*
 * Callback given the EditText on which the back key was pressed.
 */
package il.co.calrivia.mcdonalds.interfaces

import android.widget.EditText

interface OnKeyBackPressListener {
    fun onEditTextBackKeyPressed(editText: EditText)
}
