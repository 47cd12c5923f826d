/*
 * Binds a RecyclerView list of McDonaldsMoneyItem rows, each showing a title, subtitle, amount, an
 * optional colored note and a coin image. The layout id comes from the caller, and all row content
 * is set in MoneyViewHolder.updateRowData rather than in onBindViewHolder.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyItem;

import java.util.List;

public class McDonaldsMoneyAdapter extends BaseRecyclerAdapter<McDonaldsMoneyItem> {


    /**
     * Alpha given to rows marked transparent; 1.0 is fully opaque.
     */
    private static final float ALFA = 0.4f;

    public McDonaldsMoneyAdapter(BaseApplication app, int layoutResourceId, List<McDonaldsMoneyItem> mItems) {
        super(app, mItems, layoutResourceId);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View view, int viewType) {
        return new MoneyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder monthViewHolder, final int position) {
        //not used
    }

    private class MoneyViewHolder extends RecyclerViewHolder<McDonaldsMoneyItem> {

        private InmanageTextView tvTitle;
        private InmanageTextView tvSubTitle;
        private InmanageTextView tvCoinTitle;
        private InmanageTextView tvNote;
        private ImageView ivCoinImage;

        /**
         * Looks up the five views once per holder, so rebinding needs no further findViewById
         * calls.
         */
        public MoneyViewHolder(View itemView) {
            super(itemView);
            tvTitle = (InmanageTextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (InmanageTextView) itemView.findViewById(R.id.tvSubTitle);
            tvCoinTitle = (InmanageTextView) itemView.findViewById(R.id.tvCoinTitle);
            tvNote = (InmanageTextView) itemView.findViewById(R.id.tvNote);
            ivCoinImage = (ImageView) itemView.findViewById(R.id.ivCoinImage);

        }


        @Override
        public void updateRowData(McDonaldsMoneyItem item, int position, List<Object> payloads) {

            tvTitle.setText(item.getTitle());
            tvSubTitle.setText(item.getSubTitle());

                tvCoinTitle.setText(item.getAmount());

            // An empty note text hides the note with GONE, removing its space; visibility, color
            // and text are set on each bind so a recycled row drops an earlier note.
            tvNote.setVisibility(item.getItemNote().getText().isEmpty() ?  View.GONE  : View.VISIBLE);
            tvNote.setTextColor(item.getItemNote().getColorInt());
            tvNote.setText(item.getItemNote().getText());

            // Transparent items dim title, subtitle, amount and coin image to 0.4; the note's
            // alpha is never changed here.
            tvTitle.setAlpha(item.isTransparent()? ALFA : 1.0f);
            tvSubTitle.setAlpha(item.isTransparent()? ALFA : 1.0f);
            tvCoinTitle.setAlpha(item.isTransparent()? ALFA : 1.0f);
            ivCoinImage.setAlpha(item.isTransparent()? ALFA : 1.0f);
        }
    }
}
