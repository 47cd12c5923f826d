/*
 * Empties the cart through "emptyCart" using the map from EmptyCartRequestData and RequestOptions
 * flags true, false, false. buildResponse parses the reply into an EmptyCartResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_request_data.EmptyCartRequestData
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class EmptyCartRequest(emptyCartRequestData: EmptyCartRequestData, onServerRequestDoneListener: OnServerRequestDoneListener<EmptyCartRequest, EmptyCartResponse>) : BaseServerRequest("emptyCart", emptyCartRequestData.getParams(), RequestOptions(true, false, false), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        // A new EmptyCartResponse parses each reply.
        return EmptyCartResponse().createResponse(jsonObject)
    }
}
