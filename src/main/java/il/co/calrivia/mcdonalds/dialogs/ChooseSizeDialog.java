/*
 * Shows a popup that cannot be cancelled, where the user picks a size for an item just added to
 * the order and, when allowed, a quantity. The constructor sorts the options, builds the list,
 * sets the title and sets up the amount picker from the AddItemResponse, and initListeners wires
 * the continue button to submitDialog. If the size is unchanged, submitDialog goes straight to the
 * listener. A new size goes to the server through ChangeSizeServerRequest, and the listener is
 * called from that request's callbacks. On success the dialog is cancelled and the listener gets
 * the parsed JSON, the SizeOption and the amount.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.SizeOptionsListViewAdapter;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.AmountLayoutView;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.data.SizeOption;
import il.co.calrivia.mcdonalds.server_requests.ChangeSizeServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.Collections;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AdditionsPickerTranslate;
import li.co.inmanage.mcdonalds.translate.PopupTranslate;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class ChooseSizeDialog extends BaseDialog {

    // Screen, category and action names for the analytics event that every submit sends.
    private static final String GA_SCREEN_NAME     = "MealSize";
    private static final String GA_CATEGORY_NAME   = "Order_Start2Tray";
    private static final String GA_CHOOSE_SIZE_ACTION   = "ChooseSize";

    private OnSelectedSizeListener onSelectedSizeListener;
    private TextView               title;
    private ContinueButtonView     submitButton;
    private List<SizeOption>       sizeOptions;
    private MainActivity           mainActivity;
    // Set only when the chosen size equals the preselected one; the server branch leaves it false.
    private boolean                isSubmitted;
    private RecyclerView           sizeOptionsListView;
    private AddItemResponse        addItemResponse;
    // Position in the sorted sizeOptions that starts out highlighted; submitDialog compares the
    // current selection with it to decide whether a server call is needed.
    private int                    preSelectedSizeIndex;
    private AmountLayoutView       amountLayoutView;

    // onSelectedSize gets a null JSON object when the size did not change; onFailure gets the
    // option whose change failed or whose response could not be parsed.
    public interface OnSelectedSizeListener {
        public void onSelectedSize(JSONObject addItemResponse, SizeOption sizeOption, int amount);
        public void onFailure(SizeOption sizeOption);
    }

    // The init calls below use the title, list and amount views, so those views must be bound
    // before this point. setCancelable(false) stops back presses and outside taps from closing the
    // dialog.
    public ChooseSizeDialog(MainActivity mainActivity,
                            List<SizeOption> sizeOptions,
                            int preSelectedSizeIndex,
                            AddItemResponse addItemResponse) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.sizeOptions = sizeOptions;
        this.preSelectedSizeIndex = preSelectedSizeIndex;
        this.addItemResponse = addItemResponse;
        setCancelable(false);
        initOptionsSizeAdapter();
        initSubmitButton();
        fillTexts();
        initAmountLayout();
    }

    public void setOnSelectedSizeListener(OnSelectedSizeListener onSelectedSizeListener) {
        this.onSelectedSizeListener = onSelectedSizeListener;
    }

    // The picker shows only when the allowed range holds more than one value and the item is not
    // being updated. With max 1 and min 1 it is hidden; with max 5 and min 1 outside update mode
    // it is shown. INVISIBLE rather than GONE keeps its space in the layout. The title joins the
    // translated amount label and the item title with a space.
    private void initAmountLayout() {

        AdditionsPickerTranslate additionsPickerTranslate = activity().getTranslators().getAdditionsPickerTranslate();

        amountLayoutView.setMaxAmount(addItemResponse.getMaxDuplicateAmount() );
        amountLayoutView.setMinAmount(addItemResponse.getMinDuplicateAmount() );
        amountLayoutView.setAmountTitle(additionsPickerTranslate.getAmountTitle() + " " + addItemResponse.getAddedMenuItem().getTitle());

        boolean isAmountSelectionEnable = !(addItemResponse.getMaxDuplicateAmount() == addItemResponse.getMinDuplicateAmount())
                &&
                !addItemResponse.isUpdateMode();

        amountLayoutView.setVisibility(isAmountSelectionEnable ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void initListeners() {

        submitButton.setOnClickListener(new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                submitDialog();
            }
        }));
    }

    private void initOptionsSizeAdapter() {
        // Sorts the caller's list in place; adapter positions and submitDialog's
        // get(selectedIndex) both read this sorted order, so the sort must come before the adapter
        // is built.
        Collections.sort(sizeOptions);
        int layoutId = -1;

        // The row layout follows text direction: the _ltr row for left-to-right, the other row
        // otherwise.
        if (activity().app().getTimeManager().isLTR()) {
            layoutId = R.layout.size_options_list_row_ltr;
        } else {
            layoutId = R.layout.size_options_list_row;
        }

        SizeOptionsListViewAdapter adapter = new SizeOptionsListViewAdapter(activity().app(), sizeOptions, layoutId, preSelectedSizeIndex, activity().getTranslators());

        if (adapter != null) {
            ViewGroup.LayoutParams params = sizeOptionsListView.getLayoutParams();
            sizeOptionsListView.setLayoutParams(params);
            adapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<SizeOption>() {
                // Ignores repeated selections within 500 ms
                boolean isClickEnabled = true;
                @Override
                public void onItemSelected(SizeOption item, int position, View view) {
                    // Every selection, accepted or not, schedules a reset of the flag 500 ms later
                    // on the current thread's looper. An accepted selection then blocks further
                    // ones until a reset runs.
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClickEnabled = true;
                        }
                    }, 500);
                    if (!isClickEnabled) {
                        return;
                    }
                    ((SizeOptionsListViewAdapter)sizeOptionsListView.getAdapter()).setSelectedPostion(position);
                    ((SizeOptionsListViewAdapter)sizeOptionsListView.getAdapter()).notifyDataSetChanged();
                    isClickEnabled = false;
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity.getApplicationContext());
            // The divider decoration defined at the end of this class goes on first, then the
            // vertical layout manager and the adapter.
            sizeOptionsListView.addItemDecoration(new SimpleDividerItemDecoration(sizeOptionsListView.getContext()));
            sizeOptionsListView.setLayoutManager(layoutManager);
            sizeOptionsListView.setAdapter(adapter);

        }
    }

    // List height is the row height times the row count plus 5 px; for 3 rows of 40 px it returns
    // 125.
    private int getOptionsListViewHeight(List<SizeOption> sizeOptions) {
        Resources res  = activity().getResources();
        float    size = res.getDimensionPixelSize(R.dimen.size_options_list_row_height);
        return (int)((size * (float)sizeOptions.size()) + 5f);
    }

    private void fillTexts() {
        PopupTranslate popupTranslate = activity().getTranslators().getPopupTranslate();

        title.setText(popupTranslate.getItemPickSize());

    }

    // Looks up the adapter's highlighted position in the sorted list. The analytics event is sent
    // as soon as either branch has started, so it fires before any server reply arrives.
    protected void submitDialog() {
        int selectedIndex = ((SizeOptionsListViewAdapter)sizeOptionsListView.getAdapter()).getSelectedPostion();
        SizeOption sizeOption = sizeOptions.get(selectedIndex);
        if (selectedIndex == preSelectedSizeIndex) {
            isSubmitted = true;
            // No new response exists in this branch, so the listener gets a null JSON object.
            callToOnSelectedSizeListener(null, sizeOption);
        } else {
            setSelectedSizeAtServer(sizeOption);
        }

        reportChooseSizeToGA(sizeOption);

    }

    // The label is the option's title, so each size is reported under its own label.
    private void reportChooseSizeToGA(SizeOption sizeOption) {

        String action = GA_CHOOSE_SIZE_ACTION;
        String label = sizeOption.getTitle();

        activity().app().getAnalyticsManager().getGoogleAnalytics().reportEvent(GA_SCREEN_NAME, GA_CATEGORY_NAME, action, label);
    }

    // Sends the item key and the size key, turned into a string, to the server. On failure the
    // same option goes to onFailure. On success the response's string form goes to
    // callToOnSelectedSizeListener, which parses it back into a JSONObject.
    private void setSelectedSizeAtServer(final SizeOption sizeOption) {

        LoggingHelper.entering();

        ChangeSizeServerRequest serverRequest = new ChangeSizeServerRequest(activity().app(), addItemResponse.getItemKey(),sizeOption.getSizeKey()+"" , new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                callToOnFailureListener(sizeOption);
            }

            @Override
            public void onSuccess(String requestName, Object responseObject) {
                callToOnSelectedSizeListener(responseObject.toString(),sizeOption);
            }
        });

        activity().app().sendRequest(serverRequest);
    }

    private void initSubmitButton() {
    }

    public void setSubmitButtonText(String buttonText) {
        submitButton.setText(buttonText);
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    // Current value of the amount picker; the listener gets it even when the picker is hidden.
    public int getAmount() {
        return amountLayoutView.getAmount();
    }

    private void callToOnFailureListener(SizeOption sizeOption) {
        if (onSelectedSizeListener != null) {
            onSelectedSizeListener.onFailure(sizeOption);
        }
    }

    // The dialog is cancelled before the listener runs. If parsing fails, only onFailure is called.
    private void callToOnSelectedSizeListener(String addItemResponseStr,SizeOption sizeOption) {
        cancel();
        if (onSelectedSizeListener != null) {
            JSONObject addItemResponse = null;
            try {
                if (addItemResponseStr != null) {
                    addItemResponse = new JSONObject(addItemResponseStr);
                }
            } catch (JSONException e) {
                callToOnFailureListener(sizeOption);
                return;
            }
            // The amount is read after cancel(), from whatever the picker holds at that moment.
            onSelectedSizeListener.onSelectedSize(addItemResponse, sizeOption, getAmount());
        }
    }

    @Override
    protected int getLayoutId() {
        // The _ltr dialog layout is used for left-to-right text, the other layout otherwise.
        if (activity().app().getTimeManager().isLTR()) {
            return R.layout.dialog_choose_size_ltr;
        } else {
            return R.layout.dialog_choose_size;
        }
    }

    @Override
    protected MainActivity activity() {
        return (MainActivity) super.activity();
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    @Override
    protected void initViews(View dialogView) {

        // Binds all four views that the constructor's init methods and submitDialog use.
        title              = (TextView) findViewById(R.id.title);
        submitButton       = (ContinueButtonView) findViewById(R.id.continueSubmitButton);
        sizeOptionsListView = (RecyclerView) findViewById(R.id.sizeOptionsList);
        amountLayoutView   = (AmountLayoutView) findViewById(R.id.amountLayout);
    }

    // Draws a line under each attached row except the one at the last adapter position, spanning
    // the list's width inside its padding.
    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // Loops over the adapter's item count but fetches attached children by the same index;
            // when fewer rows are attached than items exist, the missing children come back null
            // and are skipped.
            int childCount = parent.getAdapter().getItemCount();
            for (int i = 0; i < childCount; i++) {
                if (i == childCount - 1) {
                    continue;
                }
                View child = parent.getChildAt(i);
                if (child == null) {
                    continue;
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The line starts at the row's bottom edge plus its bottom margin and is as tall
                // as the drawable. A row ending at 120 with margin 0 and a 2 px line gets bounds
                // 120 to 122.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

        }
    }

}
