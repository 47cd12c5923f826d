/*
 * Lets the user pick one delivery time slot from a list passed in the arguments, and reports it to
 * a registered listener when the continue button is pressed. onCreateView reads the slot list and
 * an optional preselected slot, binds the views, then sets the translated texts, builds the
 * adapter and attaches the button listener. The last three steps use the views bound first.
 * Selection is kept both in each slot's selected flag and in selectedDeliveryTimeSlot. Slots are
 * compared by getTimeSlot() equality, not by identity. If nothing was preselected, the first slot
 * becomes the selection.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.adapters.FutureDeliveryHoursAdapter;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.FutureDeliveryTranslate;

public class FutureDeliveryFragment extends McdonaldsBaseFragment {
    public static final String DELIVERY_HOURS_KEY = "delivery_hours";
    public static final String SELECTED_DELIVERY_HOUR_KEY = "selected_delivery_hour";

    private InmanageTextView tvFutureDeliveryTitle;
    private InmanageTextView tvFutureDeliverySubtitle;
    private ContinueButtonView continueBtn;
    private RecyclerView rvDeliveryTimeSlots;

    /**
     * Slot list from the arguments; it is null when the key is absent, and initAdapters then gives
     * the adapter an empty list instead.
     */
    private List<DeliveryTimeSlot> deliveryTimeSlotHashMap;
    private FutureDeliveryHoursAdapter futureDeliveryHoursAdapter;
    /**
     * Starts as the preselected argument, defaults to the first slot, and changes on each tap. It
     * stays null only when nothing was preselected and the list is null or empty.
     */
    private DeliveryTimeSlot selectedDeliveryTimeSlot;

    private OnDeliveryHourSelectedListener onDeliveryHourSelectedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initLayout(inflater, container);
        deliveryTimeSlotHashMap = (List<DeliveryTimeSlot>) getArguments().getSerializable(DELIVERY_HOURS_KEY);
        // The preselected slot is optional; without it, setSelectedDeliveryTimeSlot falls back to
        // the first slot.
        if (getArguments().containsKey(SELECTED_DELIVERY_HOUR_KEY)) {
            selectedDeliveryTimeSlot = (DeliveryTimeSlot) getArguments().getSerializable(SELECTED_DELIVERY_HOUR_KEY);

        }
        initViews(view);
        initTexts();
        initAdapters();
        initListeners();
        return view;
    }

    private void initListeners() {

        // Does nothing until both a slot and a listener exist. The listener is read at click time,
        // so the setter may be called after onCreateView.
        continueBtn.setOnClickListener(v -> {
            if (selectedDeliveryTimeSlot != null && onDeliveryHourSelectedListener != null) {
                onDeliveryHourSelectedListener.selectedDeliveryHour(selectedDeliveryTimeSlot);
            }
        });

    }

    private void initAdapters() {
        List<DeliveryTimeSlot> deliveryTimeSlots;
        // A null or empty list becomes a fresh empty list, so the adapter never receives null.
        if (deliveryTimeSlotHashMap == null || deliveryTimeSlotHashMap.isEmpty()) {
            deliveryTimeSlots = new ArrayList<>();
        } else {
            deliveryTimeSlots = deliveryTimeSlotHashMap;
        }

        // Runs before the adapter is created, so the initial selected flags are already set when
        // rows first bind.
        setSelectedDeliveryTimeSlot();

        futureDeliveryHoursAdapter = new FutureDeliveryHoursAdapter(app(), deliveryTimeSlots);

        futureDeliveryHoursAdapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<DeliveryTimeSlot>() {
            @Override
            public void onItemSelected(DeliveryTimeSlot item, int position, View clickableItemView) {
                // Flags every slot whose time slot equals the tapped one and clears the rest. For
                // example, with slots "12:00" and "12:30", tapping "12:30" leaves only "12:30"
                // selected and stores the tapped item.
                for (DeliveryTimeSlot deliveryTimeSlot : deliveryTimeSlots) {
                    if (deliveryTimeSlot.getTimeSlot().equals(item.getTimeSlot())) {
                        deliveryTimeSlot.setSelected(true);
                        selectedDeliveryTimeSlot = item;
                    } else {
                        deliveryTimeSlot.setSelected(false);
                    }
                    futureDeliveryHoursAdapter.notifyDataSetChanged();
                }
            }
        });
        // LinearLayoutManager defaults to vertical, so the divider takes that orientation and
        // draws between stacked rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(app().getCurrentActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvDeliveryTimeSlots.getContext(),
                layoutManager.getOrientation());
        rvDeliveryTimeSlots.addItemDecoration(dividerItemDecoration);
        rvDeliveryTimeSlots.setLayoutManager(layoutManager);
        rvDeliveryTimeSlots.setAdapter(futureDeliveryHoursAdapter);
    }

    private class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        /**
         * Draws the divider across the list's width inside its horizontal padding, just below each
         * child's bottom margin. For example, a child bottom of 200 with margin 8 and a 2px
         * drawable gives bounds from 208 to 210.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getAdapter().getItemCount();

            for (int i = 0; i < childCount; i++) {
                if (i != childCount - 1) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();

                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + mDivider.getIntrinsicHeight();

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }

    }

    /**
     * Needs initViews to have run, since it writes into the bound text views and button.
     */
    private void initTexts() {
        FutureDeliveryTranslate futureDeliveryTranslate = getTranslators().getFutureDeliveryTranslate();
        tvFutureDeliveryTitle.setText(futureDeliveryTranslate.getAddTimeSlotPopupTitle());
        tvFutureDeliverySubtitle.setText(futureDeliveryTranslate.getAddTimeSlotPopupSubTitle());
        continueBtn.setText(futureDeliveryTranslate.getAddTimeSlotPopupSaveBtn());

    }

    private void initViews(View view) {
        tvFutureDeliveryTitle = (InmanageTextView) view.findViewById(R.id.tvFutureDeliveryTitle);
        tvFutureDeliverySubtitle = (InmanageTextView) view.findViewById(R.id.tvFutureDeliverySubtitle);
        continueBtn = (ContinueButtonView) view.findViewById(R.id.continueBtn);
        rvDeliveryTimeSlots = (RecyclerView) view.findViewById(R.id.rvDeliveryTimeSlots);
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_future_delivery, container, false);
    }

    @Override
    public String getFragmentSimpleName() {
        // Uses the runtime class, so a subclass reports its own name.
        return getClass().getSimpleName();
    }


    public interface OnDeliveryHourSelectedListener {
        /**
         * Receives the object held in selectedDeliveryTimeSlot: the tapped item, the preselected
         * argument or the first slot.
         */
        void selectedDeliveryHour(DeliveryTimeSlot deliveryTimeSlot);
    }

    public void setOnDeliveryHourSelectedListener(OnDeliveryHourSelectedListener onDeliveryHourSelectedListener) {
        this.onDeliveryHourSelectedListener = onDeliveryHourSelectedListener;
    }

    /**
     * Defaults the selection to the first slot, then syncs every slot's flag to it. For example,
     * with slots "10:00" and "10:30" and a preselected "10:30", only "10:30" is flagged. The field
     * keeps the argument object rather than the equal list element, and that object is what the
     * listener gets if the user never taps.
     */
    private void setSelectedDeliveryTimeSlot() {
        if (selectedDeliveryTimeSlot == null && deliveryTimeSlotHashMap != null && !deliveryTimeSlotHashMap.isEmpty()) {
            selectedDeliveryTimeSlot = deliveryTimeSlotHashMap.get(0);
        }
        if (selectedDeliveryTimeSlot != null && deliveryTimeSlotHashMap != null) {
            // This is reached only when both a selection and a list exist. A selection passed
            // without a list leaves nothing to mark.
            for (DeliveryTimeSlot deliveryTimeSlot : deliveryTimeSlotHashMap) {
                if (deliveryTimeSlot.getTimeSlot().equals(selectedDeliveryTimeSlot.getTimeSlot())) {
                    deliveryTimeSlot.setSelected(true);
                } else {
                    deliveryTimeSlot.setSelected(false);
                }
            }
        }
    }
}
