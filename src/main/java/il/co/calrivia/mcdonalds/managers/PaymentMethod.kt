/*
 * Holds one payment option read from server JSON, and sorts options by their sort_order string.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.parser.Parser
import org.json.JSONObject

class PaymentMethod(
        val id: String,
        val title: String,
        val subTitle: String,
        val imageUrl: String,
        val sortOrder: String,
        val paymentType: String,
        val balance: Double
): Comparable<PaymentMethod> {

    /**
     * getString throws JSONException if any of the six required keys is missing; only
     * mcwallet_balance is given a default of 0.0.
     */
    constructor(jsonObject: JSONObject) : this(
            id = jsonObject.getString("id"),
            title = jsonObject.getString("title"),
            subTitle = jsonObject.getString("sub_title"),
            imageUrl = jsonObject.getString("image"),
            sortOrder = jsonObject.getString("sort_order"),
            paymentType = jsonObject.getString("payment_type"),
            balance = Parser.jsonParse(jsonObject, "mcwallet_balance", 0.0)
    )

    /**
     * The comparison is by string, not by number, so "10" sorts before "9".
     */
    override fun compareTo(other: PaymentMethod): Int {
        return sortOrder.compareTo(other.sortOrder)
    }

}
