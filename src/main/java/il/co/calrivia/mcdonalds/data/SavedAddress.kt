/*
 * Turns a JSON address record into a SavedAddress through the createSortResponse factory inherited
 * from SortResponse. An instance made with the no-argument constructor fills a fresh object and
 * returns it, and its own fields stay unchanged. String fields default to
 * Parser.createTempString() and numbers to zero. The coordinates come from one comma-separated
 * string.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import java.io.Serializable
import org.json.JSONObject

class SavedAddress : SortResponse(), Serializable {
    var id: Int = 0

    var addressType: Int = 0

    var extraDetailsText: String = ""

    var apartmentNumber: String = ""

    var floorNumber: String = ""

    var entranceNumber: String = ""

    var comments: String = ""

    var phoneNumber: String = ""

    var officeName: String = ""

    var isKosher: Boolean = false

    var address: String = ""

    var lat: Double? = null

    var lon: Double? = null
    
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val address = SavedAddress()
        with(address) {
            // address_id is read first, and id is used only when that result is 0: address_id 5
            // with id 9 gives 5, while address_id 0 or absent with id 9 gives 9.
            id = Parser.jsonParse(jsonObject, "address_id", 0)
            if (id == 0) {
                id = Parser.jsonParse(jsonObject, "id", 0)
            }
            apartmentNumber = Parser.jsonParse(jsonObject, "apartment_num", Parser.createTempString())
            floorNumber = Parser.jsonParse(jsonObject, "floor_num", Parser.createTempString())
            entranceNumber = Parser.jsonParse(jsonObject, "enter_num", Parser.createTempString())
            comments = Parser.jsonParse(jsonObject, "comments", Parser.createTempString())
            phoneNumber = Parser.jsonParse(jsonObject, "phone", Parser.createTempString())
            isKosher = Parser.jsonParse(jsonObject, "kosher", false)
            // this.address is needed because inside with(address) the bare name resolves to the
            // local val, not to the property.
            this.address = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
            officeName = Parser.jsonParse(jsonObject, "office_name", Parser.createTempString())
            addressType = Parser.jsonParse(jsonObject, "address_type", 0)
            extraDetailsText = Parser.jsonParse(jsonObject, "extra_details_text", Parser.createTempString())

            // A gps_point of "32.1,34.8" gives lat 32.1 and lon 34.8. An empty value, a string
            // with no comma, or non-numeric parts throw, and the exception is only printed, so the
            // coordinates stay null. lat may still be set when only the lon step fails.
            try {
                val gps = Parser.jsonParse(jsonObject, "gps_point", "")
                val latLng = gps.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                address.lat = latLng[0].toDouble()
                address.lon = latLng[1].toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return address
    }

    /**
     * Two SavedAddress objects are equal whenever their ids match, even if every other field
     * differs; hashCode is derived from the id to match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SavedAddress) {
            id == other.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id
    }
}
