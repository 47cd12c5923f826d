/*
 * Parses a delivery store record from JSON via createResponse, which returns a new DeliveryStore
 * with every field set. The lateinit strings and location are assigned only there, so reading them
 * on an instance not produced by createResponse throws UninitializedPropertyAccessException.
 */
package il.co.calrivia.mcdonalds.data

import com.google.android.gms.maps.model.LatLng
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

class DeliveryStore : BaseResponse() {

    lateinit var id: String
    lateinit var storeName: String
    lateinit var openHour: String
    lateinit var closeHour: String
    lateinit var statusText: String
    lateinit var openingHoursText: String
    lateinit var location: LatLng
    /**
     * Held as the raw Int, not the enum, so compare it against DeliveryStoreStatus ids; 2 (CLOSED)
     * is the default passed when parsing.
     */
    var status: Int = DeliveryStoreStatus.CLOSED.id
    var distance: Double = 0.0

    enum class DeliveryStoreStatus(val id: Int) {
        OPEN(1),
        CLOSED(2),
        TEMPORARILY_CLOSED(3),
        CONGESTION_CLOSED(4)
    }

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        return DeliveryStore().apply {
            id = jsonParse(jsonObject, "store_index", "")
            storeName = jsonParse(jsonObject, "store_name", "")
            openHour = jsonParse(jsonObject, "open_hour", "")
            closeHour = jsonParse(jsonObject, "close_hour", "")
            statusText = jsonParse(jsonObject, "status_text", "")
            openingHoursText = jsonParse(jsonObject, "store_hours_text", "שעות פעילות המשלוחים היום: xx:xx-xx:xx")
            // With both keys absent and the 0.0 defaults used, the store sits at LatLng(0.0, 0.0)
            // rather than raising an error.
            location = LatLng(jsonParse(jsonObject, "lat", 0.0), jsonParse(jsonObject, "lng", 0.0))
            status = jsonParse(jsonObject, "status", DeliveryStoreStatus.CLOSED.id )
            distance = jsonParse(jsonObject, "distance", 0.0)
        }
    }
}
