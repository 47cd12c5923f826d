/*
 * Shorter saved-poll dialog variant with only a title, subtitle and a button to the user's polls.
 * It reuses the base class click and dismiss handling.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;

import li.co.inmanage.mcdonalds.translate.MySavedPollsTranslate;

public class MySavedPollsMainDialog extends MySavedPollsBaseDialog {

    private TextView title;
    private TextView subTitle;
    private ContinueButtonView goToMyPollsButton;

    public MySavedPollsMainDialog(BaseFragmentActivity activity) {
        super(activity);

        fillTexts();
    }

    /**
     * Same listener setup as MySavedPollsDialog: the call from MySavedPollsBaseDialog's
     * constructor is the one that attaches a non-null clickDelay.
     */
    @Override
    protected void initListeners() {
        goToMyPollsButton.setOnClickListener(clickDelay);
    }

    /**
     * Takes the same title, subtitle and button texts as MySavedPollsDialog but shows no notes.
     */
    private void fillTexts() {
        MySavedPollsTranslate mySavedPollsTranslate = App.getInstance().getTranslators().getMySavedPollsTranslate();

        title.setText(mySavedPollsTranslate.getTitle());
        subTitle.setText(mySavedPollsTranslate.getSubTitle());
        goToMyPollsButton.setText(mySavedPollsTranslate.getMyPollsButton());
    }

    /**
     * Both the LTR and the default layout need title, subTitle and goToMyPollsButton.
     */
    @Override
    protected int getLayoutId() {
        if (App.getInstance().getTimeManager().isLTR()) {
            return R.layout.my_saved_polls_main_dialog_ltr;
        }
        return R.layout.my_saved_polls_main_dialog;
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        goToMyPollsButton = (ContinueButtonView) findViewById(R.id.goToMyPollsButton);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.myPollsLayout;
    }

}
