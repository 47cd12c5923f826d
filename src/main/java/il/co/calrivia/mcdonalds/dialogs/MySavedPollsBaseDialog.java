/*
 * Shares the go-to-my-polls button handling for saved-poll dialogs. Subclasses attach clickDelay,
 * which sets the flag and dismisses, and dismiss reports that flag to the listener.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;

public abstract class MySavedPollsBaseDialog extends BaseDialog {


    private boolean isGoToMyPolls;

    /**
     * Protected so subclasses can attach it in initListeners. Because it is a field initializer,
     * it exists only after super(activity) returns.
     */
    protected ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
        @Override
        public void onClick(View v) {
            isGoToMyPolls = true;
            dismiss();
        }
    });

    private OnGoToMyPollsListener goToMyPollsClick;

    public MySavedPollsBaseDialog(BaseFragmentActivity activity) {
        super(activity);
        // The base constructor ran initListeners before clickDelay was set; now the button gets it.
        initListeners();
    }

    /**
     * Reports false unless the shared click listener ran first.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (goToMyPollsClick != null) {
            goToMyPollsClick.onGoToMyPollsClick(this, isGoToMyPolls);
        }
    }

    public void setGoToMyPollsClick(OnGoToMyPollsListener goToMyPollsClick) {
        this.goToMyPollsClick = goToMyPollsClick;
    }

}
