/*
 * Converts a new address input into request parameters. Each missing text field becomes an empty
 * string, so every key is always sent.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.NewAddressInput

class SetUserAddressRequestData(private val newAddressInput: NewAddressInput) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("address", newAddressInput.title ?: "")
            put("free_text_address_input", if (newAddressInput.isFreeTextInputTitle) "1" else "0")
            // With no latLng, the safe call yields null and toString turns it into the text "null"
            // for both lat and lng.
            put("lat", newAddressInput.latLng?.latitude.toString())
            put("lng", newAddressInput.latLng?.longitude.toString())
            put("google_place_id", newAddressInput.placeId ?: "")
            put("cityName", newAddressInput.city ?: "")
            put("street", newAddressInput.street ?: "")
            put("streetNum", newAddressInput.streetNum ?: "")
            // Only an explicit true gives "user_account"; false and null both send an empty
            // string.
            put(
                "from",
                if (newAddressInput.isFromUserAccount == true) "user_account" else ""
            )
        }
    }
}
