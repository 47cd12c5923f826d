/*
 * Holds a cart's McMoney figures, read from one JSON object into four strings when constructed,
 * with "0" as the default passed for each key. Only the total is reformatted, to two decimals, and
 * didEarnMcCoins judges earnings from the accumulation amount.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.NumberUtils
import java.io.Serializable
import org.json.JSONObject

class CartMcMoney(mcmoneyJsonObject: JSONObject): Serializable {
    var relevantMcmoney: String? = null
    var totalWithMcmoney: String? = null
    var mcmoneyAccumulationAmount: String? = null
    var mcmoneySaleAccumulationAmount: String? = null

    init{
        relevantMcmoney = Parser.jsonParse(mcmoneyJsonObject,"relevant_mcmoney","0")
        totalWithMcmoney = setTotalAmountFormatted(Parser.jsonParse(mcmoneyJsonObject,"total_with_mcmoney","0"))
        mcmoneyAccumulationAmount = Parser.jsonParse(mcmoneyJsonObject,"mcmoney_accumulation_amount","0")
        mcmoneySaleAccumulationAmount = Parser.jsonParse(mcmoneyJsonObject,"mcmoney_sale_accumulation_amount","0")
    }

    fun didEarnMcCoins():Boolean{
        // The comparison is textual, so any accumulation string other than exactly "0" counts as
        // earned.
        return !mcmoneyAccumulationAmount.equals("0")
    }

    private fun setTotalAmountFormatted(total: String?): String {

        try {
            // the amount may arrive with any number of digits after the dot,
            // so it is formatted to exactly two
            val totalFloat = NumberUtils.getFloatFromString(total!!)
            // For example "12.5" becomes "12.50"; a null or unparsable total falls to the catch
            // below.
            return String.format("%.2f", totalFloat)
        } catch (e: Exception) {
            return "0.00"
        }

    }
}
