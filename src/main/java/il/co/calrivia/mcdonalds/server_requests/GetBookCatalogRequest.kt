/*
 * Fetches the book catalogue through "getBookCatalog". It sends no parameters and parses the reply
 * into a GetBookCatalogResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetBookCatalogResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * This uses the BaseServerRequest constructor that takes no parameter map, and a RequestOptions
 * with four flags: true, false, true, false.
 */
class GetBookCatalogRequest(onServerRequestDoneListener: OnServerRequestDoneListener<GetBookCatalogRequest, GetBookCatalogResponse>) : BaseServerRequest("getBookCatalog", RequestOptions(true, false, true, false), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetBookCatalogResponse().createResponse(jsonObject)
    }
}
