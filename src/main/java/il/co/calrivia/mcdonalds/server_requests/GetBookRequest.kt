/*
 * Fetches a single book by id through "getBook" and parses the reply into a GetBookResponse. The
 * request is sent with flags false, false, true and accepts a listener of any type.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetBookResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetBookRequest(bookId: String, onServerRequestDoneListener: OnServerRequestDoneListener<*, *>) : BaseServerRequest("getBook", getParams(bookId), RequestOptions(false, false, true), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetBookResponse().createResponse(jsonObject)
    }

    companion object {
        private fun getParams(bookId: String): HashMap<String, String> {
            val params: HashMap<String, String> = HashMap<String, String>()
            // book_id is the only parameter, and it is passed unchanged, even when empty.
            params.put("book_id", bookId)
            return params
        }
    }
}
