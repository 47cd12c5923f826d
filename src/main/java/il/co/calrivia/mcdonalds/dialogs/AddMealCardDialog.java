/*
 * Shows a short info text in a window placed near a screen point given by the caller, with the
 * anchor side and layout picked by text direction. The constructor reads the point, positions the
 * window and then sets the text, which requires tvInfo to have been found in initViews.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;

public class AddMealCardDialog extends BaseDialog {
	private int xPosition;
	private int yPosition;
	private InmanageTextView tvInfo;
	private String title;

	public AddMealCardDialog(BaseFragmentActivity activity, int[] coord, String title) {
		super(activity);

		// coord needs at least two entries, with x at index 0 and y at index 1.
		xPosition = coord[0];
		yPosition = coord[1];
		this.title = title;

		setupViewOfDialog();

		initTexts();
	}

	@Override
	protected void initViews(View v) {
		tvInfo = (InmanageTextView)findViewById(R.id.tvInfo);
	}

	private void initTexts() {
		tvInfo.setText(title);
	}
	
	@Override
	protected int getLayoutId() {
		if(App.getInstance().getTimeManager().isLTR())
			return R.layout.dialog_meal_cards_info_ltr;
		else
			return R.layout.dialog_meal_cards_info;
	}
	
	private void setupViewOfDialog() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // Bottom gravity makes lp.y an offset up from the bottom edge; LTR anchors the window to
	    // the right, otherwise to the left.
	    lp.gravity = Gravity.BOTTOM | (App.getInstance().getTimeManager().isLTR() ? Gravity.RIGHT : Gravity.LEFT);
	    
	    // Only the left-anchored case applies the caller's x; in LTR lp.x keeps its existing
	    // value.
	    if(!App.getInstance().getTimeManager().isLTR()) {
	    	lp.x = xPosition;
	    }
	    
	    lp.y = yPosition;
	    getWindow().setAttributes(lp);
	}
	
	@Override
	protected int getRootLayoutId() {
		return R.id.rootLayout;
	}
}
