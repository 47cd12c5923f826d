/*
 * Holds an order's tracking state, read from JSON either at construction or later through
 * parseData, and both paths read the same keys. tracker_status comes from the top level. status,
 * store_id, prepare_time, mcdonalds_order_id and estimated_delivery_time come from the nested
 * tracker_statusArr object. Every lookup passes Parser.createTempString() as its default.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class TrackerStatus : BaseServerRequestResponse {
    var trackerStatus: String = ""
    var orderStatus: String? = null
    var storeId: String? = null

    var prepareTime: String? = null

    var mcdonaldsOrderId: String? = null
    var estimatedDeliveryTime: String = ""

    /**
     * The no-argument constructor leaves every field at its initial value until parseData runs.
     */
    constructor() : super()

    constructor(jsonObject: JSONObject) : super() {
        trackerStatus = Parser.jsonParse(jsonObject, "tracker_status", Parser.createTempString())
        // An empty JSONObject is the fallback argument for tracker_statusArr, the object that the
        // five nested reads below use.
        val trackerStatusObject = Parser.jsonParse(jsonObject, "tracker_statusArr", JSONObject())
        orderStatus = Parser.jsonParse(trackerStatusObject, "status", Parser.createTempString())
        storeId = Parser.jsonParse(trackerStatusObject, "store_id", Parser.createTempString())
        prepareTime = Parser.jsonParse(trackerStatusObject, "prepare_time", Parser.createTempString())
        mcdonaldsOrderId = Parser.jsonParse(trackerStatusObject, "mcdonalds_order_id", Parser.createTempString())
        estimatedDeliveryTime = Parser.jsonParse(trackerStatusObject, "estimated_delivery_time", Parser.createTempString())

    }

    override fun parseData(response: JSONObject?) {
        trackerStatus = Parser.jsonParse(response, "tracker_status", Parser.createTempString())
        // These keys must stay in step with the JSONObject constructor, since both paths fill the
        // same fields.
        val trackerStatusObject = Parser.jsonParse(response, "tracker_statusArr", JSONObject())
        orderStatus = Parser.jsonParse(trackerStatusObject, "status", Parser.createTempString())
        storeId = Parser.jsonParse(trackerStatusObject, "store_id", Parser.createTempString())
        prepareTime = Parser.jsonParse(trackerStatusObject, "prepare_time", Parser.createTempString())
        mcdonaldsOrderId = Parser.jsonParse(trackerStatusObject, "mcdonalds_order_id", Parser.createTempString())
        estimatedDeliveryTime = Parser.jsonParse(trackerStatusObject, "estimated_delivery_time", Parser.createTempString())

    }

}
