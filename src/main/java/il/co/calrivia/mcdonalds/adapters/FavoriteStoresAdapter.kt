/*
 * Lists favourite stores with name, address and distance. A known distance under 1,000,000 m is
 * shown as a whole number with a unit. Otherwise the number is replaced by a translated prompt and
 * the unit is hidden. Tapping the row or its arrow both report the store.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class FavoriteStoresAdapter(mItem: MutableList<Store>) :
  BaseRecyclerAdapter<Store>(mItem, R.layout.row_favorite_store) {
  var onFavoriteStoreClicked: OnFavoriteStoreClicked? = null

  override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out Store> {
    return FavoriteStoreViewHolder(view)
  }

  private inner class FavoriteStoreViewHolder(itemView: View) : RecyclerViewHolder<Store>(itemView){
    /**
     * Distances at or above this, in metres, count as unknown.
     */
    private val maxDistanceInMeters = 1000000

    private val tvDistance = itemView.findViewById<InManageTextView>(R.id.tvDistance)
    private val tvUnits = itemView.findViewById<InManageTextView>(R.id.tvUnits)
    private val tvStoreAddress = itemView.findViewById<InManageTextView>(R.id.tvStoreAddress)
    private val tvStoreName = itemView.findViewById<InManageTextView>(R.id.tvStoreName)
    private val ivArrow = itemView.findViewById<ImageView>(R.id.ivArrow)

    override fun updateRowData(item: Store, position: Int, payloads: List<Store>) {
      tvStoreName.text = item.name
      tvStoreAddress.text = item.address
      // -1f marks a store with no distance.
      val showDistance = item.distanceInMeters < maxDistanceInMeters && item.distanceInMeters != -1f
      tvUnits.visibility = if (showDistance) View.VISIBLE else View.GONE
      // The unit text is set even when the unit is hidden.
      tvUnits.text = getDistanceUnit(item.distanceInMeters)
      // Values above 1000 m are turned into kilometres and truncated rather than rounded: 2500
      // gives "2" and 2999 also gives "2", while 640 gives "640".
      var estimatedDistance =
        (if (item.distanceInMeters > 1000) item.distanceInMeters / 1000f else item.distanceInMeters).toInt().toString()
      if (!showDistance) {
        // A new Translations object is built on each bind that needs the prompt.
        val translations = Translations(app())
        estimatedDistance = translations.getTranslation("mobile_restaurants_chose")
      }
      tvDistance.text = estimatedDistance
      itemView.setOnClickListener { onFavoriteStoreClicked?.onStoreClicked(item) }
      ivArrow.setOnClickListener { onFavoriteStoreClicked?.onStoreClicked(item) }
    }
    /**
     * Returns kilometres for 1000 up to the limit, metres for anything under 1000, which includes
     * -1, and the not-known text at or above the limit.
     */
    private fun getDistanceUnit(distance: Float): String {
      if (distance > 999 && distance < maxDistanceInMeters) {
        return Translations(app()).getTranslation("mobile_branch_km")
      }
      return if (distance < maxDistanceInMeters) {
        Translations(app()).getTranslation("mobile_branch_meter")
      } else {
        Translations(app()).getTranslation("distance_not_know")
      }
    }


  }

  interface OnFavoriteStoreClicked {
    fun onStoreClicked(store: Store)
  }
}
