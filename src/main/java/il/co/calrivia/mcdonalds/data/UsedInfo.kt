/*
 * Parses a user profile from the "user_infoArr" object of a server response, plus an optional
 * two-factor token from the top level. Several identity and security fields have private setters,
 * so only parsing sets them.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject
import java.io.Serializable

class UsedInfo : BaseResponse(), Serializable {
    var email: String? = null
        private set
    var fullName: String? = null
        private set
    var firstName: String? = null
    var lastName: String? = null
    var phoneNumber: String? = null
    /**
     * JvmName makes Java callers use isNewsLetter() as the getter name.
     */
    @get:JvmName("isNewsLetter")
    var newsLetter: Boolean = false
    var securityCode: String? = null
        private set
    var securityCodeSetTs: Int = 0
        private set
    /**
     * The getter maps an empty code to "0". It throws NullPointerException while the field is
     * still null, as on a fresh instance before createResponse fills it.
     */
    var securityTypeCode: String? = null
        private set
        get() = if (field!!.isEmpty()) {
            "0"
        } else field!!
    var userType: Int = 0
        private set


    @get:JvmName("isTwoFactorAuth")
    var twoFactorAuth: Boolean = false
    var token: String? = null
    var birthday: String? = null

    /**
     * Returns a new UsedInfo rather than filling this one. A missing "user_infoArr" yields an
     * empty object, so each field takes its default.
     */
    override fun createResponse(responseObject: JSONObject?): BaseResponse {
        val response = UsedInfo()
        val userInfo = Parser.jsonParse(responseObject, "user_infoArr", JSONObject())
        response.email = Parser.jsonParse(userInfo, "email", "")
        // Backslashes are removed from names, so "O\'Neil" becomes "O'Neil".
        response.fullName = Parser.jsonParse(userInfo, "full_name", "").replace("\\", "")
        response.firstName = Parser.jsonParse(userInfo, "first_name", "").replace("\\", "")
        response.lastName = Parser.jsonParse(userInfo, "last_name", "").replace("\\", "")
        response.phoneNumber = Parser.jsonParse(userInfo, "phone", "")
        response.newsLetter = Parser.jsonParse(userInfo, "newsletter", false)
        response.userType = Parser.jsonParse(userInfo, "user_type", 0)
        response.securityCodeSetTs = Parser.jsonParse(userInfo, "security_code_set_ts", 0)
        response.securityTypeCode = Parser.jsonParse(userInfo, "security_code_type", "0")
        response.securityCode = Parser.jsonParse(
            userInfo, "security_code",
            Parser.createTempString()
        )


        // The key's presence alone turns two-factor on, and the token comes from the nested
        // object.
        if (responseObject != null && responseObject.has("two_factor_auth")) {
            response.twoFactorAuth = true
            response.token = Parser.jsonParse(
                Parser.jsonParse(responseObject, "two_factor_auth", JSONObject()),
                "token",
                Parser.createTempString()
            )
        }

        response.birthday = Parser.jsonParse(userInfo, "birth_date", Parser.createTempString())

        return response
    }
}
