/*
 * Fetches one content page by id through "getContentPage", with the progress dialog and messages
 * shown, and parses the reply into GetContentResponse.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.GetContentResponse
import java.lang.reflect.Type
import org.json.JSONObject

class GetContentServerRequest(pageId: String, onServerRequestDone: OnServerRequestDoneListener<GetContentServerRequest,GetContentResponse>) :
        BaseServerRequest("getContentPage", getParams(pageId), RequestOptions(true, true), onServerRequestDone) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GetContentResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<GetContentResponse>() {}.type
    }

    companion object {
        private fun getParams(pageId: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            // The id is sent exactly as given under "pageId"; an empty id is not rejected here.
            params["pageId"] = pageId
            return params
        }
    }
}
