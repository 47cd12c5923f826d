/*
 * Fetches a book's word bank through "getBookWordBank". It has the same shape as GetBookRequest
 * and differs only in the call name and in parsing the reply into a GetBookWordBankResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetBookWordBankResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetBookWordBankRequest(bookId: String, onServerRequestDoneListener: OnServerRequestDoneListener<*, *>) : BaseServerRequest("getBookWordBank", getParams(bookId), RequestOptions(false, false, true), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetBookWordBankResponse().createResponse(jsonObject)
    }

    companion object {
        private fun getParams(bookId: String): HashMap<String, String> {
            val params: HashMap<String, String> = HashMap<String, String>()
            // The only entry is the book id under book_id. It uses the same key as getBook and
            // favoriteBook.
            params.put("book_id", bookId)
            return params
        }
    }
}
