/*
 * Renders poll answers as check-box rows, binding each row's checked state, text and enabled flag
 * from its answer and writing user taps back into that answer. getView reuses a recycled row when
 * given one; otherwise it inflates a layout chosen by the app's left-to-right setting. On every
 * bind the state is refreshed and a fresh change listener is attached, so the listener always
 * refers to the answer now shown in the row.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.PollQuestion;

import java.util.List;

public class CheckBoxAnswerListAdapter extends BaseAnswerListAdapter {

    public CheckBoxAnswerListAdapter(Context context, List<PollQuestion.Answer> answers, OnSelectStateChangedListener onSelectStateChangedListener) {
        super(context, answers, onSelectStateChangedListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<PollQuestion.Answer> slToAdapt;
        slToAdapt = answers;
        PollQuestion.Answer currentSL = slToAdapt.get(position);
        View answer;
        if (convertView == null) {
            answer = createCheckBox(currentSL);
        } else {
            answer = convertView;
        }
        CheckBox checkBox = (CheckBox) answer.findViewById(R.id.answerCheckBox);
        // On a recycled row this setChecked runs while the previous row's listener is still
        // attached; the isPressed guard in that listener keeps the call from writing into the old
        // answer.
        checkBox.setChecked(currentSL.isSelected());
        checkBox.setText(currentSL.getAnswerText());
        checkBox.setEnabled(currentSL.isEnable());

        // Replaced on every bind so the captured answer matches this position and not the one the
        // recycled view showed before.
        addCheckChangeListener(currentSL, checkBox);
        setHeightRow(checkBox);
        return answer;
    }

    /**
     * Picks the mirrored or default row layout from the current text direction and inflates it
     * without a parent.
     */
    private View createCheckBox(final PollQuestion.Answer currentSL) {
        View answer;
        boolean lTR = App.getInstance().getTimeManager().isLTR();
        if (lTR) {
            answer = inflater.inflate(R.layout.answer_check_box_list_row_ltr, null);
        } else {
            answer = inflater.inflate(R.layout.answer_check_box_list_row, null);
        }
        return answer;
    }

    private void addCheckChangeListener(final PollQuestion.Answer currentSL, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses count, so programmatic changes made while binding never alter
                // an answer or notify the listener.
                if (buttonView.isPressed()) {
                    currentSL.setSelected(isChecked);
                    callToLisener(currentSL, isChecked);
                }
            }
        });
    }
}
