/*
 * Builds an editor for grill item choices. It works on a copy of a map from group key to items, so
 * edits never touch the caller's objects. Items under key "-1" become image rows with a toggle.
 * Every group's items except type 0 become +/- rows inside a collapsible section. An image row and
 * a +/- row for the same item share one GrillItem and keep each other in sync through the tagged
 * views in viewList. The activity must be set, by constructor or setActivity, before
 * initBrowserView builds everything. Cancel and accept pass the working copy to the registered
 * listener.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.data.GrillItem;
import il.co.calrivia.mcdonalds.data.GrillItemOption;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.GrillOptionsTranslate;

/**
 * Grill items view that lets the user change the items, such as adding X to
 * an item, or removing an item.
 * 
 */
public class GrillOptionsView extends RelativeLayout {

	/**
	 * Callback for the cancel and accept buttons. It receives the pressed state and the view's
	 * working copy of the items, not the map given to initBrowserView.
	 */
	public interface OnGrillOptionsStateClick {

		void onGrillOptionsStateClick(final GrillOptionsStateEnum accept,
				final HashMap<String, List<GrillItem>> items);
	}

	public static enum GrillOptionsStateEnum {
		CANCEL_GRILL_OPTIONS,
		ACCEPT_GRILL_OPTIONS;
	}

	/**
	 * The code treats a current value equal to this as the unchecked state of an image row's
	 * toggle. Any other value shows the toggle as checked.
	 */
	private static final int GRILL_ITEM_DEFALT_VALUE = 2;

	/**
	 * Working copy built by copyGrillItems. It is a LinkedHashMap with keys in sorted order, so
	 * rows, headers and resets all walk the groups in the same order.
	 */
	private HashMap<String, List<GrillItem>> items;
	private MainActivity activity;
	private LinearLayout grillOptionsLayout;
	private boolean isExtraIngidientsLayoutExpanded = false;
	/**
	 * Every item row in creation order, each tagged with its GrillItem and a kind: 2 for image
	 * rows, 3 for +/- rows. getGrillItemViewByTag searches this list to find a row's partner.
	 */
	private List<View> viewList;
	private OnGrillOptionsStateClick onGrillOptionsStateClick;
	private ScrollView optionsScrollView;
	private TextView extraIngridientsTitle;
	private LinearLayout plusMinusItemsLayout;

	private TextView title;

	private ContinueButtonView resetDataButton;
	private ContinueButtonView cancelButton;
	private ContinueButtonView acceptButton;
	private String relatedItemText;

	/**
	 * Set at the start of initBrowserView. Every layout and arrow choice reads it, so it must be
	 * set before any view is inflated.
	 */
	boolean isLTR;

	/**
	 * This constructor and the other Context constructors leave activity null, so setActivity must
	 * be called before initBrowserView.
	 */
	public GrillOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GrillOptionsView(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public GrillOptionsView(Context context) {
		this(context, null);
	}

	public GrillOptionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Expandes an animated view
	 * 
	 * @param v
	 *            view to expand
	 */
	public static void expand(final View v) {
		// Measures the full height the view needs, then starts it at height 0 so the animation can
		// grow it.
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Height grows in proportion to progress. With a target of 400 px, progress 0.5
				// gives 200 px. At the end the height becomes WRAP_CONTENT, so later content
				// changes can still resize the view.
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(50);
		v.startAnimation(a);
	}

	/**
	 * Collapse an animated view
	 * 
	 * @param v
	 *            view to collpase
	 */
	public static void collapse(final View v) {
		// Starts from the last measured height, so the view must have been laid out or measured
		// before this is called.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Shrinks linearly. With 400 px, progress 0.25 gives 300 px. At the end the
					// view goes GONE and its height stays at the last value, which expand
					// overwrites with 0 anyway.
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(50);
		v.startAnimation(a);
	}

	/**
	 * Order matters here. isLTR picks the layouts, relatedItemText is read while headers are
	 * built, and the copy must exist before getView reads items. fillTexts comes last because it
	 * needs title and extraIngridientsTitle, which getView assigns.
	 */
	public void initBrowserView(HashMap<String, List<GrillItem>> items,
			String relatedItemText) {

		isLTR = activity.app().getTimeManager().isLTR();

		setRelatedItemText(relatedItemText);
		copyGrillItems(items);
		removeAllViews();
		addView(getView());
		fillTexts();
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setRelatedItemText(String relatedItemText) {
		this.relatedItemText = relatedItemText;
	}

	public void setOnGrillOptionsStateClick(
			OnGrillOptionsStateClick onGrillOptionsStateClick) {
		this.onGrillOptionsStateClick = onGrillOptionsStateClick;

	}

	/**
	 * init and return the main view
	 * 
	 * @return the main view
	 */
	private View getView() {
		// Inflated with no parent; the caller attaches the result. initViews must run before
		// populateGrillOptionsLayout, which uses grillOptionsLayout and optionsScrollView.
		int resGrillOptionsView = isLTR ? R.layout.grill_options_view_ltr
				: R.layout.grill_options_view;
		RelativeLayout view = (RelativeLayout) inflate(activity,
				resGrillOptionsView, null);
		initViews(view);
		populateGrillOptionsLayout();
		initListeners();
		return view;
	}

	/**
	 * init the main views inside view
	 * 
	 * @param view
	 *            the view to set on
	 */
	private void initViews(View view) {
		grillOptionsLayout = (LinearLayout) view
				.findViewById(R.id.grillOptionsLayout);
		title = (TextView) view.findViewById(R.id.title);
		resetDataButton = (ContinueButtonView) view
				.findViewById(R.id.resetDataButton);
		cancelButton = (ContinueButtonView) view
				.findViewById(R.id.cancelButton);
		acceptButton = (ContinueButtonView) view
				.findViewById(R.id.acceptButton);
		optionsScrollView = (ScrollView) view
				.findViewById(R.id.optionsScrollView);
	}

	/**
	 * init the main screen listeners
	 */
	private void initListeners() {
		// One listener serves all four views and dispatches on the view id. Clicks on
		// grillOptionsLayout are taken and ignored.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.grillOptionsLayout:
					break;

				case R.id.resetDataButton:
					resetGrillItemsData();
					break;
				case R.id.cancelButton:
					// Values go back to their originals before the listener runs, so a cancelled
					// edit hands back unchanged data. The rows on screen are not refreshed.
					cancelGrillItemsData();
					notifyGrillOptionsStateClick(GrillOptionsStateEnum.CANCEL_GRILL_OPTIONS);

					break;
				case R.id.acceptButton:
					notifyGrillOptionsStateClick(GrillOptionsStateEnum.ACCEPT_GRILL_OPTIONS);
					break;
				}

			}
		};

		grillOptionsLayout.setOnClickListener(onClickListener);
		resetDataButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		acceptButton.setOnClickListener(onClickListener);

	}

	/**
	 * notifyGrillOptionsStateClick
	 * 
	 * @param grillOptionsStateEnum
	 *            the state
	 */
	private void notifyGrillOptionsStateClick(
			GrillOptionsStateEnum grillOptionsStateEnum) {

		// With no listener registered, the button press changes nothing beyond what initListeners
		// did first.
		if (onGrillOptionsStateClick != null) {
			onGrillOptionsStateClick.onGrillOptionsStateClick(
					grillOptionsStateEnum, items);
		}

	}

	/**
	 * reset all grill items to their default value and update the views on
	 * the screen.
	 */
	private void resetGrillItemsData() {
		// Resets the data first, so the row refresh below reads the default values.
		for (String key : items.keySet()) {
			for (GrillItem grillItem : items.get(key)) {
				grillItem.setCurrentValue(grillItem.getDefaultValue());
			}
		}

		for (int i = 0; i < viewList.size(); i++) {
			View viewItem = viewList.get(i);
			Integer grillItemTypeListCategory = (Integer) viewItem
					.getTag(R.string.griil_options_view_grill_item_type);
			GrillItem grillItem = (GrillItem) viewItem.getTag();
			// Unboxes the kind tag. Every view in viewList gets one from addTag, so it is never
			// null here.
			switch (grillItemTypeListCategory) {
			case 2:
				ToggleButton checkbox = (ToggleButton) viewItem
						.findViewById(R.id.checkbox);
				if (checkbox != null) {
					// setChecked only fires the checked-change listener if the state changes. The
					// explicit call after it makes sure colors, image alpha and the linked +/- row
					// are refreshed either way.
					checkbox.setChecked(grillItem.getCurrentValue() != GRILL_ITEM_DEFALT_VALUE);
					onCheckboxGrillItemCheckedChanged(checkbox,
							checkbox.isChecked());
				}
				break;

			// A +/- row only needs its buttons, texts, price and font redrawn from the already
			// reset value.
			case 3:
				updateGrillItemViewWithNoImage(viewItem);

				break;

			default:
				break;
			}
		}
	}

	/**
	 * restore the data from the screen to te orinigal values (enter the value
	 * to the orinigal value from the screen).
	 */
	private void cancelGrillItemsData() {
		// Only data changes here. No view is updated.
		for (String key : items.keySet()) {
			for (GrillItem grillItem : items.get(key)) {
				grillItem.setCurrentValue(grillItem.getOriginalValue());
			}
		}
	}

	/**
	 * fill the main layout texts
	 */
	private void fillTexts() {
		GrillOptionsTranslate grillOptionsTranslator = activity
				.getTranslators().getGrillOptionsTranslate();

		title.setText(grillOptionsTranslator.getTitle());
		extraIngridientsTitle.setText(grillOptionsTranslator
				.getExtraIngedients());
		acceptButton.setText(grillOptionsTranslator.getGrillOptionsAccept());
		resetDataButton.setText(grillOptionsTranslator
				.getGrillOptionsResetButton());
		cancelButton.setText(grillOptionsTranslator
				.getGrillOptionsCancelButton());

	}

	/**
	 * populate the main layout
	 */
	private void populateGrillOptionsLayout() {
		// Clears the rows and viewList so the layout can be rebuilt from items without leftover
		// rows.
		grillOptionsLayout.removeAllViews();
		viewList = new ArrayList<>();
		optionsScrollView.getScrollY();

		// Key "-1" holds the image rows. It may be missing, and addMainGrillOptionsWithImage then
		// adds nothing.
		List<GrillItem> mainItemGrillOptions = items.get("-1");
		addMainGrillOptionsWithImage(mainItemGrillOptions, grillOptionsLayout);

		inflateExtraIngridintesView(mainItemGrillOptions);

		// Inflating with a parent attaches the new layout to grillOptionsLayout, so findViewById
		// can then find the +/- container. It starts hidden until the extras title is tapped.
		inflate(activity, R.layout.grill_view_plus_minus_items_layout,
				grillOptionsLayout);
		plusMinusItemsLayout = (LinearLayout) grillOptionsLayout
				.findViewById(R.id.plusMinusItemsLayout);
		plusMinusItemsLayout.setVisibility(View.GONE);
		// Each group, "-1" included, gets a header, its +/- rows and a separator, in the sorted
		// key order from copyGrillItems.
		for (String key : items.keySet()) {

			addRelatedItemTitleView(key);

			List<GrillItem> grillOptions = items.get(key);
			addGrillItemWithNoImage(grillOptions, plusMinusItemsLayout);
			inflate(activity, R.layout.image_seperator,
					plusMinusItemsLayout);
		}

		// With no image rows, the extras section is opened at once by simulating a tap on its
		// title.
		if (mainItemGrillOptions == null || mainItemGrillOptions.isEmpty()) {
			extraIngridientsTitle.performClick();
		}

		// Reset is enabled only while some item differs from its default.
		setEnableButton(
				resetDataButton,
				GrillItem.isGrillItemsChanged(items,
						GrillItem.GrillItemValueEnum.DEFAULT));
	}

	/**
	 * Adds the tappable section title. The arrow sits on the left in LTR layouts and on the right
	 * otherwise, and each tap toggles the +/- container.
	 */
	private void inflateExtraIngridintesView(List<GrillItem> mainItemGrillOptions) {
		
		int resGrillViewExtraIngridients = isLTR ? 
				R.layout.grill_view_extra_ingridients_title_ltr : R.layout.grill_view_extra_ingridients_title;
		inflate(activity, resGrillViewExtraIngridients, grillOptionsLayout);
		extraIngridientsTitle = (TextView) grillOptionsLayout
				.findViewById(R.id.extraIngridientsTitle);
		Drawable rightDrawable = getCloseExtraIngidientsDrawable();
		
		//RTL stuff
		if(isLTR){
			extraIngridientsTitle.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
		}
		else{
			extraIngridientsTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		}
		
		extraIngridientsTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExtraIngridientsLayout();
			}
		});
	}

	/**
	 * The parameter is a group key, not display text. The key's list must exist in items.
	 */
	private void addRelatedItemTitleView(String title) {
		
		int resGrillExtraIngridientsItemNameTitle = isLTR ?
				R.layout.grill_view_extra_ingridients_item_name_title_ltr :
					R.layout.grill_view_extra_ingridients_item_name_title;
		
		TextView titleView = (TextView) inflate(activity,
				resGrillExtraIngridientsItemNameTitle,
				null);

		// The first item of the section supplies the header text when the list is not empty.
		// For "-1" the header is replaced by relatedItemText.
		if (!items.get(title).isEmpty()) {
			// The first item's related name labels the group. An empty list leaves the layout's
			// own text, and key "-1" always shows relatedItemText instead.
			titleView.setText(items.get(title).get(0).getRelatedItemName());
		}
		if (title.equals("-1")) {
			titleView.setText(relatedItemText);
		}
		plusMinusItemsLayout.addView(titleView);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView
				.getLayoutParams();
		// addView has given the header LinearLayout params, so the cast holds and a 10 dp top
		// margin can be added.
		params.topMargin = ScreenUtils.convertDpToPixel(activity, 10);
		titleView.setLayoutParams(params);

	}

	/**
	 * set color to theb button (its enable/disable)
	 */
	private void setEnableButton(ContinueButtonView button, boolean isEnable) {
		// Enabled buttons get the green text and enabled background. Disabled ones get the
		// disabled color and background.
		button.setEnabled(isEnable);

		int colorId = isEnable ? R.color.green_text_color
				: R.color.grill_options_disable_button;
		int resId = isEnable ? R.drawable.grill_options_enable_button_background
				: R.drawable.grill_options_disable_button_background;
		int color = getResources().getColor(colorId);
		button.setBackgroundResource(resId);
		button.setTextColor(color);
	}

	/**
	 * add grill item to a layout that cointains +/- buttons
	 * 
	 * @param grillOptions
	 *            the grill item to add
	 * @param grillOptionsLayout
	 *            the layout the grill will be added to
	 */
	private void addGrillItemWithNoImage(List<GrillItem> grillOptions,
			final LinearLayout grillOptionsLayout) {
		// Sorts the caller's list in place using GrillItem's ordering, so rows appear in that
		// order.
		Collections.sort(grillOptions);
		for (final GrillItem grillItem : grillOptions) {

			// Type 0 items only appear as image rows and never get +/- controls.
			if (grillItem.getType() == 0) {
				continue;
			}

			int plusMinusView = isLTR ? 
					R.layout.grill_option_plus_minus_ltr :
						R.layout.grill_option_plus_minus;
			
			final View grillItemView = inflate(activity, plusMinusView, null);
			addTag(grillItemView, grillItem, 3);
			final InmanageTextView selectionText = (InmanageTextView) grillItemView
					.findViewById(R.id.selectionText);
			final Button minusButton = (Button) grillItemView
					.findViewById(R.id.minusButton);
			Button plusButton = (Button) grillItemView
					.findViewById(R.id.plusButton);

			selectionText.setText(grillItem.getCurrentSelectionTitle());
			onGrilItemOptionChangedButtonsActionChanged(grillItem, plusButton,
					minusButton);
			updateExtraPriceToGrillItemWithNoImage(grillItem, grillItemView);

			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read on each click. A type 3 item has no image row, so the toggle sync below
					// is skipped for it.
					int grillItemListCategory = grillItem.getType();
			
					switch (v.getId()) {
					case R.id.minusButton: {
						grillItem.decreseValue(activity);
						break;
					}

					case R.id.plusButton: {
						grillItem.increaseValue(activity);

						break;
					}
					default:
						break;
					}

					// keep the check box of the matching image item in sync
					if (3 != grillItemListCategory) {
						// Finds the image row of the same item. Marking its toggle's tag true
						// makes the checked-change listener only recolor the title and image. It
						// then skips onCheckboxGrillItemCheckedChanged, so the value just set by +
						// or - is not rewritten.
						View currentGrillItemViewToAddPlusMinsTo = getGrillItemViewByTag(
								grillItem, 2);
						if (currentGrillItemViewToAddPlusMinsTo != null) {
							ToggleButton checkbox = (ToggleButton) currentGrillItemViewToAddPlusMinsTo
									.findViewById(R.id.checkbox);
							checkbox.setTag(true);
							checkbox.setChecked(grillItem.getCurrentValue() != GRILL_ITEM_DEFALT_VALUE);
							checkbox.setTag(false);
						}
					}
					// Redraws this row's buttons, price, selection text and font, and refreshes
					// the reset button.
					updateGrillItemViewWithNoImage(grillItemView);
				}
			};

			minusButton.setOnClickListener(onClickListener);
			plusButton.setOnClickListener(onClickListener);

			if (grillItemView != null) {
				final InmanageTextView title = (InmanageTextView) grillItemView
						.findViewById(R.id.title);
				selectionText.setFontType(getFontByGrillItem(grillItem));
				title.setText(grillItem.getTitle());
				updateExtraPriceToGrillItemWithNoImage(grillItem, grillItemView);
				grillOptionsLayout.addView(grillItemView);

			}

			viewList.add(grillItemView);
		}
		// The count includes group headers and separators, and each call re-decides visibility. A
		// single group with no eligible items leaves only its header, one child, so the title is
		// hidden. The last call's result is what stays.
		extraIngridientsTitle.setVisibility(grillOptionsLayout
				.getChildCount() > 1 ? View.VISIBLE : View.GONE);

	}

	/**
	 * Stores the item as the default tag and the row kind under a resource key. Both
	 * getGrillItemViewByTag and resetGrillItemsData read them.
	 */
	private void addTag(View grillItemView, GrillItem grillItem,
			int grillItemTypeTag) {
		grillItemView.setTag(grillItem);
		grillItemView.setTag(R.string.griil_options_view_grill_item_type,
				grillItemTypeTag);

	}

	/**
	 * update the main layout from the inner grill item state
	 * 
	 * @param grillItemLayoutView
	 */
	private void updateGrillItemViewWithNoImage(View grillItemLayoutView) {
		// The row must have been tagged by addTag, because its GrillItem drives every update here.
		GrillItem grillItem = (GrillItem) grillItemLayoutView.getTag();
		InmanageTextView selectionText = (InmanageTextView) grillItemLayoutView
				.findViewById(R.id.selectionText);
		Button minusButton = (Button) grillItemLayoutView
				.findViewById(R.id.minusButton);
		Button plusButton = (Button) grillItemLayoutView
				.findViewById(R.id.plusButton);
		onGrilItemOptionChangedButtonsActionChanged(grillItem, plusButton,
				minusButton);
		updateExtraPriceToGrillItemWithNoImage(grillItem, grillItemLayoutView);
		selectionText.setText(grillItem.getCurrentSelectionTitle());
		selectionText.setFontType(getFontByGrillItem(grillItem));
		setEnableButton(
				resetDataButton,
				GrillItem.isGrillItemsChanged(items,
						GrillItem.GrillItemValueEnum.DEFAULT));
	}

	/**
	 * update the "+"/"-" item texts
	 * 
	 * @param grillItem
	 * @param grillItemLayoutView
	 */
	private void updateExtraPriceToGrillItemWithNoImage(GrillItem grillItem,
			View grillItemLayoutView) {
		// Finds the option whose code equals the current value as text. A current value of 3 looks
		// up code "3". A missing option would make the getExtraPrice call below fail.
		GrillItemOption grillOption = grillItem.getOptionsByCode(""
				+ grillItem.getCurrentValue());

		TextView title = (TextView) grillItemLayoutView
				.findViewById(R.id.title);
		TextView extraPriceView = (TextView) grillItemLayoutView
				.findViewById(R.id.extraPrice);
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) title
				.getLayoutParams();

		String extraPrice = grillOption.getExtraPrice();

		boolean priceIsNotZero = NumberUtils.priceIsNotZero(extraPrice);

		if (priceIsNotZero) {
			activity.app().getCurrentSessionData()
					.getGeneralDeclarationResponse().isShouldRoundPrice();

			String priceSymbol = activity.getTranslators()
					.getGeneralTranslate().getCurrencySymbol();
			// Positive prices get a "+" sign. A price already holding "-" is left as is. In LTR
			// the symbol follows the number; otherwise it comes first, and the text is wrapped in
			// parentheses.
			if (!extraPrice.contains("-")) {
				extraPrice = "+" + extraPrice;
			}

			String extraPriceText = isLTR ? extraPrice +
					priceSymbol : priceSymbol + extraPrice;

			extraPriceView.setText("(" + extraPriceText + ")");
			extraPriceView.setVisibility(View.VISIBLE);
			// A rule value of 0 removes the rule. With a price, the title moves to the top to make
			// room for the price line.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);

			title.setPadding(0, 0, 0, 0);

		} else {
			// Without a price, the title sits at the bottom with 10 dp of bottom padding.
			extraPriceView.setText("");
			extraPriceView.setVisibility(View.GONE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			title.setPadding(0, 0, 0,
					ScreenUtils.convertDpToPixel(activity, 10));
		}
		title.setLayoutParams(layoutParams);

	}

	/**
	 * get the needed font for every grill item (bold/regular)
	 * 
	 * @param grillItem
	 * @return
	 */
	private FontTypeEnum getFontByGrillItem(GrillItem grillItem) {
		// Bold marks an item whose current value differs from its default. Regular marks one still
		// at its default.
		boolean valueChanged = grillItem
				.isChanged(GrillItem.GrillItemValueEnum.DEFAULT);
		FontTypeEnum bold = FontTypeEnum
				.getFontTypeByLTR(FontTypeEnum.NarkisBlockBold);
		FontTypeEnum regular = FontTypeEnum
				.getFontTypeByLTR(FontTypeEnum.NarkisBlockRegular);
		return valueChanged ? bold : regular;
	}

	/**
	 * enable/disable the "+"/"-" buttons for eery grill item (deacress down the
	 * last index / increase from tbe first index).
	 * 
	 * @param grillItem
	 * @param plusButton
	 * @param minusButton
	 */
	private void onGrilItemOptionChangedButtonsActionChanged(
			GrillItem grillItem, View plusButton, View minusButton) {

		// Compares the selected option with both ends of the option list. Minus is disabled at the
		// first option and plus at the last. If first and last are the same option, the first case
		// wins: minus is disabled and plus stays enabled.
		boolean isDisablePlusButton = grillItem
				.getItemOptions().getFirst()
				.equals(grillItem.getSelectedOption());
		boolean isDisableMinusButton = grillItem
				.getItemOptions().getLast()
				.equals(grillItem.getSelectedOption());

		boolean enableButton = false;
		boolean disableButton = true;
		int minusResId = isDisablePlusButton ? R.drawable.s14_minus_disable
				: R.drawable.s14_minus_enable;
		int plusResId = R.drawable.s14_plus_enable;

		if (!isDisablePlusButton) {
			enableButton = true;
			if (isDisableMinusButton) {
				disableButton = false;
				plusResId = R.drawable.s14_plus_disable;
			}
		}

		minusButton.setEnabled(enableButton);
		plusButton.setEnabled(disableButton);
		minusButton.setBackgroundResource(minusResId);
		plusButton.setBackgroundResource(plusResId);
	}

	/**
	 * add every item is in check box format and add image to each item
	 * 
	 * @param mainItemGrillOptions
	 *            the items
	 * @param grillOptionsLayout
	 *            the layout to add the items to
	 */
	private void addMainGrillOptionsWithImage(
			List<GrillItem> mainItemGrillOptions,
			final LinearLayout grillOptionsLayout) {
		// With no main items there are no image rows and no separator.
		if (mainItemGrillOptions == null) {
			return;
		}
		Collections.sort(mainItemGrillOptions);
		boolean addSperatorView = false;
		for (final GrillItem grillItem : mainItemGrillOptions) {
			View grillItemView = null;
			
			int grillOptionWithImage = isLTR ? R.layout.grill_option_with_image_ltr : R.layout.grill_option_with_image;
			
			// Type 2 rows get a visible toggle, checked when the current value is not the
			// unchecked value. Type 0 rows get an image without a toggle. Any other type gets no
			// image row.
			switch (grillItem.getType()) {
			case 2:
				grillItemView = inflate(activity,
						grillOptionWithImage, null);
				
				ToggleButton checkbox = (ToggleButton) grillItemView
						.findViewById(R.id.checkbox);
				checkbox.setChecked(grillItem.getCurrentValue() != GRILL_ITEM_DEFALT_VALUE);
				checkbox.setVisibility(View.VISIBLE);
				break;
			case 0:
				grillItemView = inflate(activity,
						grillOptionWithImage, null);
				
				checkbox = (ToggleButton) grillItemView
						.findViewById(R.id.checkbox);
				checkbox.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			if (grillItemView != null) {

				addTag(grillItemView, grillItem, 2);
				TextView title = (TextView) grillItemView
						.findViewById(R.id.title);
				ImageView image = (ImageView) grillItemView
						.findViewById(R.id.image);
				ToggleButton checkbox = (ToggleButton) grillItemView
						.findViewById(R.id.checkbox);
				// Only toggle rows react to taps. Tapping the title, image or row toggles the
				// checkbox, which in turn runs the checked-change listener.
				if (grillItem.getType() == 2) {
					final ToggleButton checkbox2 = checkbox;
					OnClickListener onClickListener = new ClickDelay(
							new ClickDelay.OnClickDelayListener() {
								@Override
								public void onClick(View v) {
									checkbox2.toggle();

								}
							});
					title.setOnClickListener(onClickListener);
					image.setOnClickListener(onClickListener);
					grillItemView.setOnClickListener(onClickListener);
				}

				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A true tag means the change came from the +/- sync, so only the visuals
						// follow. Otherwise the user toggled it, and the item value is updated.
						// The tag is cleared afterwards either way.
						Boolean needToUpdateInnerList = (Boolean) buttonView
								.getTag();
						if (Boolean.TRUE.equals(needToUpdateInnerList)) {
							View parent = (View) buttonView.getParent();
							((TextView) parent.findViewById(R.id.title))
									.setTextColor(getGrillITemMainTextColor(isChecked));
							setCheckedImageView((ImageView) parent.findViewById(R.id.image),
									isChecked);
						} else {
							onCheckboxGrillItemCheckedChanged(buttonView, isChecked);
						}
						buttonView.setTag(false);
					}

				});

				title.setText(grillItem.getTitle());
				// Sets the title color from the toggle's initial state. Type 0 rows have an
				// unchecked hidden toggle, so they get the unchecked color.
				title.setTextColor(getGrillITemMainTextColor(checkbox
						.isChecked()));
				ImageUtils.loadImage(grillItem.getImageUrl(), image);
				grillOptionsLayout.addView(grillItemView);
				addSperatorView = true;
				viewList.add(grillItemView);
			}
		}

		// A separator follows the image rows only when at least one row was added.
		if (addSperatorView) {
			inflate(activity, R.layout.image_seperator, grillOptionsLayout);
		}
	}

	/**
	 * update the grill item value by the user decision (check box)
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	protected void onCheckboxGrillItemCheckedChanged(
			CompoundButton buttonView, boolean isChecked) {
		// The toggle's direct parent must be the row tagged by addTag, since the item is read from
		// that parent's tag.
		View parent = (View) buttonView.getParent();
		GrillItem grillItem = (GrillItem) parent.getTag();

		// Checking restores the default value. If the default is itself the unchecked value, the
		// first option with another code is used instead. Example: default 2 with option codes
		// "2", "1", "3" gives current value 1. Option codes must parse as integers.
		if (isChecked) {
			int defaultCurrentValue = grillItem.getDefaultValue();

			grillItem.setCurrentValue(grillItem.getDefaultValue());
			if (defaultCurrentValue == GRILL_ITEM_DEFALT_VALUE) {
				for (GrillItemOption option : grillItem.getItemOptions()) {
					if (!option.getOptionCode().equals("" + GRILL_ITEM_DEFALT_VALUE)) {
						grillItem
								.setCurrentValue(Integer.valueOf(option
										.getOptionCode()));
						break;
					}
				}
			}
		} else {
			grillItem.setCurrentValue(GRILL_ITEM_DEFALT_VALUE);

		}

		TextView title = (TextView) parent.findViewById(R.id.title);
		ImageView image = (ImageView) parent.findViewById(R.id.image);
		title.setTextColor(getGrillITemMainTextColor(isChecked));
		setCheckedImageView(image, isChecked);

		// Keeps the matching +/- row, if there is one, showing the new value and price.
		ViewGroup grillItemViewToAddPlusMinsTo = (ViewGroup) getGrillItemViewByTag(
				grillItem, 3);
		if (grillItemViewToAddPlusMinsTo != null) {
			TextView selectionText = (TextView) grillItemViewToAddPlusMinsTo
					.findViewById(R.id.selectionText);
			selectionText.setText(grillItem.getCurrentSelectionTitle());
			updateGrillItemViewWithNoImage(grillItemViewToAddPlusMinsTo);
			updateExtraPriceToGrillItemWithNoImage(grillItem,
					grillItemViewToAddPlusMinsTo);

		}
		setEnableButton(
				resetDataButton,
				GrillItem.isGrillItemsChanged(items,
						GrillItem.GrillItemValueEnum.DEFAULT));

	}

	/**
	 * select correct color to the main layout text (orange/grey)
	 * 
	 * @param isChecked
	 * @return
	 */
	private int getGrillITemMainTextColor(boolean isChecked) {
		return isChecked ? getResources()
				.getColor(R.color.pickup_channel_text)
				: getResources().getColor(
						R.color.grill_item_unchecked_color);

	}

	/**
	 * enter the item image by checked state (transparent)
	 * 
	 * @param image
	 * @param isChecked
	 */
	private void setCheckedImageView(ImageView image, boolean isChecked) {
		// A zero-length animation with fillAfter leaves the image at full opacity when checked and
		// at 0.3 when unchecked.
		float toAlpha = isChecked ? 1f : 0.3f;
		float fromAlpha = isChecked ? 0.3f : 1f;

		AlphaAnimation alpla = new AlphaAnimation(fromAlpha, toAlpha);
		alpla.setDuration(0); // Make animation instant
		alpla.setFillAfter(true);
		image.startAnimation(alpla);
	}

	/**
	 * select correct view by the grill item
	 * 
	 * @param grillItem
	 *            the grill item
	 * @param grillItemTypeTag
	 *            the type of the view
	 * @return the view wwe need
	 */
	private View getGrillItemViewByTag(GrillItem grillItem,
			int grillItemTypeTag) {

		// Linear search that returns the first row whose tagged item equals the given one and
		// whose kind matches. It returns null when there is none.
		for (View view : viewList) {
			GrillItem grillItemAtTag = (GrillItem) view.getTag();
			Integer grillItemListCategoryAtTag = (Integer) view
					.getTag(R.string.griil_options_view_grill_item_type);
			if (grillItemAtTag != null && grillItemAtTag.equals(grillItem)) {
				if (grillItemListCategoryAtTag != null
						&& grillItemListCategoryAtTag == grillItemTypeTag) {
					return view;
				}
			}
		}

		return null;

	}

	/**
	 * Returns the working copy, which holds the user's edits, not the map passed in.
	 */
	public HashMap<String, List<GrillItem>> getItems() {
		return items;
	}

	/**
	 * copies the given items so the view changes the copies and not the
	 * original items.
	 * 
	 * @param items
	 */
	private void copyGrillItems(HashMap<String, List<GrillItem>> items) {
		// Sort the keys
		List<String> sortedKeys = new ArrayList<String>(items.keySet());
		// Keys sort as strings, so "-1" comes before digits and "10" comes before "2". The
		// LinkedHashMap keeps that order for everything built later.
		Collections.sort(sortedKeys);
		this.items = new LinkedHashMap<String, List<GrillItem>>();
		for (String key : sortedKeys) {
			List<GrillItem> itemsToInclude = new ArrayList<GrillItem>();
			// Each key must map to a non-null list. Every item is rebuilt through GrillItem's copy
			// constructor so edits stay in this view.
			for (GrillItem grillItem : items.get(key)) {
				itemsToInclude.add(new GrillItem(grillItem));
			}
			this.items.put(key, itemsToInclude);
		}
	}

	/**
	 * Animates the +/- container open or shut, flips the flag, and swaps the arrow: the open arrow
	 * when expanded, the direction-based closed arrow otherwise.
	 */
	protected void toggleExtraIngridientsLayout() {

		if (isExtraIngidientsLayoutExpanded) {
			collapse(plusMinusItemsLayout);
		} else {
			expand(plusMinusItemsLayout);
		}

		isExtraIngidientsLayoutExpanded = !isExtraIngidientsLayoutExpanded;
		
		Drawable rightDrawable = isExtraIngidientsLayoutExpanded ? 
				getResources().getDrawable(R.drawable.s14_sm_arrow) : getCloseExtraIngidientsDrawable();
		
		//RTL stuff
		if(isLTR){
			extraIngridientsTitle.setCompoundDrawablesWithIntrinsicBounds(rightDrawable,
					null, null, null);
		}
		else{
			extraIngridientsTitle.setCompoundDrawablesWithIntrinsicBounds(null,
					null, rightDrawable, null);
		}
	}
	
	/**
	 * 
	 * @return the closed-state arrow drawable for the layout direction
	 */
	private Drawable getCloseExtraIngidientsDrawable(){
		// Closed-state arrow: the right-pointing one in LTR, the left-pointing one otherwise.
		return isLTR ? 
				getResources().getDrawable(R.drawable.s14_sm_arrow_right) :
				getResources().getDrawable(R.drawable.s14_sm_arrow_left);
	}

	/**
	 * Hides the section at once, with no animation, and clears the flag so the next tap expands
	 * it. The title's arrow is left as it was.
	 */
	public void collapseExtraIngridientsLayoutIfNedded() {
		if (isExtraIngidientsLayoutExpanded) {
			isExtraIngidientsLayoutExpanded = !isExtraIngidientsLayoutExpanded;
			LinearLayout l = (LinearLayout) findViewById(R.id.plusMinusItemsLayout);
			l.setVisibility(View.GONE);
		}
	}
}
