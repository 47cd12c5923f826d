/*
 * Parses the user's wallet reply into screen texts and three lists: balances, usages and expired
 * balances. Translations and media come from a nested content object, while total and the lists
 * are read from the top level of the reply. Each parse overwrites every field with what the new
 * reply holds.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletBalance
import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletExpiredBalance
import il.co.calrivia.mcdonalds.data.mc_wallet.McWalletUsage
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetUserMcWalletResponse : BaseServerRequestResponse() {

    var personalAreaTitlePage = ""
    var personalAreaMyRedemptions = ""
    var personalAreaMyLoads = ""

    var personalAreaMyExpired = ""
    var personalAreaTotalAmountText = ""
    var personalAresExpiredText = ""
    var personalAreaEmptyBalances = ""
    var personalAreaEmptyRedemptions = ""
    var personalAreaEmptyExpired = ""

    var personalAreaBannerIcon: String = ""
    /**
     * Kept as the raw string from the reply; no numeric parsing happens here.
     */
    var total: String = ""

    var balances: MutableList<McWalletBalance> = ArrayList()
    var redemptions: MutableList<McWalletUsage> = ArrayList()
    var expired: MutableList<McWalletExpiredBalance> = ArrayList()

    override fun parseData(response: JSONObject?) {
        // Only texts and media sit under content; the amount and lists further down are read from
        // response itself, so new keys must be read from the matching level.
        val content = Parser.jsonParse(response, "content", JSONObject())
        val translations =
            Parser.jsonParse(content, "translations", JSONObject())
        val media = Parser.jsonParse(content, "media", JSONObject())
        personalAreaTitlePage =
            Parser.jsonParse(translations, "personal_area_title_page", "")
        personalAreaMyRedemptions = Parser.jsonParse(
            translations, "personal_area_my_redemptions", ""
        )
        personalAreaMyLoads = Parser.jsonParse(translations, "personal_area_my_loads", "")
        personalAreaMyExpired = Parser.jsonParse(
            translations,
            "personal_area_my_expired",
            ""
        )
        personalAreaTotalAmountText = Parser.jsonParse(
            translations,
            "personal_area_total_amount_text",
            ""
        )
        personalAresExpiredText = Parser.jsonParse(
            translations,
            "person_area_expired",
            ""
        )
        personalAreaBannerIcon =
            Parser.jsonParse(media, "personal_area_banner_icon", "")

        personalAreaEmptyBalances = Parser.jsonParse(
            translations,
            "personal_area_empty_case_balances",
            ""
        )

        // The redemptions screen text comes from the usages key, matching how redemptions is
        // filled from the usages array below.
        personalAreaEmptyRedemptions = Parser.jsonParse(
            translations,
            "personal_area_empty_case_usages",
            ""
        )
        personalAreaEmptyExpired = Parser.jsonParse(
            translations,
            "personal_area_empty_case_expired_balances",
            ""
        )

        total =
            Parser.jsonParse(response, "total", "")
        // Each list is cast to MutableList so the field keeps its mutable type; whether the cast
        // holds depends on what Parser.createList returns.
        balances = Parser.createList(
            Parser.jsonParse(response, "balances", JSONArray()),
            McWalletBalance()
        ) as MutableList<McWalletBalance>
        redemptions = Parser.createList(
            Parser.jsonParse(response, "usages", JSONArray()),
            McWalletUsage()
        ) as MutableList<McWalletUsage>
        // Expired balances come from the top-level expired array, separate from the expired texts
        // under content.
        expired = Parser.createList(
            Parser.jsonParse(response, "expired", JSONArray()),
            McWalletExpiredBalance()
        ) as MutableList<McWalletExpiredBalance>

    }


}
