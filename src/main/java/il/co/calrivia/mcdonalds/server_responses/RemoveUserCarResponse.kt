/*
 * Rebuilds the car list from carsArr, passing an empty object as the default and casting the
 * result to List<Car>; carList is unset until parseData.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class RemoveUserCarResponse : BaseServerRequestResponse() {

    lateinit var carList: List<Car>

    override fun parseData(responseJson: JSONObject) {
        carList = Parser.createList(Parser.jsonParse(responseJson, "carsArr", JSONObject()), Car()) as List<Car>
    }
}
