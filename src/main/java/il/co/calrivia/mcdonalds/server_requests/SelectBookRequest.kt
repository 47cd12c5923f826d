/*
 * Sends a "selectBook" call from a bare book id, with no request-data object in between. The only
 * parameter map it sends holds that id under the key "book_id". The listener is typed with star
 * projections, so a listener of any request and response type is accepted.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.SelectBookResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class SelectBookRequest(
    bookId: String,
    onServerRequestDoneListener: OnServerRequestDoneListener<*, *>
) : BaseServerRequest(
    "selectBook",
    getParams(bookId),
    RequestOptions(false, false, true),
    onServerRequestDoneListener
) {

    companion object {
        /**
         * This lives in the companion because it runs inside the superclass constructor's
         * arguments, before any instance member can be used. For example, "42" gives {"book_id" to
         * "42"}.
         */
        private fun getParams(bookId: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["book_id"] = bookId
            return params
        }
    }

    /**
     * Parses the reply into a new SelectBookResponse.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return SelectBookResponse().createResponse(jsonObject)
    }

}
