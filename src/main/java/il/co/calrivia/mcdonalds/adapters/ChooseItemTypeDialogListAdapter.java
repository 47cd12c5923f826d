/*
 * Shows selectable dialog options in a recycler list, each row with a title, an optional subtitle
 * and an image, and reports a tap by passing the whole data list and the tapped index to the
 * listener. The view holder fills each row and installs a touch listener. That listener highlights
 * the row while it is pressed and restores it on release or cancel. The row's position travels in
 * the view's tag, so the touch handler reads the index from the view rather than from a captured
 * variable.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.FontTypeEnum;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;

import java.util.List;

/**
 * Dialog list adapter
 * presenting {@link DialogSelectableType} list and reporting the touched row.
 */
public class ChooseItemTypeDialogListAdapter extends BaseRecyclerAdapter<DialogSelectableType> {
    /**
     * Called on every short tap without a null check, so the constructor argument must not be
     * null.
     */
    private OnChooseItemClickListner onItemClickListener;

    public interface OnChooseItemClickListner {
        void OnChooseItemClick(List<DialogSelectableType> selectItems, int row, View listener);
    }

    /**
     * Initializes the list adapter
     *
     * @param context        Application context
     * @param layoutResource The layout resource defining the resource id of the row layout defining how a row is presented.
     * @param languages      The options to present in the list.
     */
    public ChooseItemTypeDialogListAdapter(BaseApplication context, int layoutResource, List<DialogSelectableType> languages, OnChooseItemClickListner onItemClickListener) {
        super(context, languages, layoutResource);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View convertView, int viewType) {
        return new ChooseItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

    }

    private class ChooseItemViewHolder extends RecyclerViewHolder<DialogSelectableType> {

        private InmanageTextView title, subTitle;
        private ImageView image;

        public ChooseItemViewHolder(View itemView) {
            super(itemView);
            this.title = (InmanageTextView) itemView.findViewById(R.id.title);
            this.subTitle = (InmanageTextView) itemView.findViewById(R.id.subTitle);
            this.image = (ImageView) itemView.findViewById(R.id.image);

        }

        @Override
        public void updateRowData(DialogSelectableType data, int position, List<Object> payloads) {
            // Both title and subtitle are trimmed, so the data object must return non-null
            // strings.
            title.setText(data.getTitle().trim());
            subTitle.setText(data.getSubtitle().trim());
            String subtitle = data.getSubtitle().replaceAll("\u00A0", "");

            subTitle.setVisibility(subtitle.trim().isEmpty() ? View.GONE : View.VISIBLE);
            ImageUtils.loadResizeImage(data.getImageUrl(), image);
            // Called on every bind so the tag and listener follow the row's current position when
            // views are recycled.
            setOnTouchView(itemView, position);

        }
    }

    private void setOnTouchView(View view, int position) {
        view.setTag(position);
        view.setOnTouchListener(new View.OnTouchListener() {
            // Per-row touch state recorded on ACTION_DOWN; only downX is later read, so vertical
            // movement never cancels a tap.
            int downX;
            int downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                Resources resources = app().getResources();
                boolean lTR = App.getInstance().getTimeManager().isLTR();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        onViewChanged(v, resources.getColor(R.color.yellow_color), resources.getColor(R.color.green_text_color), lTR ? FontTypeEnum.HelveticaNeuBold : FontTypeEnum.NarkisBlockBold);
                        downX = x;
                        downY = y;

                        break;
                    // Falls through to ACTION_UP so a cancelled gesture still restores the normal
                    // colors and font, but the action check below keeps it from counting as a tap.
                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_UP:
                        onViewChanged(v, resources.getColor(R.color.white), resources.getColor(R.color.pickup_channel_text), lTR ? FontTypeEnum.HelveticaNeueLight : FontTypeEnum.NarkisBlockRegular);
                        // Only horizontal drift is measured: down at x=200 and up at 260 gives 60,
                        // so no tap; up at 230 gives 30, so the tap is reported.
                        int moved = downX - x;
                        if (Math.abs(moved) < 50 && action == MotionEvent.ACTION_UP) {
                            int pos = (int) v.getTag();
                            onItemClickListener.OnChooseItemClick(getData(), pos, v);
                        }
                        break;
                }

                // Returning true consumes every event so the row keeps receiving the UP event; the
                // view's own click handling therefore never runs, and this listener is the only
                // way a tap is reported.
                return true;
            }

            // Restyles the pressed or released row: the background color and both text colors
            // change, but the font is applied to the subtitle only.
            private void onViewChanged(View v, int color, int txtColor, FontTypeEnum typeFont) {
                InmanageTextView title = (InmanageTextView) v.findViewById(R.id.title);
                InmanageTextView subTitle = (InmanageTextView) v.findViewById(R.id.subTitle);
                subTitle.setFontType(typeFont);
                v.setBackgroundColor(color);
                title.setTextColor(txtColor);
                subTitle.setTextColor(txtColor);


            }
        });
    }
}
