/*
 * Sends the "verifyCart" request with no parameter map and parses replies as VerifyCartResponse.
 * It narrows which server error ids produce a displayed error or message, and sends every other id
 * to the base rules.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class VerifyCartRequest(onServerRequestDoneListener: OnServerRequestDoneListener<VerifyCartRequest, VerifyCartResponse>) :
    BaseServerRequest("verifyCart", RequestOptions(true, true, false, false, false),
        onServerRequestDoneListener)
{
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
    {
        return VerifyCartResponse().createResponse(jsonObject)
    }

    /**
     * Error ids 2007, 6003 and 6004 return false here. Any other id, such as 5000, uses the base
     * decision.
     */
    override fun shouldShowErrorMessage(errorId: Int): Boolean
    {
        return when(errorId)
        {
            2007,
            6003,
            6004 -> false
            else -> super.shouldShowErrorMessage(errorId)
        }
    }

    /**
     * Only 6003 and 6004 are silenced here. 2007 falls through to the base rule, so it may still
     * show a message.
     */
    override fun shouldShowMessage(errorId: Int): Boolean
    {
        return when(errorId)
        {
            6003,
            6004 -> false
            else -> super.shouldShowMessage(errorId)
        }
    }
}
