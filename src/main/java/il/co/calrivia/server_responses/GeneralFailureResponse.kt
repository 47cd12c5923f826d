/*
 * Builds a generic failure result that carries no server data, and parseData ignores its input.
 */
package il.co.calrivia.server_responses

import org.json.JSONObject

class GeneralFailureResponse : BaseServerRequestResponse() {

    override fun parseData(response: JSONObject) {
    }

    fun createGeneralFailureRequest(): ServerRequestFailureResponse {
        val response = ServerRequestFailureResponse()
        // Each call returns a new object with errorId -1 and empty content, so a caller may change
        // it freely.
        response.errorId = -1
        response.content = ""
        return response
    }

    companion object {
        private const val serialVersionUID: Long = 6320634777330514426L
    }
}
