/*
 * Shows packing types as rows with a title, a subtitle, an image and a border, all styled from
 * each item's own isSelected flag. Tapping a row sends its bound item to onOrderTypeClickListener.
 * The adapter does not change isSelected itself, so the caller updates the items and rebinds to
 * restyle the rows.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class DineInOptionsAdapter : BaseRecyclerAdapter<PackingType> {
    constructor(mItems: List<PackingType>) : super(mItems, R.layout.row_dine_in_option)



    /**
     * While this is null, taps on rows do nothing.
     */
    var onOrderTypeClickListener: OnPackingTypeClickListener? = null

    interface OnPackingTypeClickListener {
        fun onPackingTypeSelected(packingType: PackingType)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out PackingType> {
        return DineInOptionViewHolder(view)
    }


    private inner class DineInOptionViewHolder(view: View) : RecyclerViewHolder<PackingType>(view) {
        var ivOption: ImageView
        var tvTitle: InManageTextView
        var tvSubTitle: InManageTextView
        var rlContainer: RelativeLayout

        init {
            ivOption = view.findViewById(R.id.ivOption)
            tvTitle = view.findViewById(R.id.tvTitle)
            tvSubTitle = view.findViewById(R.id.tvSubTitle)
            rlContainer = view.findViewById(R.id.rlContainer)
            // The click handler is set once per holder but reads item at tap time, so a reused
            // holder reports the item it currently shows, and nothing is sent while item is null.
            view.setOnClickListener {
                item?.let { onOrderTypeClickListener?.onPackingTypeSelected(it) }
            }

        }

        override fun updateRowData(item: PackingType, position: Int, payloads: List<PackingType>) {
            tvTitle.text = item.title
            tvSubTitle.text = item.subtitle
            // A selected item uses imageUrl with a green border, and an unselected one uses
            // imageUrlOff with a grey border.
            if (item.isSelected) {
                // An image-load error is only printed, and the border below is still applied.
                try {
                    ImageUtils.loadImage(item.imageUrl, ivOption)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                rlContainer.setBackgroundDrawable(app().resources.getDrawable(R.drawable.background_greenborder_rounded))
            } else {
                try {
                    ImageUtils.loadImage(item.imageUrlOff, ivOption)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                rlContainer.setBackgroundDrawable(app().resources.getDrawable(R.drawable.background_greyborder_rounded))
            }
        }
    }



}
