/*
 * Sends the "clearSession" call with no parameters and parses the reply as an
 * EmptyRequestResponse.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class ClearSessionServerRequest(onServerRequestDone: OnServerRequestDoneListener<ClearSessionServerRequest,EmptyRequestResponse>) :
        BaseServerRequest("clearSession", RequestOptions(false, true), onServerRequestDone) {

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return EmptyRequestResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<EmptyRequestResponse>() {}.type
    }
}
