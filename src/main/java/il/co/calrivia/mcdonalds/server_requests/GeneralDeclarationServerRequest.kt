/*
 * Narrows the shared GeneralDeclarationServerRequest so that its reply is parsed into this
 * package's GeneralDeclarationResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * The superclass has the same simple name, so it is written fully qualified. Everything except
 * buildResponse is inherited from that class.
 */
class GeneralDeclarationServerRequest(onServerRequestDone: OnServerRequestDoneListener<GeneralDeclarationServerRequest, GeneralDeclarationResponse>) : il.co.calrivia.server_requests.GeneralDeclarationServerRequest(onServerRequestDone) {
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return GeneralDeclarationResponse().createResponse(jsonObject)
    }
}
