/*
 * Builds the options menu rows from OptionMenuItem objects in two layouts, one with an image and
 * one without. Each item's getType value is used directly as the view type, and onCreateViewHolder
 * turns that number into an OptionsMenuTypeEnum by ordinal to choose the holder. The two holders
 * only keep view references. Their bind calls go to the adapter's shared helpers, which set the
 * title, the image and the row colours.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.OptionMenuItem;
import il.co.calrivia.mcdonalds.data.OptionsMenuType;

import java.util.ArrayList;
import java.util.List;

public class OptionsMenuListAdapter extends BaseRecyclerAdapter<OptionMenuItem> {

    private static final int TYPE_ITEM_WITH_IMAGE = 0;
    private static final int TYPE_ITEM_NO_IMAGE = 1;
    /**
     * Counts the two view type constants above.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ITEM_NO_IMAGE + 1;

    /**
     * The same list the base adapter receives, kept here so a holder can look at the type of the
     * next item.
     */
    private ArrayList<OptionMenuItem> menuItems;
    private LayoutInflater layoutInflater;
    private BaseApplication context;

    public OptionsMenuListAdapter(BaseApplication context, int noImageLabelLayout, int imageLabelLayout,
                                  ArrayList<OptionMenuItem> optionsMenuItems) {
        super(context, optionsMenuItems, noImageLabelLayout, imageLabelLayout);
        menuItems = optionsMenuItems;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {
        // viewType is the item's getType value; it must be a valid ordinal of OptionsMenuTypeEnum,
        // or this lookup throws.
        OptionsMenuType.OptionsMenuTypeEnum omte = OptionsMenuType.OptionsMenuTypeEnum.values()[viewType];

        switch (omte) {
            case TYPE_ITEM_WITH_IMAGE:
                return new OptionMenuImageViewHolder(view);
            case TYPE_ITEM_NO_IMAGE:
                return new OptionMenuNoImageViewHolder(view);
        }
        // Any other enum value leaves the adapter with a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        return menuItems.get(position).getType();
    }

    private void getItemWithNoImageView(OptionMenuItem oMenu, InmanageTextView text, RelativeLayout rootLayout) {
        text.setText(oMenu.getTitle());
        // Rows without an image get the grey default background, set again on every bind.
        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.Gray_McDonalds_Default_Background));
        text.setTextColor(Color.BLACK);
    }

    private void getItemWithImageView(OptionMenuItem oMenu, InmanageTextView text, ImageView image, RelativeLayout rootLayout, boolean isFirst) {
        text.setText(oMenu.getTitle());
        image.setImageResource(oMenu.getImageResourceId());
        // Image rows get a white background, against the grey of the rows without an image.
        rootLayout.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
    }

    private class OptionMenuImageViewHolder extends RecyclerViewHolder<OptionMenuItem> {

        private InmanageTextView text;
        private ImageView image;
        private View seperator;
        private RelativeLayout rootLayout;

        public OptionMenuImageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            image = itemView.findViewById(R.id.image);
            seperator = itemView.findViewById(R.id.seperator);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }

        @Override
        public void updateRowData(OptionMenuItem item, int position, List<Object> payloads) {
            getItemWithImageView(item, text, image, rootLayout, position == 0);
            // The separator is updated only when at least two items follow this row; with 5 items,
            // 4 > position + 1 holds for positions 0 to 2 only. It is hidden when the next item is
            // a row without an image.
            if(menuItems.size()-1 > position + 1) {
                seperator.setVisibility(menuItems.get(position + 1).getType() == TYPE_ITEM_NO_IMAGE ? View.GONE : View.VISIBLE);
            }
        }
    }

    private class OptionMenuNoImageViewHolder extends RecyclerViewHolder<OptionMenuItem> {

        private InmanageTextView text;
        private RelativeLayout rootLayout;

        public OptionMenuNoImageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }

        @Override
        public void updateRowData(OptionMenuItem item, int position, List<Object> payloads) {
            // No image or separator here, only the title and the grey background.
            getItemWithNoImageView(item, text, rootLayout);
        }

    }
}
