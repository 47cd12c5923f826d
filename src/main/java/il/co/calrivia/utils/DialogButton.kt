/*
 * Pairs a dialog button's label with an optional click listener; the one-argument constructor uses
 * an empty label.
 */
package il.co.calrivia.utils

import android.content.DialogInterface

class DialogButton(
    var text: String,
    var onClickListener: DialogInterface.OnClickListener? = null
) {

    constructor(onClickListener: DialogInterface.OnClickListener?) : this("", onClickListener)

}
