/*
 * Fetches address autocomplete suggestions for Israel from the Places SDK and hands them to a
 * listener on the UI thread. The companion loads a native library and initialises Places with the
 * key it returns when the companion is first used. The Places client and the session token are
 * created lazily and reused across calls. Each query runs in an IO coroutine, and the success
 * callback maps up to a configured number of predictions into AddressSearchResult objects before
 * delivering them through the current activity.
 */
package il.co.calrivia.mcdonalds.managers

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.AddressSearchResult
import il.co.calrivia.singleton_holders.SingletonHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GooglePlacesManager: McBaseManager() {

    companion object:
        SingletonHolder<GooglePlacesManager>(::GooglePlacesManager) {
        /**
         * The library must be loaded before google() is called, because that function is
         * implemented natively.
         */
        init {
            System.loadLibrary("mcdNdkMethods");
            Places.initializeWithNewPlacesApiEnabled(McApplication.app, google())
        }

        // Places API key, provided by the native library
        @JvmStatic
        external fun google(): String
    }

    private var placesClient: PlacesClient? = null
    /**
     * Created once and never replaced, so every query from this instance shares one session.
     */
    private var autocompleteSessionToken: AutocompleteSessionToken? = null

    interface OnAddressResultListener {
        fun onAddressResult(resultList: List<AddressSearchResult>): Unit
    }

    fun getAddresses(query: String?, latLng: LatLng?, onAddressResultListener: OnAddressResultListener) {
        CoroutineScope(Dispatchers.IO).launch {
            if (placesClient==null){
                placesClient = Places.createClient(app())
            }
            if (autocompleteSessionToken==null){
                autocompleteSessionToken = AutocompleteSessionToken.newInstance()
            }

            // Use the builder to create a FindAutocompletePredictionsRequest.
            val request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(autocompleteSessionToken)
                .setCountries("IL")
                .setQuery(query)
                .setOrigin(latLng)
                .build()
            // The try only covers exceptions thrown while starting the request. Failures after
            // that go to the failure listener.
            try {
                // The result listener is called only from the success callback.
                placesClient?.findAutocompletePredictions(request)?.addOnSuccessListener {
                    // Keeps the first N predictions, where N comes from the general declaration or
                    // defaults to 3. For example, with N = 5 and 8 predictions, 5 are returned.
                    // The primary text becomes the street, the secondary text becomes the
                    // formatted address, and city is left empty.
                    val resultList: List<AddressSearchResult> = it.autocompletePredictions.take(
                        app().generalDeclaration?.maxNumOfAutocompleteResults ?: 3).map { prediction ->
                            AddressSearchResult(
                                formattedSuggestionAddress = prediction.getSecondaryText(null).toString(),
                                street = prediction.getPrimaryText(null).toString(),
                                city = "",
                                distance = prediction.distanceMeters,
                                placeId = prediction.placeId,
                                placeTypes = prediction.types
                            )
                        }
                    // With no current activity, the results are not delivered.
                    app().currentActivity?.runOnUiThread {
                        onAddressResultListener.onAddressResult(resultList)
                    }
                }?.addOnFailureListener { exception: Exception? -> }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
