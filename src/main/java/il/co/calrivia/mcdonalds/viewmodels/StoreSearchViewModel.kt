/*
 * Keeps a store list filtered by search text and selected feature chips, and publishes both the
 * results and the chip states through LiveData. Selection is held as a favorite flag, an open flag
 * that starts on, and a bitmask of the other feature codes. Each change reruns filterStores on an
 * IO coroutine, and a generation counter lets only the newest run publish its result. At
 * construction the view model filters once, builds the chips, and registers itself to refilter
 * when the stores manager reports new stores.
 */
package il.co.calrivia.mcdonalds.viewmodels

import androidx.lifecycle.MutableLiveData

import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.StoreFeature
import il.co.calrivia.mcdonalds.managers.StoresManager
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class StoreSearchViewModel : McViewModel() {
    val filteredStoresLiveData = MutableLiveData<List<Store>>()
    val storeFeaturesLiveData = MutableLiveData<List<StoreFeature>>()

    var searchText: String = ""

    /**
     * Plain feature codes are used as bit flags. A store passes when its featuresBitwise holds
     * every set bit, so a mask of 0b0101 matches a store with 0b0111 but not one with 0b0100.
     */
    private var selectedStoreFeaturesBitwise: Int = 0

    private var isFavoriteFeatureSelected: Boolean = false

    private var isOpenFeatureSelected: Boolean = true // Open is selected by default

    /**
     * Stale results are dropped if a newer filter run started before they reached the main thread.
     */
    private val filterGeneration = AtomicInteger(0)

    init {
        filterStores()
        refreshStoreFeatures()
        // This assigns a single callback field, so it replaces any callback already set on the
        // stores manager.
        app().storesManager.storesUpdateCallback = object : StoresManager.StoresUpdateCallback {
            override fun onStoresUpdated(stores: List<il.co.calrivia.mcdonalds.data.Store>) {
                filterStores()
            }
        }
    }

    fun updateSearchText(text: String) {
        searchText = text
        filterStores()
    }

    //Handles the change of feature
    fun toggleStoreFeatureSelection(storeFeature: StoreFeature) {
        // The toggle runs in a new IO scope that is not tied to the view model's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // -100 is the favorite feature code, -101 the open feature code
            if (storeFeature.featureCode == StoreFeature.FAVORITE_FEATURE_CODE) {
                isFavoriteFeatureSelected = !isFavoriteFeatureSelected
            } else if (storeFeature.featureCode == StoreFeature.OPEN_FEATURE_CODE) {
                isOpenFeatureSelected = !isOpenFeatureSelected
            } else if (selectedStoreFeaturesBitwise and storeFeature.featureCode == storeFeature.featureCode) {
                selectedStoreFeaturesBitwise =
                    selectedStoreFeaturesBitwise and storeFeature.featureCode.inv()
            } else {
                // Otherwise the code is added, so a mask of 4 with code 2 becomes 6.
                selectedStoreFeaturesBitwise += storeFeature.featureCode
            }
            refreshStoreFeatures()
            filterStores()
        }
    }

    // Rebuild the store features that are shown on the screen
    private fun refreshStoreFeatures() {
        // If no declaration or feature list is loaded, nothing happens. Otherwise isSelected is
        // changed in place on the shared feature objects, and that same list is published.
        app().generalDeclaration?.storeFeatures?.let { storeFeatures ->
            storeFeatures.forEach { feature ->

                feature.isSelected = when (feature.featureCode) {
                    StoreFeature.FAVORITE_FEATURE_CODE -> {
                        isFavoriteFeatureSelected
                    }
                    StoreFeature.OPEN_FEATURE_CODE -> {
                        isOpenFeatureSelected
                    }
                    else -> {
                        (selectedStoreFeaturesBitwise and feature.featureCode) == feature.featureCode
                    }
                }

            }
            //Updates the UI
            CoroutineScope(Dispatchers.Main).launch {
                storeFeaturesLiveData.value = storeFeatures
            }
        }
    }

    // Filters the stores with the selected features
    private fun filterStores() {
        // The generation is taken before the coroutine launches, so call order decides which
        // result wins, not thread timing.
        val generation = filterGeneration.incrementAndGet()
        CoroutineScope(Dispatchers.IO + app().storesManager.coroutineExceptionHandler).launch {
            val stores = app().storesManager.stores
            val filteredStores = stores.filter { store ->
                val isMatch = checkStoreForSelectedFeatures(store)
                // Empty search text lets every store that passes the feature check through.
                isMatch && (searchText.isEmpty() || store.containsText(searchText))
            }

            CoroutineScope(Dispatchers.Main)
                .launch {
                    if (generation == filterGeneration.get()) {
                        filteredStoresLiveData.value = filteredStores
                    }
                }
        }
    }

    //Check if the store contains the selected features
    private fun checkStoreForSelectedFeatures(store: Store): Boolean {
        // Closed stores are rejected first, using the offset-adjusted current time.
        if (isOpenFeatureSelected && !store.isOpenFilterWithOffsets(
                app().timeManager.currentTimeWithOffsetInMs
            )
        ) {
            return false
        }
        // With favorites on, the bitmask is ignored and only membership in the favorite store ids
        // counts.
        if (isFavoriteFeatureSelected) {
            return app().storesManager.favoriteStoresId.contains(store.storeIndex)
        } else {
            // An empty mask of 0 lets every store pass this check.
            return (store.featuresBitwise and selectedStoreFeaturesBitwise) == selectedStoreFeaturesBitwise
        }
    }

    //clean features selections
    fun removeFeaturesSelection() {
        app().generalDeclaration?.storeFeatures?.let {
            it.forEach {
                it.isSelected = false
                // The listed codes' bits are cleared, open is reset to on and favorite to off.
                // With an empty or missing list, none of these are reset.
                selectedStoreFeaturesBitwise = selectedStoreFeaturesBitwise and it.featureCode.inv()
                isOpenFeatureSelected = true
                isFavoriteFeatureSelected = false
            }
        }
        filterStores()
        refreshStoreFeatures()
    }

}
