/*
 * Callback for a dialog button that leads to the user's polls, passing the dialog and a flag.
 */
package il.co.calrivia.mcdonalds.dialogs;

import il.co.calrivia.mcdonalds.base.BaseDialog;

public interface OnGoToMyPollsListener {
    void onGoToMyPollsClick(BaseDialog dialog, boolean always);
}
