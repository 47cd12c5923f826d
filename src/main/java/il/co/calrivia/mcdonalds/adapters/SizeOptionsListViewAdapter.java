/*
 * Shows a product's size options in a recycler list, where one position is marked as selected.
 * Each row holder fills in the title, the price difference, the subtitle and the image. The
 * selected row gets the green text color and the selected image URL. The price line is built only
 * for options with an additional charge, with the label and text direction adjusted for RTL
 * layouts.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.SizeOption;
import il.co.calrivia.mcdonalds.image_fetcher.ImageUtils;
import il.co.calrivia.mcdonalds.utils.android.NumberUtils;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

public class SizeOptionsListViewAdapter extends BaseRecyclerAdapter<SizeOption> {

	private static final String IMAGE = "image";
	private static final String TITLE = "title";
	private static final String PRICE = "price";
	private static final String SUBTITLE = "subtitle";
	private App app;
	private Translators translate;
	/**
	 * Position of the highlighted row, compared with each bound position; it starts from the size
	 * constructor argument.
	 */
	private int selectedPostion;

	public SizeOptionsListViewAdapter(App app, List<SizeOption> items,
			int itemHolderResId, int size, Translators translate) {
		super(app, items, itemHolderResId);
		this.app = app;
		// The size argument is the initially selected position.
		this.setSelectedPostion(size);
		this.translate = translate;
	}

	public int getSelectedPostion() {
		return selectedPostion;
	}

	public void setSelectedPostion(int selectedPostion) {
		this.selectedPostion = selectedPostion;
	}
	
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View v, int viewType) {
        // Every view type gets the same holder, which looks up its child views once at creation.
        return new SizeOptionViewHolder(v);
	}

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

    }

    private class SizeOptionViewHolder extends RecyclerViewHolder<SizeOption> {
		private InmanageTextView title;
        private InmanageTextView priceView;
        private InmanageTextView subtitle;
        private ImageView image;

		public SizeOptionViewHolder(View v) {
            super(v);
			title = (InmanageTextView) v.findViewById(R.id.title);
            priceView = (InmanageTextView) v.findViewById(R.id.price);
            subtitle = (InmanageTextView) v.findViewById(R.id.subtitle);
			image = (ImageView) v.findViewById(R.id.image);
		}

        @Override
        public void updateRowData(SizeOption items, int position, List<Object> payloads) {
            // Stays empty when there is no additional charge, and the price view is then hidden.
            String price = "";
            boolean isLtr = app.getTimeManager().isLTR();

            if (items.hasAdditionalCharge()) {
                price = items.getPrice();
                String plus = translate.getPopupTranslate().getItemPickSizeExtra();
                // Prices that are not positive use the reduction label instead of the extra label.
                if (!NumberUtils.isPricePlus(price)) {
                    plus = translate.getPopupTranslate().getItemPickSizeReduction();
                }
                // right-to-left mark keeps the label order in RTL layouts
                plus = isLtr ? plus : ("\u200f" + plus);
                translate.getGeneralTranslate().getCurrencySymbol();
                // Builds the label, a space, then the price with its sign removed and trailing
                // decimal zeros dropped according to the session's rounding flag. In RTL the price
                // is also prefixed with the right-to-left mark.
                price = plus + " " + NumberUtils.deleteZeroAfterDecimalPoint(isLtr ? NumberUtils.removeSignFromPrice(price, app,
                    isLtr) : "\u200f" + NumberUtils.removeSignFromPrice(price, app),
                        app.getCurrentSessionData().getGeneralDeclarationResponse().isShouldRoundPrice());

            }

            // Selection is decided only by the stored position, so changing it takes effect on
            // rows bound afterwards.
            boolean isSelected = position == getSelectedPostion();
            int color = app.getResources().getColor(isSelected ? R.color.green_text_color : R.color.pickup_channel_text);

            title.setText(items.getTitle());
            title.setTextColor(color);
            // The title and subtitle are checked with isEmpty directly, so both must be non-null.
            title.setVisibility(items.getTitle().isEmpty() ? View.GONE : View.VISIBLE);

            priceView.setText(price);
            priceView.setTextColor(color);
            priceView.setVisibility(price.isEmpty() ? View.GONE : View.VISIBLE);

            subtitle.setText(items.getSubTitle());
            subtitle.setTextColor(color);
            subtitle.setVisibility(items.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);

            // The selected row loads the selected image URL, and other rows load the regular one.
            String imageUrl = isSelected ? items.getSelectedImageUrl() : items.getImageUrl();
            ImageUtils.loadResizeImage(imageUrl, image);
        }
    }


}
