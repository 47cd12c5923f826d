/*
 * Parses the user's coin data: order summaries stored as the values of a JSON object, lists of
 * available, expired and redeemed coins, a total and an info-page flag. After every field is
 * filled, parseData hands this response to the app's coin manager, so that registration has to
 * stay the last step.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.McDonaldsMoneyItem
import il.co.calrivia.mcdonalds.data.OrderSummaryMcCoins
import il.co.calrivia.mcdonalds.data.UserMcMoneyData
import il.co.calrivia.mcdonalds.data.UserMcMoneyRedemptionsData
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import org.json.JSONArray
import org.json.JSONObject

class GetUserMcMoneyResponse : BaseServerRequestResponse() {
    var availableCoins: List<UserMcMoneyData>? = null
    var expiredCoins: List<UserMcMoneyData>? = null
    var orderSummaries: MutableList<OrderSummaryMcCoins>? = null
    var shouldShowInfoPage = false
    var total = 0
    var userRedemptions: List<UserMcMoneyRedemptionsData>? = null
    var mcDonaldsMoneyAll: ArrayList<McDonaldsMoneyItem> = ArrayList()

    override fun parseData(response: JSONObject?) {
        shouldShowInfoPage = Parser.jsonParse(response, "show_info_page", false)
        // A fresh list on each parse, so summaries from an earlier reply don't pile up.
        orderSummaries = ArrayList()
        val json = Parser.jsonParse(response, "order_summaries", JSONObject())
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Any failure for one key, including a value that isn't an object or a failed cast, is
            // saved and skipped, so the remaining summaries still load.
            try {
                val jsonObject = json.getJSONObject(key)
                OrderSummaryMcCoins().let { orderSummaryMcCoins ->
                    orderSummaries?.add(orderSummaryMcCoins.createResponse(jsonObject) as OrderSummaryMcCoins)
                }
            } catch (e: Exception) {
                FileUtils.saveException(e, LoggingHelper.getMethodName())
            }
        }

        availableCoins =
            Parser.createList(Parser.jsonParse(response, "available_coins", JSONArray()),
                UserMcMoneyData()
            )
        userRedemptions =
            Parser.createList(Parser.jsonParse(response, "my_redemptions", JSONArray()),
                UserMcMoneyRedemptionsData()
            )
        expiredCoins =
            Parser.createList(Parser.jsonParse(response, "expired_coins", JSONArray()),
                UserMcMoneyData()
            )
        total = Parser.jsonParse(response, "total", 0)
        // Placed after all assignments so the manager receives this response with every field
        // already set.
        McApplication.getApp().userMcCoinsManager.getUserMcMoneyResponse = this
    }
}
