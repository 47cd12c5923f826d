/*
 * Reads server time, time zone, language and the language list into this same object and returns
 * it, unlike the sibling parsers, which build new instances.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import java.util.Locale

import org.json.JSONObject

class TimeData : BaseResponse() {
    /**
     * Exposed as a plain field to Java callers.
     */
    @JvmField
    var serverTimeInMilli: Long = 0
    var offsetServerTimeInMilli: Long = 0
    var timeZone: String? = null
        private set
    var locate: Locale? = null

    var languageList: List<Language>? = null

    override fun createResponse(jsonObject: JSONObject): BaseResponse {
        // server_time is in seconds and is scaled to milliseconds. When it is missing,
        // timeManager.serverTimeInMs is truncated to whole seconds first: 1234567 ms becomes
        // 1234000.
        serverTimeInMilli = Parser.jsonParse(jsonObject, "server_time", BaseApplication.app.timeManager.serverTimeInMs / 1000) * 1000
        timeZone = Parser.jsonParse(jsonObject, "time_zone", "Asia/Jerusalem")
        val stringLocate = Parser.jsonParse(jsonObject, "language", "he")
        locate = Locale(stringLocate)
        // languagesArr is read with a JSON-object default and passed to createList with a Language
        // prototype.
        languageList = Parser.createList(Parser.jsonParse(jsonObject, "languagesArr", Parser.createTempJsonObject()), Language()) as List<Language>

        return this
    }
}
