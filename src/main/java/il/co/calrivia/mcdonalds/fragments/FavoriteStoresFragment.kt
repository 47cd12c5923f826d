/*
 * Lists the stores in favStoresList vertically with a divider decoration, and hands a tapped store
 * to the stores manager to open its details. The list is read only once, in initAdapters, so
 * favStoresList must be assigned before that runs; reassigning it later does not reach the
 * adapter. The view fields are lateinit and are bound in initViews. That method must have run with
 * a non-null view before initTexts or initAdapters touch them, or access throws.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.FavoriteStoresAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class FavoriteStoresFragment : McBaseFragment() {

    override fun getContentResource() = R.layout.fragment_favorite_stores

    private lateinit var adapterFavStores: FavoriteStoresAdapter
    private lateinit var tvTitle: InManageTextView
    private lateinit var tvNoItems: InManageTextView
    private lateinit var ivNoItems: ImageView
    private lateinit var rlNoItems: RelativeLayout

    private lateinit var rvFavoriteStores: RecyclerView
    /**
     * Holds store ids for the caller; nothing in this class reads it.
     */
    var favStoresListIds: List<String> = arrayListOf()
    var favStoresList: List<Store> = arrayListOf()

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
        rvFavoriteStores = view.findViewById(R.id.rvFavoriteStores)
    }

    override fun initListeners() = Unit

    override fun initTexts(translations: Translations?) {
        translations ?: return
        tvTitle.text = translations.getTranslation("personal-area-favorite-restaurants-title")
        tvNoItems.text = translations.getTranslation("personal-area-favorite-restaurants-disabled")
    }

    override fun initAdapters() {
        adapterFavStores = FavoriteStoresAdapter(favStoresList as MutableList<Store>)
        adapterFavStores.onFavoriteStoreClicked = object: FavoriteStoresAdapter.OnFavoriteStoreClicked{
            // Navigation is delegated to the stores manager; this fragment keeps no state about
            // the tapped store.
            override fun onStoreClicked(store: Store) {
                app().storesManager.attemptLaunchStoreDetailsFragment(store)
            }
        }
        rvFavoriteStores.adapter = adapterFavStores
        rvFavoriteStores.layoutManager = LinearLayoutManager(app())
        rvFavoriteStores.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
    }

}
