/*
 * Reads the upsale items in a response into a sorted list, together with how many of them to show.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Upsale
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetUpsaleResponse : BaseServerRequestResponse() {

    var upsaleArray: ArrayList<Upsale>? = null

    var upsaleToShow: Int = 0

    override fun parseData(response: JSONObject) {

        // Starts a fresh list on each parse, so items from an earlier response never carry over.
        upsaleArray = ArrayList()

        upsaleToShow = Parser.jsonParse(response, "item_to_show", 0)

        // Items are read only when total_items is not the string "0", so a "0" count leaves the
        // list empty.
        if (Parser.jsonParse(response, "total_items", Parser.createTempString()) != "0") {
            val upsalesJson = Parser.jsonParse(response, "itemsArr", JSONObject())
            val upsaleList = upsalesJson.keys()
            // Each key of itemsArr holds one upsale object.
            for (upsaleKey in upsaleList) {
                val upsaleJson = Parser.jsonParse(upsalesJson, upsaleKey, JSONObject())
                if (upsaleJson != null) {

                    upsaleArray!!.add(Upsale(upsaleJson))

                }
            }
            // Sorted by Upsale's own ordering, not by key order.
            upsaleArray?.sort()
        }

    }

}
