/*
 * Builds a Store and its week of opening hours from a store-details response. Both parseData
 * overloads read the object under storeJsonKey, build the Store from it, then turn its
 * open_hoursArr object into a sorted list padded with closed days. A failure in either step is
 * printed and parsing goes on.
 */
package il.co.calrivia.mcdonalds.server_responses

import android.os.Bundle
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.OpeningHour
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class GetStoreResponse : BaseServerRequestResponse() {

    lateinit var store: Store
    lateinit var openingHours: LinkedList<OpeningHour>

    /**
     * Key of the store object; both overloads read it, so changing it before parsing points them
     * at another key.
     */
    var storeJsonKey = "stores"

    override fun parseData(response: JSONObject) {

        val storeJson = Parser.jsonParse(response, storeJsonKey, JSONObject())

        try {
            store = Store().createResponse(storeJson) as Store
        } catch (e: Exception) {

            e.printStackTrace()
        }

        try {
            val openingHoursJson = Parser.jsonParse(storeJson, "open_hoursArr", JSONObject())
            openingHours = getOpeningHours(openingHoursJson)
            store.openHours = openingHours
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun parseData(response: JSONObject, headers: Bundle) {
        // Runs the base parsing with the headers first; unlike the other overload, this one keeps
        // the hours only in openingHours and does not set them on store.
        super.parseData(response, headers)

        val storeJson = Parser.jsonParse(response, storeJsonKey, JSONObject())

        try {
            store = Store().createResponse(storeJson) as Store
        } catch (e: Exception) {

            e.printStackTrace()
        }

        try {
            val openingHoursJson = Parser.jsonParse(storeJson, "open_hoursArr", JSONObject())
            openingHours = getOpeningHours(openingHoursJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun getOpeningHours(jsonObject: JSONObject): LinkedList<OpeningHour> {

        // Entries go into a HashSet first, so entries that OpeningHour's equals treats as the same
        // become one before sorting.
        val entrySet = HashSet<OpeningHour>()
        try {
            for (key in jsonObject.keys()) {
                val hourJson = jsonObject.getJSONObject(key)
                entrySet.add(OpeningHour(hourJson))
            }
            val openingHours = LinkedList(entrySet)
            openingHours.sort()
            addMissingOpeningHours(openingHours)
            openingHours.sort()
            return openingHours
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when reading or building an entry throws, so the caller gets an empty list
        // rather than a padded week.
        return java.util.LinkedList()
    }

    // Pads the week up to 7 days with closed entries
    private fun addMissingOpeningHours(openingHours: java.util.LinkedList<OpeningHour>) {
        // Padding goes by count alone: 5 entries gain days 6 and 7, none gains days 1 to 7, and 7
        // or more gain nothing, whatever day numbers the entries hold.
        var day = openingHours.size
        while (++day < 8) {
            openingHours.add(createOpeningHourClosed(day))
        }
    }

    private fun createOpeningHourClosed(theDayInWeek: Int): OpeningHour {
        // Opening and closing are both the current offset time, so the entry has no open span.
        val time = McApplication.app.timeManager.currentTimeWithOffsetInMs
        return OpeningHour(theDayInWeek.toString() + "", time, time, theDayInWeek)
    }

}
