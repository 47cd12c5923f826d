/*
 * Tells the user a compensation was saved, shows the date until which it is valid, and offers a
 * button that leads to their compensations. The expiry time in milliseconds is formatted by
 * TimeManager for the valid-until line. Each call to dismiss reports to the listener whether the
 * button caused it.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.managers.TimeManager;

import li.co.inmanage.mcdonalds.translate.MySavedCompesationsTranslate;

public class MySavedCompesationsDialog extends BaseDialog {

    private TextView title;
    private TextView subTitle;
    private TextView notes;
    private ContinueButtonView goToMyCompesationsButton;
    private TextView validUntilText;
    /**
     * Set only by the button. It stays false for any other dismissal, so the listener can tell the
     * two cases apart.
     */
    private boolean isGoToMyCompesations;

    private long compesationActiveUntiInmili;

    private OnGoToMyCompesationsListener goToMyCompesationsClick;

    public MySavedCompesationsDialog(BaseFragmentActivity activity, long compesationActiveUntiInmili) {
        super(activity);

        this.compesationActiveUntiInmili = compesationActiveUntiInmili;

        fillTexts();
    }

    /**
     * The click listener is built inside this method rather than in a field, so it does not depend
     * on field initializers having run.
     */
    @Override
    protected void initListeners() {
        ClickDelay.OnClickDelayListener onClickDelayListener = new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                isGoToMyCompesations = true;
                dismiss();
            }
        };
        ClickDelay clickDelay = new ClickDelay(onClickDelayListener);
        goToMyCompesationsButton.setOnClickListener(clickDelay);
    }

    /**
     * The flag is reported after the base dismiss has run. Without a listener nothing is reported.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (goToMyCompesationsClick != null) {
            goToMyCompesationsClick.onGoToMyCompesationsClick(this, isGoToMyCompesations);
        }
    }

    private void fillTexts() {
        MySavedCompesationsTranslate mySavedCompesationsTranslate = App.getInstance().getTranslators().getMySavedCompesationsTranslate();

        title.setText(mySavedCompesationsTranslate.getTitle());
        subTitle.setText(mySavedCompesationsTranslate.getSubTitle());
        notes.setText(mySavedCompesationsTranslate.getNotes());

        String date = TimeManager.Companion.getInstance().getDate(compesationActiveUntiInmili);

        // Label and date are joined with one space: a label "Valid until" gives "Valid until "
        // followed by the formatted date.
        validUntilText.setText(mySavedCompesationsTranslate.validUntil() + " " + date);
        goToMyCompesationsButton.setText(mySavedCompesationsTranslate.getMyCompesationsButton());
    }

    public void setGoToMyComesationsClick(OnGoToMyCompesationsListener goToMyCompesationsClick) {
        this.goToMyCompesationsClick = goToMyCompesationsClick;
    }

    /**
     * Uses the LTR layout when App's TimeManager says so. initViews expects both layouts to hold
     * the same ids.
     */
    @Override
    protected int getLayoutId() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.my_saved_compesations_dialog_ltr;
        }
        return R.layout.my_saved_compesations_dialog;
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        notes = (TextView) findViewById(R.id.notes);
        validUntilText = (TextView) findViewById(R.id.validUntilText);
        goToMyCompesationsButton = (ContinueButtonView) findViewById(R.id.goToMyCompesationsButton);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.myCompesationsLayout;
    }



}
