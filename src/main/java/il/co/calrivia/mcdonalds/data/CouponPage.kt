/*
 * Describes one coupon page from a JSON response. The page number, method and groups string are
 * read into fields, and every top-level key with its string value is also kept in paramMap, which
 * the two getters render as key=value text. Pages sort by page number.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class CouponPage(responseJsonObject: JSONObject) : Serializable, Comparable<Any> {
    val pageNum = (Parser.jsonParse(responseJsonObject, "page_num", -1) as Number).toInt()
    val method = Parser.jsonParse(responseJsonObject, "method", Parser.createTempString())
    val groupStr = Parser.jsonParse(responseJsonObject, "groupsStr", Parser.createTempString())
    var paramMap: HashMap<String, String>? = null

    init {
        setParams(responseJsonObject)
    }

    private fun setParams(jsonObject: JSONObject){
        // Set during init, so paramMap is non-null and the !! in the getters holds for any
        // constructed page.
        paramMap = HashMap<String, String>()
        val it = jsonObject.keys()
        while (it.hasNext()){
            val key = it.next()
            val value = jsonObject.getString(key)
            paramMap!!.put(key, value)
        }
    }

    fun getParamsAsString():String{
        val result = StringBuilder()
        val keys = paramMap?.keys
        for (key in keys!!){
            result.append(key).append("=").append(paramMap!![key])
        }
        return result.toString()
    }

    fun getListParams():Array<String?>?{
        val result : Array<String?>? = if(paramMap != null) (arrayOfNulls<String>(paramMap!!.size)) else null
        val keys = paramMap?.keys
        var counter = 0
        for (key in keys!!){
            // Each slot gets one entry, so a method key with value x gives "method=x"; the order
            // follows the HashMap's iteration.
            result?.set(counter++,StringBuilder().append(key).append("=").append(paramMap!![key]).toString())
        }
        return result
    }

    override fun compareTo(other: Any): Int {
        // The cast throws ClassCastException when the other object is not a CouponPage.
        return pageNum.compareTo((other as CouponPage).pageNum)
    }

}
