/*
 * Shows MealCard images in a RecyclerView using view_meal_card, with a stripe marking the selected
 * card. Each holder sizes its image once to the caller's cell width and a 65dp height, then
 * updateRowData loads the image and toggles the stripe.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.MealCard;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.util.List;

public class MealCardsAdapter extends BaseRecyclerAdapter<MealCard> {

    /**
     * Image width in pixels, applied to each holder when it is created.
     */
    private int cellWidth;

    public MealCardsAdapter(BaseApplication app, List<MealCard> mItems, int cellWidth) {
        super(app, mItems, R.layout.view_meal_card);
        this.cellWidth = cellWidth;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, final int position) {
        //not used
    }

    private class CategoryViewHolder extends RecyclerViewHolder<MealCard> {

        private View vIsChoseStripe;
        private ImageView ivMealCard;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            vIsChoseStripe = itemView.findViewById(R.id.vIsChoseStripe);
            ivMealCard = (ImageView) itemView.findViewById(R.id.ivMealCard);
            // New RelativeLayout params replace those from inflation, so the image's parent is
            // expected to be a RelativeLayout, and rules or margins declared in the layout no
            // longer apply.
            ivMealCard.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth,
                    ScreenUtils.convertDpToPixel(app(), 65)));
        }


        @Override
        public void updateRowData(MealCard item, int position, List<Object> payloads) {

            ImageUtils.loadImage(item.getImage(), ivMealCard);

            // INVISIBLE rather than GONE keeps the stripe's space, so selected and unselected
            // cards line up.
            vIsChoseStripe.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
