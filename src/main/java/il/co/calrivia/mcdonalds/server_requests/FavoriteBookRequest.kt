/*
 * Marks or unmarks a book as a favourite through "favoriteBook". The companion's getParams builds
 * a map from the book id and the mode, and the request is sent with flags false, false, true. The
 * listener is star-projected, so a listener of any request or response type is accepted.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.enums.FavoriteMode
import il.co.calrivia.mcdonalds.server_responses.FavoriteBookResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class FavoriteBookRequest(bookId: String, favoriteMode: FavoriteMode, onServerRequestDoneListener: OnServerRequestDoneListener<*, *>) : BaseServerRequest("favoriteBook", getParams(bookId, favoriteMode), RequestOptions(false, false, true), onServerRequestDoneListener) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return FavoriteBookResponse().createResponse(jsonObject)
    }

    companion object {
        private fun getParams(bookId: String, favoriteMode: FavoriteMode): HashMap<String, String> {
            // The map has exactly two entries: book_id and mode.
            val params: HashMap<String, String> = HashMap<String, String>()
            params.put("book_id", bookId)
            // The mode is sent as the text form of its value property, not as the enum name.
            params.put("mode", favoriteMode.value.toString())
            return params
        }
    }
}
