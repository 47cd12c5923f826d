package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONObject

/**
 * A language the app can be switched to, from the general declaration's "languagesArr": its id,
 * its code as title ("he", "en", "ar"), the name shown to the user as description and its text
 * direction ("ltr" or "rtl").
 */
class Language : BaseResponse() {

    enum class LanguageEnum(val title: String) {
        HE("he"),
        EN("en"),
        AR("ar")
    }

    enum class LanguageDirectionEnum {
        LTR,
        RTL
    }

    var id: String? = null
    var title: String? = null
    var description: String? = null
    /**
     * RTL is also the value of a Language built without parsing.
     */
    var direction: LanguageDirectionEnum = LanguageDirectionEnum.RTL
    /**
     * Not parsed; it is set by whoever builds the list.
     */
    var selected: Boolean = false
    var constHtml: String? = null

    override fun createResponse(jsonObject: JSONObject): BaseResponse = Language().apply {
        id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        description = Parser.jsonParse(jsonObject, "description", Parser.createTempString())
        // Only "ltr", in any letter case, gives LTR. A missing key, or any other text, gives RTL.
        direction = if (Parser.jsonParse(jsonObject, "direction", "rtl").equals("ltr", true))
            LanguageDirectionEnum.LTR else LanguageDirectionEnum.RTL
        constHtml = Parser.jsonParse(jsonObject, "const_html", Parser.createTempString())
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
