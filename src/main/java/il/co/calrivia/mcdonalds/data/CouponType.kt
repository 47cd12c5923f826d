/*
 * Turns one coupon-type JSON object into a CouponType through createSortResponse, which builds a
 * new instance rather than filling the receiver, so an empty CouponType() serves only as the
 * factory. The raw type_number is kept in typeNum and also mapped to the CouponTypes enum.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class CouponType : SortResponse() {

    var couponTypeName: String = ""
    var regexPattern: String = ""
    var typeNum: Int = 0
    var couponType: CouponTypes = CouponTypes.NONE
    var status: Int = 0
    var isDirectlyApply: Boolean = false

    enum class CouponTypes(val value: Int) {
        NONE(0),
        CLUB_MC(1),
        PUNCH_CARD(2),
        MULTIPASS(3),
        PUNCH_CARD_CAMPAIGN(4),
        MC_WALLET(5);

        companion object {
            /**
             * Unknown numbers, such as 7, fall back to NONE instead of throwing.
             */
            fun fromValue(value: Int) = values().find {it.value == value} ?: NONE
        }
    }

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        return CouponType().apply {
            couponTypeName = jsonParse(jsonObject, "coupon_type_name", "")
            // Strips at most one slash at each end, so "/ab/" becomes "ab".
            regexPattern = jsonParse(jsonObject, "regex_pattern", "").removePrefix("/").removeSuffix("/")
            typeNum = jsonParse(jsonObject, "type_number", 0)
            couponType = CouponTypes.fromValue(typeNum)
            status = jsonParse(jsonObject, "status", 0)
            isDirectlyApply = jsonParse(jsonObject, "is_direct_apply", false)
        }
    }
}
