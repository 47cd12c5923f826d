/*
 * Parses the user's compensations and attaches them to the logged-in user, when there is one. The
 * class is also Serializable.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Compensation
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class GetUserCompensationsResponse : BaseServerRequestResponse(), Serializable {

    var compensationList: List<Compensation> = ArrayList()

    override fun parseData(response: JSONObject) {

        compensationList = Parser.createList(Parser.jsonParse(response, "compensationArr", JSONArray()), Compensation()) as List<Compensation>

        val user = McApplication.app.userManager.user

        // Skipped when no user is loaded; the list still stays on this response.
        user?.compensationList = compensationList

    }

}
