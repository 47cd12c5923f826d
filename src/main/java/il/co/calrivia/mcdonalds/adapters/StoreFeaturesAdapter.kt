/*
 * Shows store features in a horizontal list. The base adapter sizes each cell from the number of
 * items that should be visible at once. Each bind checks whether the fragment showing in the
 * current activity is a StoresFragment. If it is, the cell reflects the feature's selection with
 * the on or off image and a chosen marker. Anywhere else it always uses the on image and shows a
 * smaller, wrapping title.
 */
package il.co.calrivia.mcdonalds.adapters

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.adapters.BaseRecyclerAdapterWithReSizedItems
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.fragments.StoresFragment
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class StoreFeaturesAdapter(
    actions: MutableList<StoreFeature>,
    numOfVisibleItems: Double
) : BaseRecyclerAdapterWithReSizedItems<StoreFeature>(
    McApplication.app as BaseApplication,
    actions,
    R.layout.cell_store_feature,
    AdapterParams(numOfVisibleItems, false, false, 18f, 10f)
) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<StoreFeature> {
        return FeaturesViewHolder(view)
    }

    override fun getItemCount(): Int {
        // mItems may be null, and then the list shows no cells.
        return mItems?.size ?: 0
    }

    inner class FeaturesViewHolder(itemView: View) : BaseRecyclerAdapter<StoreFeature>.RecyclerViewHolder<StoreFeature>(itemView) {

        private var ivFeature: ImageView = itemView.findViewById(R.id.ivFeature)
        private var ivFeatureChosen: ImageView = itemView.findViewById(R.id.ivFeatureChosen)
        private var tvFeatureTitle: InManageTextView = itemView.findViewById(R.id.tvFeatureTitle)
        private var featureToggleLayout: RelativeLayout = itemView.findViewById(R.id.featureToggleLayout)

        override fun updateRowData(item: StoreFeature, position: Int, payloads: List<StoreFeature>) {

            tvFeatureTitle.text = item.title

            // The check runs on every bind, so the same adapter can render differently depending
            // on which fragment is showing when a row is bound.
            if(app().currentActivity?.fragmentShowing is StoresFragment) {
                if (item.isSelected) {
                    ivFeatureChosen.visibility = View.VISIBLE
                    ImageUtils.loadImage(item.imageOn,ivFeature)
                }else {
                    // Both branches set the chosen marker's visibility because holders are
                    // recycled. Without the GONE here, a reused cell could keep the marker from a
                    // selected feature.
                    ImageUtils.loadImage(item.imageOff,ivFeature)
                    ivFeatureChosen.visibility = View.GONE
                }
                featureToggleLayout.setBackgroundResource(if (item.isSelected) R.color.transparent else android.R.color.transparent)
            }else{
                // Outside the stores screen the feature is shown as a two-line, non-selectable label
                ImageUtils.loadImage(item.imageOn,ivFeature)
                // The size is in density-independent units. Turning off single-line and fixing two
                // lines lets longer titles wrap instead of being cut.
                tvFeatureTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                tvFeatureTitle.isSingleLine = false
                tvFeatureTitle.setLines(2)
            }

        }

    }
}
