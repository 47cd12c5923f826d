/*
 * Builds one money-screen tab from JSON: the header fields, the rows from contentArr and a footer
 * row from footerArr. Each row is wrapped as a McDonaldsMoneyItem, and the rows are sorted by
 * their orderNum. Tabs themselves compare by their own orderNum.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class McDonaldsMoneyTabs(jsonObject: JSONObject) : Serializable, Comparable<McDonaldsMoneyTabs> {
    var id: String = jsonParse(jsonObject, "id", createTempString())
    var orderNum: Int = jsonParse(jsonObject, "order_num", 0)
    var tabTitle: String = jsonParse(jsonObject, "title", createTempString())
    var emptyListMassage: String = jsonParse(jsonObject, "empty_tab_text", createTempString())
    var mcDonaldsMoneyItems: MutableList<McDonaldsMoneyItem> = mutableListOf()
    var footer: McDonaldsMoneyItem

    init {
        val contentArr = jsonParse(jsonObject, "contentArr", JSONArray())
        for (pos in 0 until contentArr.length()) {
            (jsonParse(contentArr, pos, JSONObject())?.let {
                McDonaldsMoneyItem(it)
            })?.let {
                mcDonaldsMoneyItems.add(it)
            }
        }
        // The sort is stable, so rows with equal orderNum keep their array order; for example,
        // orders 3,1,1 become 1,1,3.
        mcDonaldsMoneyItems.sort()

        val footerObj = jsonParse(jsonObject, "footerArr", JSONObject())
        footer = McDonaldsMoneyItem(footerObj)
    }

    override fun compareTo(other: McDonaldsMoneyTabs): Int {
        return orderNum.compareTo(other.orderNum)
    }


}
