/*
 * Feeds poll answers into a wheel picker, one row per answer. The base wheel adapter inflates or
 * reuses the row, and getItem then sets the answer text and colors it by its selected state. Both
 * the count and the text are read live from the answers list passed in.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.data.PollQuestion;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectAnswerListAdapter extends AbstractWheelTextAdapter {

	private List<PollQuestion.Answer> answers;
	private static final int NO_SELECTED_ANSWER = -1;

	public SelectAnswerListAdapter(Context context, List<PollQuestion.Answer> answers) {
		super(context, R.layout.answer_select_list_row);
		this.answers = answers;
	}

	@Override
	public int getItemsCount() {
		return answers.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return answers.get(index).getAnswerText();
	}


	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		PollQuestion.Answer answer = answers.get(index);
		// The base adapter inflates or reuses the row view; this method then looks up the text
		// view by id to restyle it.
		View view = super.getItem(index, cachedView, parent);
		final TextView viewById = (TextView)view.findViewById(R.id.selectTextView);
		int selected_color = context.getResources().getColor(R.color.Black_McDonalds_Text_color);
		int unselectedColor = context.getResources().getColor(R.color.select_answer_unselected_item);
		// Selected answers use the dark text color and unselected ones the muted color, so each
		// rebind reflects the current selection flags.
		int colorToApply = answer.isSelected() ? selected_color : unselectedColor;
		viewById.setTextColor(colorToApply);
		viewById.setText(answer.getAnswerText());

		return view;
	}
}
