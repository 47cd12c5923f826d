package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

/**
 * One entry of the general declaration's "errorsArr": the message shown for an error id.
 */
class ErrorId(jsonObject: JSONObject) : Serializable {
    /**
     * All values are read once, in the constructor; a missing key gives the parser's default
     * string.
     */
    val id: String = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
    val title: String = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
    val content: String = Parser.jsonParse(jsonObject, "content", Parser.createTempString())

    /**
     * Error outcomes that lead the app to a particular recovery flow.
     */
    enum class ErrorTypeEnum {
        // Not read from the JSON.
        STORE_MENU, RESTART, REGISTER, SHOW_LOGIN_DIALOG, FUTURE_DELIVERY
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
