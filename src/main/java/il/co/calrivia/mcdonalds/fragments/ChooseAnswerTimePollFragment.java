/*
 * Asks the user whether to answer a poll now or later: it greets them by first name and reports
 * the choice through OnChosenAnswerListener. Both buttons share one ClickDelay listener, which
 * tells them apart by view id. The back button is handled as the "later" choice. If no listener
 * has been set, the choice is simply dropped.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;

import li.co.inmanage.mcdonalds.translate.ChooseAnswerTimePollTranslate;

public class ChooseAnswerTimePollFragment extends McdonaldsBaseFragment {
    private TextView userNameText, compsationsText, notesText;
    private ContinueButtonView pollAnswerNowButton;
    private Button pollAnswerLaterButton;

    private SummeryDealManager.OnChosenAnswerListener onChosenAnswerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before listeners and texts are attached to them.
        View view = initLayout(inflater, container);
        initView(view);
        initListeners();
        fillTexts();
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_choose_answer_time_poll, container, false);
    }

    private void initView(View view) {
        userNameText = getTextView(view, R.id.userNameText);
        compsationsText = getTextView(view, R.id.compsationsText);
        notesText = getTextView(view, R.id.notesText);

        pollAnswerNowButton = view.findViewById(R.id.pollAnswerNowButton);
        pollAnswerLaterButton = getButton(view, R.id.pollAnswerLaterButton);
    }

    protected void initListeners() {
        // One listener serves both buttons: only the answer-now id means "now", and any other view
        // means "later".
        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                boolean answerNow = v.getId() == R.id.pollAnswerNowButton;
                callToAnswerListener(answerNow);

            }
        });
        pollAnswerNowButton.setOnClickListener(clickDelay);
        pollAnswerLaterButton.setOnClickListener(clickDelay);
    }

    /**
     * Returning true consumes the back press after reporting "later".
     */
    @Override
    public boolean onBackPressed() {
        callToAnswerListener(false);
        return true;
    }

    private void fillTexts() {
        ChooseAnswerTimePollTranslate translate = getTranslators().getChooseAnswerTimePoll();
        User user = app().getUserManager().getUser();

        // The greeting is the translated hello, a space, the user's first name and a comma.
        userNameText.setText(translate.getHello() + " " + user.getFirstName() + ",");
        compsationsText.setText(translate.getCompsationsText());
        pollAnswerNowButton.setText(translate.getAnswerNow());
        pollAnswerLaterButton.setText(translate.getAnswerLatter());
        notesText.setText(translate.getNotesText());
    }

    /**
     * The null check lets clicks and back presses arrive before a listener is set.
     */
    private void callToAnswerListener(boolean isAnswerNow) {
        if (onChosenAnswerListener != null) {
            onChosenAnswerListener.onAnswerUser(isAnswerNow);
        }
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    public void setOnChosenAnswerListener(SummeryDealManager.OnChosenAnswerListener onChosenAnswerListener) {
        this.onChosenAnswerListener = onChosenAnswerListener;
    }
}
