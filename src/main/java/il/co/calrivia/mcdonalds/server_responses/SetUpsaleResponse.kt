/*
 * Parses an upsell response. The whole response is parsed as a cart, and upsaleArr supplies the
 * method name, a string parameter map, a groups string and a menu title. Coupon pages under pages
 * are stored both by key in a map and as a sorted list. The coupon id comes from the top-level
 * couponId key or, failing that, from coupon_id.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.CouponPage
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

class SetUpsaleResponse : BaseServerRequestResponse() {

    var cart: Cart? = null
    var method: String? = null
    var paramMap: HashMap<String, String>? = null
    var type: String? = null
    var couponId: String? = null
    var menuTitle: String? = null
    var couponPageHashMap: HashMap<String, CouponPage>? = null
    var couponPages: List<CouponPage>? = null
    var groupStr: String? = null


    override fun parseData(response: JSONObject?) {
        type = Parser.jsonParse<String>(response, "type", Parser.createTempString())
        // The full response object, not a sub-object, is handed to Cart.
        cart = Cart().createResponse(response) as Cart
        val upsaleResponse = Parser.jsonParse(response, "upsaleArr", JSONObject())
        method = Parser.jsonParse<String>(upsaleResponse, "method", "")
        if (upsaleResponse.has("params")) {
            val paramsObject = Parser.jsonParse(upsaleResponse, "params", JSONObject())
            try {
                setParams(paramsObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // groupsStr is read from inside params, so groupStr is set only when params exists and
            // otherwise keeps its earlier value.
            groupStr = Parser.jsonParse<String>(paramsObject, "groupsStr", "")
        }
        // The coupon pages, menu title and coupon id are parsed only for a non-null response; the
        // steps above pass a null response on to the parser.
        if (response != null) {
            getCouponPageList(response)
            menuTitle = Parser.jsonParse<String>(upsaleResponse, "menu_title", "")
            // The key is tested on and read from the top level of the response.
            if (response.has("couponId")) {
                couponId = Parser.jsonParse<String>(response, "couponId", "")
            } else if (response.has("coupon_id")) {
                couponId = Parser.jsonParse<String>(response, "coupon_id", "")
            }
        }
    }

    @Throws(JSONException::class)
    private fun setParams(params: JSONObject) {
        // A fresh map replaces any earlier one. If getString throws partway through, the keys read
        // before the failure stay in the map.
        paramMap = HashMap()
        val keysIterator = params.keys()
        while (keysIterator.hasNext()) {
            val key = keysIterator.next()
            val value = params.getString(key)
            paramMap!![key] = value
        }
    }

    private fun getCouponPageList(result: JSONObject) {
        //store coupons page objects
        val data = Parser.jsonParse(result, "pages", JSONObject())
        couponPageHashMap = HashMap()
        couponPages = ArrayList()
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val jsonObject = data.getJSONObject(key)
                // Each page is constructed twice, so the map and the list hold separate CouponPage
                // objects. A key whose value is not an object throws in getJSONObject and is left
                // out of both.
                couponPageHashMap!![key] = CouponPage(jsonObject)
                (couponPages as ArrayList<CouponPage>).add(CouponPage(jsonObject))
            } catch (e: Exception) {
            }

        }
        // Sorts by CouponPage's natural ordering, so the list order can differ from the order of
        // keys in the map.
        Collections.sort(couponPages)
    }


}
