/*
 * Shows the signed-in user's favorite items in a two-column grid, or a placeholder layout when
 * there are none. initAdapters builds the adapter from the current value of the user's
 * favoriteItems LiveData. initLiveData then keeps that adapter in step by pushing each new list
 * into it. Heart and plus taps are not handled here; they are passed to whatever OnActionListener
 * the host has set.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.FavoriteItemsAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.FavoriteItem
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class FavoriteItemsFragment : McBaseFragment() {

    override fun getContentResource() = R.layout.fragment_favorite_items
    /**
     * Set by the host to receive removal and add-to-order requests; while it is null, taps on
     * items do nothing.
     */
    var onActionListener: OnActionListener? = null

    private var tvTitle: InManageTextView? = null
    private var tvNoItems: InManageTextView? = null
    private var ivNoItems: ImageView? = null
    private var rlNoItems: RelativeLayout? = null
    private var rvFavoriteItems: RecyclerView? = null

    override fun initHeader() {
        getHeader()?.initialize(
            headerStyle = McHeader.HeaderStyle.STANDARD,
            iconActionType = McHeader.IconActionType.BACK
        )
    }

    override fun initViews(view: View?) {
        view ?: return
        rlNoItems = view.findViewById(R.id.rlNoItems)
        ivNoItems = view.findViewById(R.id.ivNoItems)
        tvNoItems = view.findViewById(R.id.tvNoItems)
        tvTitle = view.findViewById(R.id.tvTitle)
        rvFavoriteItems = view.findViewById(R.id.rvFavoriteItems)
    }

    override fun initListeners() = Unit

    override fun initTexts(translations: Translations?) {
        translations ?: return
        tvTitle?.text = translations.getTranslation("personal-area-favorite-products")
        tvNoItems?.text = translations.getTranslation("personal-area-favorite-products-disabled")
    }

    override fun initLiveData() {
        super.initLiveData()
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. If no
        // FavoriteItemsAdapter is attached yet, the data push is skipped but the placeholder
        // toggle still runs. Each update hands the adapter its own mutable copy of the list.
        app().userManager.user?.favoriteItems?.observe(this) { newFavoriteItems ->
            val adapter = rvFavoriteItems?.adapter as? FavoriteItemsAdapter
            adapter?.setNewData(newFavoriteItems.toMutableList())
            toggleNoItemView(newFavoriteItems.isEmpty())
        }
    }

    override fun initAdapters() {
        val user = app().userManager.user
        // Takes the list as it is at this moment, or an empty list when there is no user or no
        // value yet; later changes arrive only through the observer in initLiveData.
        val items = user?.favoriteItems?.value ?: arrayListOf()
        rvFavoriteItems?.layoutManager = GridLayoutManager(app(), 2)
        rvFavoriteItems?.adapter = FavoriteItemsAdapter(items as MutableList<FavoriteItem>).apply {
            onFavoriteItemClickListener = object :
                FavoriteItemsAdapter.OnFavoriteItemClickListener {
                override fun onHeartClicked(favoriteItem: FavoriteItem) {
                    onActionListener?.onRemoveFromFavorites(favoriteItem)
                }

                override fun onPlusClicked(favoriteItem: FavoriteItem) {
                    onActionListener?.onAddItemToCurrentOrder(favoriteItem)
                }
            }
        }
        toggleNoItemView(items.isEmpty())
    }


    interface OnActionListener {
        fun onRemoveFromFavorites(item: FavoriteItem)
        fun onAddItemToCurrentOrder(item: FavoriteItem)
    }


    /**
     * Exactly one of the placeholder and the grid is visible: true shows the placeholder and hides
     * the grid, and false does the reverse.
     */
    private fun toggleNoItemView(showNoItemsView: Boolean) {
        rlNoItems?.visibility = if (showNoItemsView) View.VISIBLE else View.GONE
        rvFavoriteItems?.visibility = if (showNoItemsView) View.GONE else View.VISIBLE
    }


}
