/*
 * Shows a scrolling list behind a fixed marker view and reports the answer whose row lies under
 * the marker as selected. Every scroll callback and every return to idle recomputes the selected
 * row. The answer at that position goes to the adapter's selection listener. The listener is
 * fetched only when the adapter set through setAdapter is a BaseAnswerListAdapter, and an initial
 * report is made right away.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.BaseAnswerListAdapter;
import il.co.calrivia.mcdonalds.data.PollQuestion;

public class CustomListPickerView extends RelativeLayout {

    private View selectedView;
    private ListView listView;
    private BaseAnswerListAdapter.OnSelectStateChangedListener onSelectStateChangedCallBack;

    public CustomListPickerView(Context context) {
        super(context);
        init();
    }

    public CustomListPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomListPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_list_picker, this);
        listView = (ListView) findViewById(R.id.listPicker);
        selectedView = findViewById(R.id.selectedView);

    }

    private void initListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling that settles produces a final report once the list is idle.
                if(scrollState == SCROLL_STATE_IDLE){
                    onSelectedItemChanaged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll frame, so the listener may be told about the same answer
                // many times in a row.
                onSelectedItemChanaged();
            }
        });
    }

    public ListAdapter getAdapter(){
        return listView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter){
        listView.setAdapter(adapter);
        if(adapter instanceof BaseAnswerListAdapter){
            // Other adapter types leave the previous callback in place.
            onSelectStateChangedCallBack = ((BaseAnswerListAdapter)adapter).getOnSelectStateChangedListener();
            onSelectedItemChanaged();
        }
    }

    private void onSelectedItemChanaged() {
        int firstPosition = getSelectedPosition();
        if(listView.getAdapter() != null){
            // The items at the picked position must be PollQuestion.Answer objects, or the cast
            // fails.
            PollQuestion.Answer answerSelected = (PollQuestion.Answer) listView.getAdapter().getItem(firstPosition);
            if(onSelectStateChangedCallBack != null)
                onSelectStateChangedCallBack.onSelectStateChanged(answerSelected, true);
        }
    }

    private int getSelectedPosition() {
        // The search picks the first visible row whose top edge lies inside the bounds of
        // selectedView. Every visible row, the last one included, is examined, and when no row matches,
        // the first visible position is returned.
        for(int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++){
            View v = getViewByPosition(i);
            int top = v.getTop();
            int bottom = v.getBottom();
            int height = v.getHeight();
            int topSelected = selectedView.getTop();
            int bottomSelected = selectedView.getBottom();
            // The check is inclusive at both ends. For example, with the marker spanning 100 to
            // 160, a row whose top is 120 or 160 is picked, and one at 161 is not.
            if(top <= bottomSelected && top >= topSelected){
                return i;
            }
        }
        return listView.getFirstVisiblePosition();
    }

    private View getViewByPosition(int position) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // For example, with first visible 5 and 4 children, the last is 8, and position 6 maps to
        // child index 1.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            // A position outside the attached children gets a fresh view from the adapter, with no
            // convertView. This view is not laid out in the list.
            return listView.getAdapter().getView(position, null, this);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


}
