/*
 * Lists delivery time slots in a recycler list using the row_delivery_hour layout, each row
 * showing the slot's title and reflecting whether it is selected or disabled. The view holder's
 * updateRowData applies the look, while onBindViewHolder here does nothing itself.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.DeliveryTimeSlot;

import java.util.List;

public class FutureDeliveryHoursAdapter extends BaseRecyclerAdapter<DeliveryTimeSlot> {

    public FutureDeliveryHoursAdapter(BaseApplication baseApplication, List<DeliveryTimeSlot> mItems) {
        super(baseApplication, mItems, R.layout.row_delivery_hour);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View convertView, int viewType) {
        return new DeliveryHourViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

    }

    private class DeliveryHourViewHolder extends RecyclerViewHolder<DeliveryTimeSlot> {

        private InmanageTextView tvDeliveryHour;

        public DeliveryHourViewHolder(View itemView) {
            super(itemView);
            tvDeliveryHour = (InmanageTextView) itemView.findViewById(R.id.tvDeliveryHour);
        }

        @Override
        public void updateRowData(DeliveryTimeSlot data, int position, List<Object> payloads) {
            tvDeliveryHour.setText(data.getTitle());
            boolean isSelected = data.isSelected();
            boolean disabled = data.isDisabled();
            // Disabled rows stop taking clicks and draw at 30% opacity. The background is yellow
            // only when a slot is selected and enabled: selected and disabled gives white, and
            // unselected gives white.
            itemView.setClickable(!disabled);
            itemView.setAlpha(disabled ? .3f : 1);
            itemView.setBackgroundColor(isSelected && !disabled ? app().getResources().getColor(R.color.yellow_color) : app().getResources().getColor(R.color.white));
        }
    }
}
