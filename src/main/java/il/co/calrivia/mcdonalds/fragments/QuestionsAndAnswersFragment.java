/*
 * Shows a list of questions, passed in through the fragment's arguments, as an expandable list
 * under a translated title. onCreateView first inflates a left-to-right or default layout, then
 * reads the list and the translator, and only then builds the views. That order matters because
 * the title text and the adapter both use those two fields.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.QuestionAndAnswersExpandAdapter;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Question;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.QuestionsAndAnswersTranslate;

public class QuestionsAndAnswersFragment extends McdonaldsBaseFragment {

    /**
     * Callers must store the question list under this key as a Serializable in the fragment's
     * arguments.
     */
    public static final String QUESTIONS_KEY = "questions";
    private ExpandableListView lvQuestions;
    private InmanageTextView tvTitle;
    private List<Question> questionsList;
    private QuestionsAndAnswersTranslate questionsTranslate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);
        // getArguments() is used directly, so the fragment must be created with an arguments
        // Bundle.
        questionsList = (List<Question>) getArguments().getSerializable(QUESTIONS_KEY);
        questionsTranslate = getTranslators().getQuestionsAndAnswersTranslate();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tvTitle = (InmanageTextView) view.findViewById(R.id.tvTitle);
        lvQuestions = (ExpandableListView) view.findViewById(R.id.lvQuestions);
        tvTitle.setText(questionsTranslate.getTitle());
        initAdapter();
    }

    private void initAdapter() {
        QuestionAndAnswersExpandAdapter adapter = new QuestionAndAnswersExpandAdapter(app(), questionsList);
        // When a group expands, the list jumps to that group's index so the opened question is
        // brought into view.
        adapter.setOnItemExpendListener(new QuestionAndAnswersExpandAdapter.OnItemExpendListener() {
            @Override
            public void itemExpanded(int parent) {
                lvQuestions.setSelection(parent);
            }
        });
        lvQuestions.setAdapter(adapter);
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Both layout variants must contain tvTitle and lvQuestions, because initViews looks up
        // those ids whichever layout is inflated.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_questions_and_answers_ltr, container, false);
        }
        return inflater.inflate(R.layout.fragment_questions_and_answers, container, false);
    }

    @Override
    public String getFragmentSimpleName() {
        return QuestionsAndAnswersFragment.class.getSimpleName();
    }
}
