/*
 * Presents the caller's list of selectable types in a RecyclerView, dismisses itself when one is
 * tapped and reports it through OnDialogItemSelectedListener. The constructor builds the list,
 * choosing the row layout by text direction, and callers can then set the title and subtitle and
 * show the subtitle. One second after setup the list's layout is suppressed.
 * SimpleDividerItemDecoration draws lines between rows and is also used by other dialogs.
 * OnSelectedSizeListener is a separate callback contract declared here.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.ChooseItemTypeDialogListAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.data.SizeOption;
import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;

import java.util.List;

import org.json.JSONObject;

public class ChooseItemTypeDialog extends BaseDialog {
	
	private MainActivity mainActivity;
	private TextView title;
	private TextView subTitle;
	private RecyclerView orderTypesList;
	private List<DialogSelectableType> dialogSelectableTypes;
	private OnDialogItemSelectedListener onItemSelectedListener;
	private View subTitleSeparator;

	public ChooseItemTypeDialog(MainActivity activity, List<DialogSelectableType> dialogSelectableTypes, OnDialogItemSelectedListener onItemSelectedListener) {
		super(activity);

		this.mainActivity = activity;
		this.dialogSelectableTypes = dialogSelectableTypes;
		this.onItemSelectedListener = onItemSelectedListener;

		initOrderTypesListView();
	}

	private void initOrderTypesListView() {
		int rowLayout;
		if (mainActivity.app().getTimeManager().isLTR()) {
			rowLayout = R.layout.choose_item_single_row_ltr;
		} else {
			rowLayout = R.layout.choose_item_single_row;
		}
		// The adapter receives the row layout chosen above and the same list that is kept in
		// dialogSelectableTypes.
		ChooseItemTypeDialogListAdapter adapter = new ChooseItemTypeDialogListAdapter(mainActivity.app(), rowLayout, dialogSelectableTypes, 
				new ChooseItemTypeDialogListAdapter.OnChooseItemClickListner() {

					@Override
					public void OnChooseItemClick(List<DialogSelectableType> dialogSelectableTypes,
							int selectedIndex, View clickedView) {
						// Dismissal comes first, so the dialog is already closed when the listener
						// runs.
						dismiss();

						if(onItemSelectedListener != null){
							// The item is looked up by index in the dialog's own list, not in the
							// list the adapter passes back.
							onItemSelectedListener.onItemSelected(ChooseItemTypeDialog.this.dialogSelectableTypes.get(selectedIndex));
						}
					}
				});
		
		ViewGroup.LayoutParams layoutParams = orderTypesList.getLayoutParams();
		orderTypesList.setLayoutParams(layoutParams);
		LinearLayoutManager mLayout = new LinearLayoutManager(activity());
		orderTypesList.addItemDecoration(new SimpleDividerItemDecoration(orderTypesList.getContext()));
		orderTypesList.setLayoutManager(mLayout);
		orderTypesList.setAdapter(adapter);
		
		orderTypesList.setOnTouchListener(new View.OnTouchListener() {
			//consume scroll and hover-enter events

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_SCROLL)
					return true;

				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER)
					return true;

				// Every other action returns false, so taps still reach the rows.
				return false;
			}
		});

		// The Handler posts on the looper of the constructing thread. After 1000 ms,
		// suppressLayout(true) stops the RecyclerView's layout and scroll calls until suppression
		// is turned off, and nothing in this class turns it off.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				orderTypesList.suppressLayout(true);
			}
		}, 1000);
	}
	
	@SuppressWarnings("unused")
	private int getOptionsListViewHeight(List<?> list) {
		float singleRowHeight = mainActivity.getResources().getDimensionPixelSize(R.dimen.choose_item_single_row_height);
		int totalHeightAfterListChanged = (int)(((float)singleRowHeight*((float)list.size()))+ (float)5);
		return totalHeightAfterListChanged;
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	public void setSubTitle(String subTitle) {
		this.subTitle.setText(subTitle);
	}
	
	/**
	 * The subtitle and its separator are always shown together, and no method here hides them
	 * again.
	 */
	public void setSubTitleVisible() {
		this.subTitle.setVisibility(View.VISIBLE);
		this.subTitleSeparator.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected int getLayoutId() {

		if(App.getInstance().getTimeManager().isLTR())
			return R.layout.dialog_choose_item_type_ltr;
		else
			return R.layout.dialog_choose_item_type;
	}

	/**
	 * This only redraws the list; it does not rebind adapter data.
	 */
	public void invalidate() {
		orderTypesList.invalidate();
	}

	@Override
	protected void initViews(View v) {
		title = (TextView)findViewById(R.id.title);
		subTitle = (TextView)findViewById(R.id.subTitle);
		orderTypesList = (RecyclerView)findViewById(R.id.orderTypesList);
		subTitleSeparator = (View)findViewById(R.id.subTitleSeparator);
	}


	
	@Override
	protected void initListeners() {


	}
	
	@Override
	protected int getRootLayoutId() {
		return R.id.rootLayout;
	}
	 /**
	  * Draws R.drawable.line_devider under rows, spanning the list's width inside its horizontal
	  * padding.
	  */
	 public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
	        private Drawable mDivider;

	        public SimpleDividerItemDecoration(Context context) {
	            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
	        }

	        @Override
	        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
	            int left = parent.getPaddingLeft();
	            int right = parent.getWidth() - parent.getPaddingRight();
	            // The last adapter index is skipped so that no line is drawn after the final row;
	            // for example, with 4 items, dividers are tried for indices 0 to 2.
	            int itemCount = parent.getAdapter().getItemCount();

	            for (int i = 0; i < itemCount; i++) {
	                if(i == itemCount -1)
	                    continue;

	                View child = parent.getChildAt(i);

	                // items that are not laid out have no child view
	                if (child == null)
	                    continue;

	                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

	                // For example, a child bottom of 120 px, a bottom margin of 0 and a divider
	                // intrinsic height of 2 px give a line from y 120 to 122. With padding left
	                // 16, width 400 and padding right 16, it spans x 16 to 384.
	                int top = child.getBottom() + params.bottomMargin;
	                int bottom = top + mDivider.getIntrinsicHeight();

	                mDivider.setBounds(left, top, right, bottom);
	                mDivider.draw(c);
	            }
	        }
	    }

	public interface OnDialogItemSelectedListener{
		void onItemSelected(DialogSelectableType selectedItem);
	}
	/**
	 * onSelectedSize delivers the chosen size together with its JSON data; onFailure delivers only
	 * the size.
	 */
	public interface OnSelectedSizeListener {
		void onSelectedSize(JSONObject selectedData, SizeOption size);
		void onFailure(SizeOption size);
	}
}
