/*
 * Writes the order id and rating into the caller's map under fixed keys and returns that same map.
 */
package il.co.calrivia.mcdonalds.server_request_data

class RateApplicationRequestData(private val orderId:String,private val rating:String) {
    fun getParams(params: HashMap<String, String>): HashMap<String, String> {
        params["orderId"] = orderId
        params["rating"] = rating

        return params
    }
}
