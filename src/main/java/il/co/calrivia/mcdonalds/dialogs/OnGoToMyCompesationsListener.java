/*
 * Callback for a dialog button that leads to the user's compensations, passing the dialog and a
 * flag.
 */
package il.co.calrivia.mcdonalds.dialogs;

import il.co.calrivia.mcdonalds.base.BaseDialog;

public interface OnGoToMyCompesationsListener {
    void onGoToMyCompesationsClick(BaseDialog dialog, boolean always);
}
