/*
 * Shows questions and answers as an expandable list in which each question is a group with exactly
 * one child, its answer rendered as HTML in a WebView. Group and child rows are inflated from
 * left-to-right or right-to-left layouts according to the app's direction setting, and a reused
 * row keeps the layout it was created with. Each time an answer row is bound, a registered expand
 * listener is given the group position.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.Question;
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment;
import il.co.calrivia.mcdonalds.utils.android.WebViewUtils;

import java.util.List;

public class QuestionAndAnswersExpandAdapter extends BaseExpandableListAdapter {
	private List<Question> questionsList;
	private LayoutInflater inflater;
	private App app;
    private OnItemExpendListener onItemExpendListener;

	public QuestionAndAnswersExpandAdapter(App app, List<Question> questionsList) {
        this.questionsList = questionsList;
		this.app = app;
        this.inflater = LayoutInflater.from(this.app);
	}

	/**
	 * Returns the answer HTML string, not a view or model object; childPosition is ignored because
	 * each group has one child.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return questionsList.get(groupPosition).getAnswerHTML();
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0 and hasStableIds returns false, so the list does not rely on ids.
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView==null)
        {
			convertView = app.getTimeManager().isLTR() ?
                    inflater.inflate(R.layout.questions_and_answers_child_single_row_ltr, parent, false) :
                    inflater.inflate(R.layout.question_and_answers_child_single_row, parent, false);
			// Font scaling is adjusted once, when the WebView is created, and not again when the
			// row is reused.
			WebViewUtils.fixFontScale((WebView)convertView.findViewById(R.id.webViewContainer));
		}
		fillChildGeneralData(convertView, groupPosition);
		return convertView;
	}

    private void fillChildGeneralData(View convertView, int groupPosition)
	{
		WebView webViewAnswer = (WebView)convertView.findViewById(R.id.webViewContainer);
		// The page CSS suffix is appended after a space so that answers pick up the content page
		// styling; with a null base URL the content loads as about:blank.
		webViewAnswer.loadDataWithBaseURL(null, questionsList.get(groupPosition).getAnswerHTML().concat(" " + ContentPageFragment.getCssSuffix()), "text/html", "UTF-8", null);
		// Runs on every bind of an answer row, so a listener may be told about the same group more
		// than once, for example when the list is scrolled.
		if(onItemExpendListener != null) {
			onItemExpendListener.itemExpanded(groupPosition);
		}
	}

	public int getChildrenCount(int groupPosition) {
		// Each question has exactly one child, its answer.
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return questionsList.get(groupPosition);
	}

	public int getGroupCount() {
		return questionsList.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView==null)
		{
			if(app.getTimeManager().isLTR())
			{
				convertView = inflater.inflate(R.layout.question_and_answers_parent_single_row_ltr, parent, false);
			}
			else 
			{
				convertView = inflater.inflate(R.layout.question_and_answers_parent_single_row, parent, false);
			}
			
		}
		fillGeneralData(convertView, isExpanded, groupPosition);
		return convertView;
	}

    private void fillGeneralData(View convertView, boolean isExpanded, int groupPosition)
	{
		InmanageTextView titleTxtV = (InmanageTextView) convertView.findViewById(R.id.title);
		ImageView needToOpenImgV = (ImageView) convertView.findViewById(R.id.arrowImage);
		boolean isLTR = app.getTimeManager().isLTR();
		int imgResURI = isLTR ? R.drawable.yellow_arrow_ltr : R.drawable.yellow_arrow;
		titleTxtV.setText(questionsList.get(groupPosition).getTitle());
		// An expanded group shows the down arrow, and a collapsed one shows a side arrow that
		// matches the current direction.
		needToOpenImgV.setImageResource(isExpanded == true ? R.drawable.yellow_arrow_down : imgResURI );
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows cannot be selected.
		return false;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public void setOnItemExpendListener(OnItemExpendListener listener) {
	    onItemExpendListener = listener;
    }

    public interface OnItemExpendListener {
	    void itemExpanded(int groupPosition);
    }

}
