/*
 * Builds the getContentPage server call: the companion's getParams turns the page id into a
 * parameter map, which the constructor hands to BaseServerRequest with fixed RequestOptions and
 * the caller's listener, and buildResponse turns the JSON reply into a GetContentPageResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetContentPageRequest(contentPageId: String, onServerRequestDoneListener: OnServerRequestDoneListener<GetContentPageRequest, GetContentPageResponse>) :
    BaseServerRequest(
        "getContentPage",
        getParams(contentPageId),
        RequestOptions(false, false, false),
        onServerRequestDoneListener
    ) {

    companion object {
        /**
         * Returns a new map holding only pageId, so "about" gives {pageId=about}. It is called
         * while the superclass constructor's arguments are evaluated, before the instance exists,
         * which is why it lives in the companion.
         */
        fun getParams(contentPageId: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["pageId"] = contentPageId
            return params
        }
    }

    override fun buildResponse(response: JSONObject): BaseServerRequestResponse {
        return GetContentPageResponse().createResponse(response)
    }
}
