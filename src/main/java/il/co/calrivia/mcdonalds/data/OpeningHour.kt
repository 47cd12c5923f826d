package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class OpeningHour : Serializable, Comparable<OpeningHour?> {

    var id: String
    var openingHour: Long = 0
    var closingHour: Long = 0
    var dayInWeek: Int = 0
    var isOpenAllDay: Boolean = false

    // The server sends timestamps in seconds; they are kept in milliseconds.
    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) {
        dayInWeek = -1
        // Example: OpenTs 3600 becomes 3600000 ms.
        openingHour = jsonObject.getLong("OpenTs") * 1000
        closingHour = jsonObject.getLong("CloseTs") * 1000
        id = jsonObject.getString("id")
        dayInWeek = jsonObject.getInt("TheWeekDay")
        isOpenAllDay = Parser.jsonParse(jsonObject, "open_all_day", false)
    }

    constructor(id: String, openingHour: Long, closingHour: Long, dayInWeek: Int) {
        this.id = id
        this.openingHour = openingHour
        this.closingHour = closingHour
        this.dayInWeek = dayInWeek
    }

    val isOpenEqualsToClose: Boolean get() {
        return openingHour == closingHour
    }

    override fun compareTo(another: OpeningHour?): Int {
        // A null argument throws; the Long difference is cut to Int, which can flip the sign when
        // times are far apart.
        return (openingHour - another!!.openingHour).toInt()
    }

    /**
     * The hash code uses the same fields as equality: openingHour and dayInWeek.
     */
    override fun hashCode(): Int {
        return 31 * dayInWeek + openingHour.hashCode()
    }

    override fun equals(o: Any?): Boolean {
        return if (o is OpeningHour) {
            // Equality looks only at openingHour and day, ignoring id and closing time.
            openingHour == o.openingHour && dayInWeek == o.dayInWeek
        } else super.equals(o)
    }

    companion object {

        private const val serialVersionUID = 8377007519081863606L
    }
}
