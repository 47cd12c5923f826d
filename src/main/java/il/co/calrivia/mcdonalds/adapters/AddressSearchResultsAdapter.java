/*
 * Shows address search results in a RecyclerView, one row per result with the street, the city and
 * an optional distance. The base adapter inflates the row layout and calls updateRowData for each
 * bound row. The unit labels come from the AddressTranslate passed in when the adapter is built.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.AddressSearchResult;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.AddressTranslate;

public class AddressSearchResultsAdapter extends BaseRecyclerAdapter<AddressSearchResult> {

    private AddressTranslate addressTranslate;

    public AddressSearchResultsAdapter(BaseApplication baseApplication, AddressTranslate addressTranslate, List<AddressSearchResult> mItems) {
        // The left-to-right or right-to-left row layout is chosen once, when the adapter is built.
        // It is passed as the only layout, so it sits at index 0, the view type the base class
        // uses by default.
        super(baseApplication, mItems, App.getInstance().getTimeManager().isLTR() ? R.layout.row_address_search_result_ltr : R.layout.row_address_search_result);
        this.addressTranslate = addressTranslate;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new SearchResultViewHolder(itemView);
    }

    /**
     * RecyclerView calls the base class's three-argument overload, which forwards to
     * updateRowData, so this form does no binding.
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

    }

    private class SearchResultViewHolder extends RecyclerViewHolder<AddressSearchResult> {

        private InmanageTextView tvStreet;
        private InmanageTextView tvCity;
        private InmanageTextView tvDistanceValue;
        private InmanageTextView tvDistanceUnit;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            tvStreet = itemView.findViewById(R.id.tvStreet);
            tvCity = itemView.findViewById(R.id.tvCity);
            tvDistanceValue = itemView.findViewById(R.id.tvDistanceValue);
            tvDistanceUnit = itemView.findViewById(R.id.tvDistanceUnit);
        }

        @Override
        public void updateRowData(AddressSearchResult item, int position, List<Object> payloads) {
            tvStreet.setText(item.getStreet() + item.getStreetNum());
            tvCity.setText(item.getCity());

            if (item.getDistance() != null) {
                // Distances above 1000 are shown in kilometres with two decimals, so 2350 gives
                // 2.35, while 1000 itself stays in metres. intValue drops any fraction before the
                // comparison and the division.
                if (item.getDistance().intValue() > 1000) {
                    double distanceValueInKM = item.getDistance().intValue() / 1000.0;
                    tvDistanceValue.setText(String.format("%.2f", distanceValueInKM));
                    tvDistanceUnit.setText(addressTranslate.getMobile_address_cell_km());
                } else {
                    tvDistanceValue.setText(item.getDistance().toString());
                    tvDistanceUnit.setText(addressTranslate.getMobile_address_cell_meter());
                }
                tvDistanceValue.setVisibility(View.VISIBLE);
                tvDistanceUnit.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space the distance takes, so rows line up
                // whether or not a result has a distance.
                tvDistanceValue.setVisibility(View.INVISIBLE);
                tvDistanceUnit.setVisibility(View.INVISIBLE);
            }
        }
    }
}
