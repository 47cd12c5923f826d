/*
 * Wraps the whole reply to a user information edit in a UsedInfo object.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.UsedInfo
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

open class EditUserInformationResponse : BaseServerRequestResponse() {

    var usedInfo: UsedInfo? = null
        /**
         * The private setter means only parseData assigns this.
         */
        private set

    override fun parseData(response: JSONObject?) {
        usedInfo = UsedInfo().createResponse(response) as UsedInfo
    }

}
