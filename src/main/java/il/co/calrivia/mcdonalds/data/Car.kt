/*
 * Holds one car record with five text fields and a local isSaved flag, built either through the
 * five-argument constructor or by createResponse from a JSON object. The no-argument constructor
 * leaves the lateinit fields unset, so reading one before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class Car() : BaseResponse() {
    lateinit var id: String
    lateinit var title: String
    lateinit var carId: String
    lateinit var color: String
    lateinit var notes: String

    var isSaved = false

    constructor(id: String, title: String, carId: String, color: String, notes: String) : this() {
        this.id = id
        this.title = title
        this.carId = carId
        this.color = color
        this.notes = notes
    }

    /**
     * Returns a new Car rather than filling this instance, so isSaved on the result stays false;
     * note that the JSON key car_id maps to carId.
     */
    override fun createResponse(jsonObj: JSONObject?): BaseResponse {
        return Car().apply {
            title = Parser.jsonParse(jsonObj, "title", Parser.createTempString())
            id = Parser.jsonParse(jsonObj, "id", Parser.createTempString())
            carId = Parser.jsonParse(jsonObj, "car_id", Parser.createTempString())
            color = Parser.jsonParse(jsonObj, "color", Parser.createTempString())
            notes = Parser.jsonParse(jsonObj, "notes", Parser.createTempString())
        }
    }


}
