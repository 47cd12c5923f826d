/*
 * Shows the chosen item of a CustomSpinnerAdapter inside this layout and, when tapped, lays a
 * ListView over the activity's content frame as a drop-down. init(FragmentActivity) must run
 * before any other call: it inflates the layout, creates the list and its LinearLayout wrapper,
 * and finds the content frame the wrapper is added to. A click on this view leads to showSpinner,
 * which attaches the wrapper after a delay and sizes the list from this view's on-screen position.
 * Picking a row stores the item and position, copies the adapter's selected view into
 * selectedItemLayout, removes the overlay and tells the OnItemSelectedListener, while a touch
 * outside the list removes the overlay and reports nothing selected.
 */
package il.co.calrivia.mcdonalds.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.CustomSpinnerAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;
import il.co.calrivia.mcdonalds.utils.android.ViewUtils;

public class CustomSpinnerView extends RelativeLayout {

    /**
     * Tag put on the overlay wrapper so hideSpinner can find it among the content frame's
     * children; the same string is used by every CustomSpinnerView.
     */
    private static final String ROOT_LIST_VIEW_TAG = "rootListViewTag";

    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private FragmentActivity activity;
    private LinearLayout selectedItemLayout;
    private LinearLayout rootListView;
    private ListView listView;
    private FrameLayout rootLayout;
    /**
     * Set only by a row click, so it stays null until then, whatever setAdapter or setHint
     * display.
     */
    private Object selectedItem;
    /**
     * Set to the last index by setAdapter and to the clicked row after that.
     */
    private int selectedPostion;

    /**
     * Tracks whether the overlay is attached; read through the isShown override below.
     */
    private boolean isShown;

    public CustomSpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinnerView(Context context) {
        super(context);
    }

    /**
     * Must be called once after construction: the constructors only build the empty
     * RelativeLayout, and every other field stays null until here.
     */
    public void init(FragmentActivity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.custom_spinner, this);
        initViewRefereance();
        initView();
        initViewListeners();
    }

    /**
     * Text direction comes from the app's time manager: left-to-right pins the selected-item area
     * to the left edge, otherwise to the right.
     */
    private void initViewRefereance() {
        boolean isLtr = App.getInstance().getTimeManager().isLTR();

        selectedItemLayout = (LinearLayout) findViewById(R.id.selectedItemLayout);
        LayoutParams layoutParams = (LayoutParams) selectedItemLayout.getLayoutParams();
        if (isLtr) {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }
        selectedItemLayout.setLayoutParams(layoutParams);

        rootListView = new LinearLayout(getContext());

        listView = new ListView(getContext());
        listView.setId(getId());

        // The overlay is attached to the activity's content FrameLayout, so the activity must
        // already have its content view set.
        rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootListView.setLayoutParams(layoutParams);
        listView.setBackgroundResource(R.color.Gray_custom_spinner_background);

        rootListView.setTag(ROOT_LIST_VIEW_TAG);
        // Adding the list here gives it LinearLayout.LayoutParams, which setListViewParams later
        // casts to.
        rootListView.addView(listView);

        listView.setSelected(true);
    }

    private void initViewListeners() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinner();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at the clicked position before the overlay is
                // removed and the listener is told.
                selectedItem = getAdapter().getItem(position);
                selectedPostion = position;
                setSelectedView(position);
                hideSpinner();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

        });

        // The wrapper fills the content frame and returns true for every touch, keeping touches
        // from the views underneath; a point outside the list's bounds closes the drop-down and
        // calls onNothingSelected.
        rootListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                if (!ViewUtils.isViewContains(listView, x, y)) {

                    hideSpinner();

                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onNothingSelected(listView);
                    }

                }
                return true;
            }
        });

    }

    private void setSelectedView(int position) {
        View selecedView = ((CustomSpinnerAdapter<?>) getAdapter()).getSelectedView(position);
        setSelectedView(selecedView);
    }

    /**
     * Returns the container of the shown selection, not an item view; showSpinner passes it to the
     * adapter.
     */
    public View getSelectedView() {
        return selectedItemLayout;
    }

    /**
     * Replaces whatever the selected-item area held, a hint or an earlier selection, with the one
     * given view.
     */
    private void setSelectedView(View selecedView) {
        selectedItemLayout.removeAllViews();
        selectedItemLayout.addView(selecedView);
    }

    public void setHintGravity(int gravity, int position) {
        getAdapter().getSelectedView(position);
    }

    @SuppressWarnings("unchecked")
    public CustomSpinnerAdapter<?> getAdapter() {
        return (CustomSpinnerAdapter<?>) listView.getAdapter();
    }

    /**
     * The position starts at the last index, e.g. 4 for five items and -1 for an empty adapter,
     * while selectedItem is left unchanged.
     */
    public void setAdapter(CustomSpinnerAdapter<?> adapter) {
        listView.setAdapter(adapter);

        selectedPostion = adapter.getCount() - 1;
    }

    /**
     * Removes its own wrapper, then looks for any child of the content frame carrying the shared
     * tag; the last one found replaces rootListView and is removed too, so a wrapper left by
     * another spinner instance is cleared as well. Removing a view that is not attached does
     * nothing.
     */
    public void hideSpinner() {
        rootLayout.removeView(rootListView);
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View childAt = rootLayout.getChildAt(i);
            if (ROOT_LIST_VIEW_TAG.equals(childAt.getTag())) {
                rootListView = ((LinearLayout) childAt);
            }
        }
        rootLayout.removeView(rootListView);

        isShown = false;
    }


    /**
     * Does nothing while disabled. The keyboard is hidden and any overlay removed first, the
     * adapter prepares the list through showDropDown, and 300 ms later the wrapper is attached and
     * the list is sized and focused.
     */
    public void showSpinner() {
        if (isEnabled()) {
            hideKeyboard();
            hideSpinner();
            getAdapter().showDropDown(getSelectedView(), listView);
            rootLayout.postDelayed(new Runnable() {

                @Override
                public void run() {

                    //First we hide the list org what ever else.
                    hideSpinner();

                    // The hide just before this matters when showSpinner ran twice within the
                    // delay, since adding a view that already has a parent throws
                    // IllegalStateException.
                    rootLayout.addView(rootListView);
                    setListViewParams();
                    listView.requestFocus();

                    isShown = true;
                }
            }, 300);
        }
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Sizing runs only after the wrapper is attached. Example with a 1920-pixel-high screen and
     * this view at y 600, 100 pixels high: getListViewHeight gives 1920 - 600 - 50 = 1270, the
     * list starts at y 1920 - 1270 = 650, the middle of this view, and its height is 1270 less the
     * screen-height amount ScreenUtils returns for 10, so it stops that far above the screen
     * bottom.
     */
    private void setListViewParams() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();

        int percentOfScreenHeightInPixels = ScreenUtils.getPercentOfScreenHeightInPixels(activity, 10);
        layoutParams.width = getListViewWidth();
        layoutParams.height = getListViewHeight() - percentOfScreenHeightInPixels;


        listView.setX(getListViewStartX());
        listView.setY(getListViewStartY());
        listView.setLayoutParams(layoutParams);

    }

    /**
     * This view's width less the screen-width amount ScreenUtils returns for 10.
     */
    private int getListViewWidth() {
        return getWidth() - ScreenUtils.getPercentOfScreenWidthInPixels(activity, 10);
    }

    private int getListViewHeight() {
        int[] twoInts = new int[2];
        getLocationInWindow(twoInts);
        int yGlobl = twoInts[1];

        int screenHeightInPixels = ScreenUtils.getScreenHeightInPixels(activity);

        return screenHeightInPixels - yGlobl - (getHeight() / 2);
    }

    /**
     * Centers the list horizontally on the screen: a 1080-pixel screen and a 900-pixel list give x
     * 90.
     */
    private int getListViewStartX() {
        return (ScreenUtils.getScreenWidthInPixels(activity) - getListViewWidth()) / 2;
    }

    /**
     * Works out to this view's window y plus half its height, so the list's top edge sits at the
     * spinner's vertical middle.
     */
    private int getListViewStartY() {
        return ScreenUtils.getScreenHeightInPixels(activity) - getListViewHeight();
    }


    /**
     * The text view maps NarkisBlockRegular through the current language, and it takes the
     * dimension as pixels because its setTextSize override treats every unit as pixels.
     */
    public void setHint(String hint) {


        InmanageTextView hintTextView = new InmanageTextView(getContext());
        hintTextView.setFontType(FontTypeEnum.NarkisBlockRegular);
        hintTextView.setTextColor(activity.getResources().getColor(R.color.grill_item_unchecked_color));
        hintTextView.setText(hint);
        hintTextView.setTextSize(activity.getResources().getDimension(R.dimen.text_size_mcdonalds_medium_large));
        hintTextView.setGravity(Gravity.RIGHT);
        setSelectedView(hintTextView);


    }

    public void setHint(View view) {
        setSelectedView(view);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedItemPosition() {
        return selectedPostion;
    }


    /**
     * Overrides View.isShown, so callers get the overlay state, not this view's visibility.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Keeps the list's enabled state in step with this view; the list exists only after init.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        listView.setEnabled(enabled);
    }
}
