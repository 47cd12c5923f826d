/*
 * Flattens a SavedAddress into the string parameter map for updating a user's address, with one
 * camelCase key per address field.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.SavedAddress

class UpdateUserAddressRequestData(var savedAddress: SavedAddress) : ServerRequestData{
    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        // Only id and addressType go through toString(); the other fields are put in unchanged,
        // which means they must already be Strings because the map accepts only String values.
        requestParams["addressId"] = savedAddress.id.toString()
        requestParams["phone"] = savedAddress.phoneNumber
        requestParams["addressType"] = savedAddress.addressType.toString()
        requestParams["apartmentNum"] = savedAddress.apartmentNumber
        requestParams["enterNum"] = savedAddress.entranceNumber
        requestParams["floorNum"] = savedAddress.floorNumber
        requestParams["comments"] = savedAddress.comments
        requestParams["officeName"] = savedAddress.officeName

        return requestParams
    }
}
