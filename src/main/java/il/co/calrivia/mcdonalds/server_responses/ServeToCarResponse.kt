/*
 * Response with an empty parseData: the JSON body is ignored and the class declares no fields.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class ServeToCarResponse : BaseServerRequestResponse() {

    override fun parseData(responseJson: JSONObject) {

    }
}
