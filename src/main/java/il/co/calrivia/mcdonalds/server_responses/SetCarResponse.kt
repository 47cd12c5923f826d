/*
 * Reads the chosen car id and the refreshed car list. Both are lateinit, so they can be read only
 * after parseData, and carID's default comes from Parser.createTempString().
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class SetCarResponse : BaseServerRequestResponse() {

    lateinit var cars: List<Car>
    lateinit var carID: String

    override fun parseData(responseJson: JSONObject) {
        carID = Parser.jsonParse(responseJson, "car_id", Parser.createTempString())
        cars = Parser.createList(Parser.jsonParse(responseJson, "carsArr", JSONObject()), Car()) as List<Car>
    }
}
