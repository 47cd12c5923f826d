package il.co.calrivia.mcdonalds.fragments

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.PlaceTypes
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import il.co.calrivia.mcdonalds.data.AddressSearchResult
import il.co.calrivia.mcdonalds.server_request_data.GetStoresByAddressRequestData

/**
 * Builds the delivery address from the fetched place. A street without a number, or one whose
 * place types are neither a street address nor a premise, is pinned on the map first; any other
 * address goes straight to the lookup of the stores that deliver there.
 */
class PlaceFetchListener(
    private val fragment: DeliveriesFragment,
    private val clickedAddress: AddressSearchResult
) : OnSuccessListener<FetchPlaceResponse> {

    override fun onSuccess(fetchPlaceResponse: FetchPlaceResponse?) {
        // A null response changes nothing: no address is built, the flag keeps its value and no
        // request is sent.
        if (fetchPlaceResponse == null) {
            return
        }
        fragment.buildNewAddressFromSearchResult(clickedAddress, fetchPlaceResponse)
        // A street with a digit counts as accurate when it has no place types at all. A null or
        // digit-free street is always inaccurate, e.g. "Main St" goes to the map.
        fragment.inaccurateAddressSelected =
            if (clickedAddress.street?.matches(".*\\d.*".toRegex()) == true) {
                !clickedAddress.placeTypes.isNullOrEmpty() && !(clickedAddress.placeTypes?.contains(
                    PlaceTypes.STREET_ADDRESS
                ) == true
                        || clickedAddress.placeTypes?.contains(PlaceTypes.PREMISE) == true)
            } else
                true
        if (fragment.inaccurateAddressSelected) {
            fragment.chooseAddressFromMap(fragment.selectedAddress?.latLng)
        } else {
            fragment.isBtnEnabled = false
            fragment.sendGetStoresByAddressRequest(GetStoresByAddressRequestData(fragment.selectedAddress!!))
            fragment.scrollViewTreatment(1000, fragment.tvWhichRestaurant)
        }
    }
}
