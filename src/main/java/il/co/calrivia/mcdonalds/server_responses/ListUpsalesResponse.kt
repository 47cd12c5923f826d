/*
 * Parses an upsale list reply into the method, a type number, a string map of params, the group
 * string, menu title, coupon id and the coupon pages. Pages are kept twice, in a map keyed by
 * their JSON key and in a sorted list, and each collection gets its own CouponPage instance built
 * from the same JSON.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.CouponPage
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

class ListUpsalesResponse : BaseServerRequestResponse() {
    /* External data */
    var method: String? = null
    var type = 0
    var couponPages: MutableList<CouponPage>? = null
    var couponPageHashMap: HashMap<String, CouponPage>? = null
    var paramMap: HashMap<String, String>? = null
    var groupStr: String? = null
    var menuTitle: String? = null
    var couponId: String? = null

    override fun parseData(response: JSONObject?) {
        method = Parser.jsonParse(response, "method", "")
        // type defaults to 1, and only a value of 2 makes the pages array below override groupStr.
        type = (Parser.jsonParse(response, "type", 1) as Number).toInt()

        if (response != null && response.has("params")) {
            val params = Parser.jsonParse(response, "params", JSONObject())

            try {
                setParams(params)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Read after setParams, so it is still set even when setParams throws; in that case
            // paramMap keeps the keys stored before the failure.
            groupStr = Parser.jsonParse(params, "groupsStr", "")
        }

        // optJSONArray gives null when "pages" is not an array, so this override is skipped then
        // and groupStr keeps the value from params.
        if (type == 2) {
            val array = response?.optJSONArray("pages")
            if (array != null && array.length() > 0) {
                groupStr = Parser.jsonParse(array.getJSONObject(0), "groupsStr", "")
            }
        }

        if (response != null) {
            getCouponPageList(response)
            menuTitle = Parser.jsonParse(response, "menu_title", "")

            // When both spellings are present, the camel-case "couponId" wins.
            if (response.has("couponId")) {
                couponId = Parser.jsonParse(response, "couponId", "")
            } else if (response.has("coupon_id")) {
                couponId = Parser.jsonParse(response, "coupon_id", "")
            }
        }

    }

    @Throws(JSONException::class)
    private fun setParams(jsonObject: JSONObject) {
        paramMap = HashMap()
        val jsonIterator = jsonObject.keys()

        while (jsonIterator.hasNext()) {
            val key = jsonIterator.next()
            // Every value is stored as a string; a JSONException here ends the loop and is caught
            // in parseData.
            val value = jsonObject.getString(key)
            paramMap!![key] = value
        }
    }

    private fun getCouponPageList(jsonObject: JSONObject) {
        val pages = Parser.jsonParse(jsonObject, "pages", JSONObject())

        couponPageHashMap = HashMap()
        couponPages = ArrayList()
        val jsonIterator = pages.keys()

        while (jsonIterator.hasNext()) {
            val key = jsonIterator.next()

            try {
                val couponObject = pages.getJSONObject(key)
                // If the second CouponPage constructor throws, the key stays in the map but the
                // page is missing from the list, because the map insert has already run.
                couponPageHashMap!![key] = CouponPage(couponObject)
                couponPages!!.add(CouponPage(couponObject))
            } catch (ignored: Exception) {
            }

        }

        // Sorting uses CouponPage's natural ordering, so the list order can differ from the JSON
        // key order.
        Collections.sort(couponPages)
    }
}
