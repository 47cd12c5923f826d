/*
 * Saved-poll dialog variant with a title, subtitle, notes and a button to the user's polls. The
 * click handling and dismiss reporting come from MySavedPollsBaseDialog.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;

import li.co.inmanage.mcdonalds.translate.MySavedPollsTranslate;

public class MySavedPollsDialog extends MySavedPollsBaseDialog {

    private TextView title;
    private TextView subTitle;
    private TextView notes;
    private ContinueButtonView goToMyPollsButton;

    /**
     * fillTexts runs after the base constructor, by which time the views are bound and the button
     * listener is attached.
     */
    public MySavedPollsDialog(BaseFragmentActivity activity) {
        super(activity);

        fillTexts();
    }

    /**
     * Each call replaces the previous listener, so the last call, from MySavedPollsBaseDialog's
     * constructor, is the one that holds. goToMyPollsButton must already be bound by then.
     */
    @Override
    protected void initListeners() {
        goToMyPollsButton.setOnClickListener(clickDelay);
    }

    private void fillTexts() {
        MySavedPollsTranslate mySavedPollsTranslate = App.getInstance().getTranslators().getMySavedPollsTranslate();

        title.setText(mySavedPollsTranslate.getTitle());
        subTitle.setText(mySavedPollsTranslate.getSubTitle());
        notes.setText(mySavedPollsTranslate.getNotes());
        goToMyPollsButton.setText(mySavedPollsTranslate.getMyPollsButton());
    }

    /**
     * Unlike the main variant, both layouts here must also carry the notes view.
     */
    @Override
    protected int getLayoutId() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.my_saved_polls_dialog_ltr;
        }
        return R.layout.my_saved_polls_dialog;
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        notes = (TextView) findViewById(R.id.notes);
        goToMyPollsButton = (ContinueButtonView) findViewById(R.id.goToMyPollsButton);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.myPollsLayout;
    }

}
