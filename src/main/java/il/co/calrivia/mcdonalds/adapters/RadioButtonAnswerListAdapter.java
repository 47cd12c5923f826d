package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.PollQuestion;

import java.util.List;

/**
 * The class that is used to build a list of answers shown as radio buttons.
 *
 */
public class RadioButtonAnswerListAdapter extends BaseAnswerListAdapter
{
	public RadioButtonAnswerListAdapter(Context context,
	        List<PollQuestion.Answer> answers, OnSelectStateChangedListener listener) {
		super(context, answers, listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The row is always rebound from the answer, so a recycled view shows current state.
		final PollQuestion.Answer answer = answers.get(position);

		if (convertView == null)
		{
			convertView = createRadioButton(answer);
		}

		RadioButton radioBtn = (RadioButton) convertView
		        .findViewById(R.id.answerRadioButton);
		radioBtn.setChecked(answer.isSelected());
		radioBtn.setText(answer.getAnswerText());
		radioBtn.setEnabled(answer.isEnable());
		// A new listener replaces the old one on each bind, so only the current answer is
		// reported.
		addCheckedChangeListener(answer, radioBtn);
		setHeightRow(radioBtn);

		return convertView;
	}

	/**
	 * Adds an onCheckedChangeListener to the radio button that reports
	 * user-made check changes of the corresponding answer to the listener.
	 * 
	 * @param answer
	 *            - corresponding answer
	 * @param radioButton
	 *            - radio button that we add onCheckedChangeListener
	 */
	private void addCheckedChangeListener(final PollQuestion.Answer answer,
	        RadioButton radioButton) {
		radioButton
		        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			        @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			                boolean isChecked) {
				        // Only presses by the user are reported, so setChecked during binding
				        // doesn't trigger a callback.
				        if (buttonView.isPressed()) {
					        callToLisener(answer, isChecked);
				        }
			        }

		        });
	}
	
	/**
	 * Creates radio button
	 * @param answer - the answer
	 * @return the inflated row view
	 */
	private View createRadioButton(final PollQuestion.Answer answer)
	{
		// Inflated with no parent, so the row's root layout params are not applied.
		return App.getInstance().getTimeManager().isLTR() ?
				inflater.inflate(R.layout.answer_radio_button_list_row_ltr, null) :
				inflater.inflate(R.layout.answer_radio_button_list_row, null);
	}

}
