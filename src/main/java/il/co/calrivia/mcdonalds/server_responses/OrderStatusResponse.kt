/*
 * Reads an order-status reply into flat fields: the order id comes from the request bundle, the
 * title from the top level, and the rest from the nested order_status object. Only the
 * two-argument parseData fills anything, because the one-argument form is empty, so callers must
 * use the bundle overload.
 */
package il.co.calrivia.mcdonalds.server_responses

import android.os.Bundle
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils
import org.json.JSONObject

class OrderStatusResponse : BaseServerRequestResponse() {

    private val serialVersionUID = 1L

    var title: String ?= null
    var id: String = ""
    var storeId: String ?= null
    var prepareTime = ""
    var prepareTimeInMili: Long = 0
    var sampleUntilInMili: Long = 0
    var isTableServiceEnabled = false
    var tableChosen: String ?= null
    var trackerStatus: String ?= null
    var orderIdForServer: String ?= null
    var orderStatus = ""
    var isVerify3DSForSoldier = false
    var isSamplingStarted = false

    private var estimatedDeliveryTime = 0

    override fun parseData(responseJson: JSONObject) {}

    override fun parseData(responseJson: JSONObject, bundle: Bundle?) {
        super.parseData(responseJson, bundle)
        LoggingHelper.entering()

        // Empty object passed as the default for the order_status lookup; it is a local and leaves
        // the orderStatus field untouched.
        val orderStatus = JSONObject()
        // The id is set only when the bundle carries order_id; otherwise it keeps its empty-string
        // start value.
        if (bundle != null && bundle.containsKey("order_id"))
            this.id = bundle.getString("order_id").toString()

        val orderStatusJson = Parser.jsonParse(responseJson, "order_status",
            orderStatus)
        this.title = Parser.jsonParse(responseJson, "order_status_title", "")
        this.storeId = Parser.jsonParse(orderStatusJson, "store_id", "")
        this.prepareTime = Parser.jsonParse(orderStatusJson, "prepare_time", "")
        this.isTableServiceEnabled = Parser.jsonParse(orderStatusJson, "table_service_enabled", false)
        this.tableChosen = Parser.jsonParse(orderStatusJson, "table_number", "")
        this.trackerStatus = Parser.jsonParse(orderStatusJson, "tracker_status", "")
        this.orderIdForServer = Parser.jsonParse(orderStatusJson, "mcdonalds_order_id", "")
        this.orderStatus = Parser.jsonParse(orderStatusJson, "status", "")
        this.sampleUntilInMili = Parser.jsonParse(orderStatusJson, "sample_until_ts", 1L)
        this.isVerify3DSForSoldier = Parser.jsonParse(orderStatusJson, "verify_3ds_for_soldier", false)
        // Must come after the prepareTime assignment above, since it converts that string to a
        // Long with NumberUtils.
        this.prepareTimeInMili = NumberUtils.getLongFromString(prepareTime)
        this.estimatedDeliveryTime = Parser.jsonParse(orderStatusJson, "estimated_delivery_time", 0)
    }
}
