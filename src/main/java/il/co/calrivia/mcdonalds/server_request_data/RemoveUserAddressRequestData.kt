/*
 * Wraps a single address id as the "addressId" request parameter for removing a saved user
 * address.
 */
package il.co.calrivia.mcdonalds.server_request_data

class RemoveUserAddressRequestData(var addressId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("addressId", addressId)
        }
    }
}
