/*
 * Sends a text message to the server's "errorReport" endpoint under the "content" key and parses
 * the reply as an EmptyRequestResponse.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class ReportExceptionServerRequest(message: String, serverRequestDoneListener: OnServerRequestDoneListener<ReportExceptionServerRequest,EmptyRequestResponse>) :
        BaseServerRequest("errorReport", getParam(message), RequestOptions(), serverRequestDoneListener) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return EmptyRequestResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<EmptyRequestResponse>() {}.type
    }

    companion object {
        private fun getParam(message: String): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["content"] = message
            return params
        }
    }
}
