/*
 * Fills its parameter map once, in whichever constructor runs: either just a saved address id, or
 * the fields of a new address input. getParams hands back that same map on every call.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.NewAddressInput

class GetStoresByAddressRequestData : ServerRequestData {

    private val params :HashMap<String, String>

    constructor(addressId : String) : super() {
        params = HashMap<String, String>()

        params["addressId"] = addressId
    }

    constructor(newAddressInput: NewAddressInput) : super() {
        params = HashMap<String, String>()

        params["address"] = newAddressInput.title ?: ""
        params["free_text_address_input"] = if (newAddressInput.isFreeTextInputTitle) { "1" } else { "0" }
        // If latLng is null, the safe call gives null, and toString turns it into the text null.
        params["lat"] = newAddressInput.latLng?.latitude.toString()
        params["lng"] = newAddressInput.latLng?.longitude.toString()
        params["google_place_id"] = newAddressInput.placeId ?: ""
        params["cityName"] = newAddressInput.city ?: ""
        params["street"] = newAddressInput.street ?: ""
        params["streetNum"] = newAddressInput.streetNum ?: ""

    }

    override fun getParams() = params
}
