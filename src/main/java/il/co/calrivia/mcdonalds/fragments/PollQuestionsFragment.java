/*
 * Walks the user through a poll one question per page, reading the poll from the fragment
 * arguments. For each question it shows a progress image, the question text, and either a list or
 * a wheel of answers, depending on the question type. One counter, currentQwestionNumber, drives
 * the flow: showNextQuestion draws the question at that index and then advances it, so later reads
 * see one past the question on screen. Every answer change, from either list adapter or the wheel,
 * goes through one listener. That listener updates the Answer selection state and enables the
 * continue button once the question is valid. When the button is pressed after the last question,
 * or the fragment stops, the registered finished-poll listener receives the response with a
 * finished flag.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.BaseAnswerListAdapter;
import il.co.calrivia.mcdonalds.adapters.CheckBoxAnswerListAdapter;
import il.co.calrivia.mcdonalds.adapters.RadioButtonAnswerListAdapter;
import il.co.calrivia.mcdonalds.adapters.SelectAnswerListAdapter;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.data.PollQuestion;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;
import il.co.calrivia.mcdonalds.server_responses.GetPollResponse;
import il.co.calrivia.utils.LoggingHelper;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import li.co.inmanage.mcdonalds.translate.PollQuestionsTranslate;

public class PollQuestionsFragment extends McdonaldsBaseFragment {

    public static final String POLL_RESPONSE_KEY = "poll_response_key";
    /**
     * One image per question position. updatePage indexes this with the counter before it is
     * advanced, so the first question gets the first image.
     */
    private static final int[] POLL_STATE_IMAGES = {R.drawable.poll_image_state_1, R.drawable.poll_image_state_2, R.drawable.poll_image_state_3};

    private ListView answerListView;
    private WheelView answerSelectWheelView;

    private TextView questionDescription;
    private ImageView pollStateImage;
    private ContinueButtonView nextQuestionButton;
    private GetPollResponse getPollResponse;
    /**
     * While question k is on screen this holds k+1, because showNextQuestion increments it after
     * drawing.
     */
    private int currentQwestionNumber = 0;
    /**
     * Set only when the continue button is clicked.
     */
    private boolean isFinishedPoll;
    private SummeryDealManager.OnFinishedPollListener onFinishedPollListener;

    public PollQuestionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);
        // The response must already be in the arguments under POLL_RESPONSE_KEY, since
        // showNextQuestion below reads it.
        getPollResponse = (GetPollResponse) getArguments().getSerializable(POLL_RESPONSE_KEY);
        initView(view);
        initListeners();
        fillTexts();
        // Draws question 0 and leaves the counter at 1.
        showNextQuestion();
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The time manager's text direction selects between two layouts that must share the same
        // view ids.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_poll_questions, container, false);
        }
        return inflater.inflate(R.layout.fragment_poll_questions_rtl, container, false);
    }

    private void initView(View view) {
        pollStateImage = getImageView(view, R.id.pollStateImage);
        questionDescription = getTextView(view, R.id.questionDescription);
        answerListView = getListView(view, R.id.answerListView);
        answerSelectWheelView = (WheelView) view.findViewById(R.id.answerSelectListView);
        nextQuestionButton = (ContinueButtonView) view.findViewById(R.id.nextQuestionButton);
        initAnswerSelectWheel();
    }

    private void initAnswerSelectWheel() {
        // The resolved colour is needed for the shadow colours, while the background call takes
        // the resource id itself.
        int transparentColor = getResources().getColor(android.R.color.transparent);
        answerSelectWheelView.setWheelBackground(android.R.color.transparent);
        answerSelectWheelView.setShadowColor(transparentColor, transparentColor, transparentColor);
        answerSelectWheelView.setWheelForeground(R.drawable.answer_select_item_background);
        answerSelectWheelView.setVelocityYDivider(2);
    }

    protected void initListeners() {
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is already one past the shown question. With 3 questions, pressing
                // on the last one gives 3 > 2, which finishes; pressing on the second gives 2 > 2,
                // false, so question 2 is shown.
                isFinishedPoll = currentQwestionNumber > getPollResponse.getQuestions().size() - 1;
                onNextQuestionButton(isFinishedPoll);
            }
        });

        answerSelectWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrolling(WheelView wheel) {
                // The wheel position indexes straight into the answer list of the SELECT_TYPE
                // question from the questions map, the list the wheel adapter was built from. The
                // answer there is reported as selected through the shared listener.
                int selectItemIndex = wheel.getCurrentItem();
                PollQuestion pollQuestion = getPollResponse.getQuestionsMap().get(PollQuestion.QuestionTypeEnum.SELECT_TYPE);
                PollQuestion.Answer selectedAnswer = pollQuestion.getAnswers().get(selectItemIndex);
                onSelectStateChangedListener.onSelectStateChanged(selectedAnswer, true);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    private void onNextQuestionButton(boolean isFinishedPoll) {
        if (isFinishedPoll) {
            callToListener(true);
        } else {
            showNextQuestion();
        }
    }

    /**
     * Does nothing when no listener has been registered.
     */
    private void callToListener(boolean finished) {
        if (onFinishedPollListener != null) {
            onFinishedPollListener.onFinishedPoll(getPollResponse, finished);
        }
    }

    private void showNextQuestion() {
        // Drawing happens before the increment because updatePage and updateLayoutPage need the
        // index of the question being shown.
        PollQuestion pollQuestion = getPollResponse.getQuestions().get(currentQwestionNumber);
        updatePage(pollQuestion);
        setAnswersAdapter(pollQuestion);
        updateLayoutPage();
        currentQwestionNumber++;
    }

    private void updatePage(PollQuestion pollQuestion) {
        // With 3 questions, indexes 0 and 1 get the continue text and index 2 gets the finish
        // text.
        boolean isNotLastQuestion = currentQwestionNumber >= getPollResponse.getQuestions().size() - 1 ? false : true;
        PollQuestionsTranslate pollQuestionsTranslate = getTranslators().getPollQuestionsTranslate();
        pollStateImage.setImageResource(POLL_STATE_IMAGES[currentQwestionNumber]);
        questionDescription.setText(pollQuestion.getQuestionDescription());
        nextQuestionButton.setText(isNotLastQuestion ? pollQuestionsTranslate.getContinueButton() : pollQuestionsTranslate.getFinishButton());
        // The button starts disabled until the question is valid; the shared listener re-checks
        // this after each change.
        setEnableNextButton(pollQuestion.isValid());
    }

    private void setAnswersAdapter(PollQuestion pollQuestion) {
        // Both answer views are hidden first and only the one matching the type is shown, so a
        // type not in the switch leaves both hidden.
        answerSelectWheelView.setVisibility(View.GONE);
        answerListView.setVisibility(View.GONE);
        switch (pollQuestion.getQuestionTypeEnum()) {
            case CHECK_BOX_TYPE:
                CheckBoxAnswerListAdapter checkBoxAnswerListAdapter = new CheckBoxAnswerListAdapter(activity(), pollQuestion.getAnswers(), onSelectStateChangedListener);
                answerListView.setAdapter(checkBoxAnswerListAdapter);
                answerListView.setVisibility(View.VISIBLE);
                break;
            case RADIO_BUTTON_TYPE:
                RadioButtonAnswerListAdapter radioButtonAnswerListAdapter = new RadioButtonAnswerListAdapter(activity(), pollQuestion.getAnswers(), onSelectStateChangedListener);
                answerListView.setAdapter(radioButtonAnswerListAdapter);
                answerListView.setVisibility(View.VISIBLE);
                break;
            case SELECT_TYPE:
                addHintAnswer(pollQuestion);
                SelectAnswerListAdapter selectAnswerListAdapter = new SelectAnswerListAdapter(activity(), pollQuestion.getAnswers());
                answerSelectWheelView.setViewAdapter(selectAnswerListAdapter);
                answerSelectWheelView.setVisibility(View.VISIBLE);
                break;
        }
        // Resets list scroll and wheel position so a new question starts at its first answer.
        answerListView.setSelection(0);
        answerSelectWheelView.setCurrentItem(0);
    }

    private void updateLayoutPage() {
        // The last question gets 5 lines of description; all others get 2.
        int maxLineQuestion = currentQwestionNumber != getPollResponse.getQuestions().size() - 1 ? 2 : 5;
        questionDescription.setLines(maxLineQuestion);

        // Row height needs the list's real height, which is known only after layout. The listener
        // removes itself on its first call, so it runs once per question.
        answerListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = answerListView.getViewTreeObserver();
                // API 16 renamed the removal method; older versions only have the other spelling.
                if (Build.VERSION.SDK_INT >= 16) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    // In older versions of android deprecated
                    observer.removeGlobalOnLayoutListener(this);
                }

                setHeightRow(answerListView.getHeight());
            }
        });
    }

    /**
     * Splits the list height into equal rows, allowing one divider per row. The layout callback
     * runs after the counter was advanced, so the first question sees 1. Example: height 1000,
     * divider 2, counter up to 2 gives 10 rows, (1000-20)/10 = 98 px. A counter of 3 gives 8.5
     * rows, (1000-17)/8.5 = 115 px after truncation.
     */
    private void setHeightRow(int total) {
        int dividerHeight = answerListView.getDividerHeight();
        float countRows = currentQwestionNumber <= 2 ? 10 : (float) 8.5;
        int heightPixelRow = (int) ((total - (dividerHeight * countRows)) / countRows);
        // No adapter is set while no list question has been shown yet, so the null check skips
        // that case.
        BaseAnswerListAdapter baseAnswerListAdapter = (BaseAnswerListAdapter) answerListView.getAdapter();
        if (baseAnswerListAdapter != null) {
            baseAnswerListAdapter.setHeightPixelRow(heightPixelRow);
            baseAnswerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the hint answer with the translated "choose" text and marks it selected. Whether it
     * joins the answer list is up to createHintAnswer.
     */
    private void addHintAnswer(PollQuestion pollQuestion) {
        PollQuestionsTranslate pollQuestionsTranslate = getTranslators().getPollQuestionsTranslate();
        PollQuestion.Answer hintAnswer = pollQuestion.createHintAnswer(pollQuestionsTranslate.getChooseAnswer());
        hintAnswer.setSelected(true);
    }

    private void setEnableNextButton(boolean enabled) {
        nextQuestionButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        nextQuestionButton.setAlpha(enabled ? (float) 1.0 : (float) 0.5);
    }

    /**
     * Shared by both list adapters and the wheel scroll callback. It routes on the type of the
     * answer's own question, then refreshes the view that shows it.
     */
    private BaseAnswerListAdapter.OnSelectStateChangedListener onSelectStateChangedListener =
            new BaseAnswerListAdapter.OnSelectStateChangedListener() {
                @Override
                public void onSelectStateChanged(PollQuestion.Answer selectedAnswer, boolean isSelected) {
                    PollQuestion pollQuestion = selectedAnswer.getQuestion();
                    switch (pollQuestion.getQuestionTypeEnum()) {
                        case CHECK_BOX_TYPE:
                            onCheckBoxChanged(selectedAnswer, isSelected);
                            ((BaseAdapter) answerListView.getAdapter()).notifyDataSetChanged();
                            break;
                        case RADIO_BUTTON_TYPE:
                            onRadioButtonChanged(selectedAnswer, isSelected);
                            ((BaseAdapter) answerListView.getAdapter()).notifyDataSetChanged();
                            break;
                        case SELECT_TYPE:
                            onSelectChanaged(selectedAnswer, isSelected);
                            answerSelectWheelView.invalidateWheel(false);
                            break;
                    }

                    // Validity is re-evaluated after every change, so the button follows the
                    // current selection.
                    setEnableNextButton(pollQuestion.isValid());
                }

                // Only absolute answers change state here. Selecting one disables and clears every
                // other answer of the question; deselecting it re-enables them all. The absolute
                // answer itself stays enabled with the new state.
                private void onCheckBoxChanged(PollQuestion.Answer selectedAnswer, boolean isSelected) {
                    if (selectedAnswer.isAbsoluteAnswer()) {
                        for (PollQuestion.Answer answer : selectedAnswer.getQuestion().getAnswers()) {
                            answer.setEnable(!isSelected);
                            answer.setSelected(false);
                        }
                        selectedAnswer.setEnable(true);
                        selectedAnswer.setSelected(isSelected);
                    }
                }

                // Clears all answers before applying the new state, so at most one stays selected.
                private void onRadioButtonChanged(PollQuestion.Answer selectedAnswer, boolean isSelected) {
                    for (PollQuestion.Answer answer : selectedAnswer.getQuestion().getAnswers()) {
                        answer.setSelected(false);
                    }
                    selectedAnswer.setSelected(isSelected);
                }

                // Same exclusive rule as radio buttons, since the wheel shows one choice at a
                // time.
                private void onSelectChanaged(PollQuestion.Answer selectedAnswer, boolean isSelected) {
                    for (PollQuestion.Answer answer : selectedAnswer.getQuestion().getAnswers()) {
                        answer.setSelected(false);
                    }
                    selectedAnswer.setSelected(isSelected);
                }
            };

    private void fillTexts() {
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * Every stop reports finished=false, even after the poll already reported true. The listener
     * must therefore cope with both calls.
     */
    @Override
    public void onStop() {
        super.onStop();
        callToListener(false);
    }

    @Override
    public boolean onDoubleBackPerssed() {
        // Returning true opts this screen into the double-back-press handling.
        return true;
    }

    @Override
    public String getDoubleBackPressText() {
        PollQuestionsTranslate pollQuestionsTranslate = getTranslators().getPollQuestionsTranslate();
        return pollQuestionsTranslate.getDoubleBackPressText();
    }

    /**
     * Without a listener, neither finishing nor stopping is reported to anyone.
     */
    public void setOnFinishedPollListener(SummeryDealManager.OnFinishedPollListener onFinishedPollListener) {
        this.onFinishedPollListener = onFinishedPollListener;
    }

}
