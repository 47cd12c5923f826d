/*
 * Wraps a single car id as the "carId" request parameter for removing a saved car.
 */
package il.co.calrivia.mcdonalds.server_request_data

class RemoveUserCarRequestData(var carId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("carId", carId)
        }
    }
}
