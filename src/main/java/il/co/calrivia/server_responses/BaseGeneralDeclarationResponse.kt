package il.co.calrivia.server_responses

import il.co.calrivia.data.ExceptionalMethodTimeoutArr
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_request_data.AppBanner
import il.co.calrivia.server_request_data.TimeData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The framework part of the general declaration. Keys read from "data":
 * server_recall (ms), method_attempts, method_timeout (s), exceptional_method_timeout (s),
 * exceptional_methods (array of method names), login_errorsArr (object of error ids),
 * throw_to_registrationArr and throw_errorArr (arrays of error ids), restart_on_idle (minutes),
 * translationsArr (object key to text), media_server, colorsArr (object key to color),
 * html_font_style, message_interval (ms), app_banner (object: id, image, deep_link),
 * banner_display_seconds, and server_time (s), time_zone, language and languagesArr for timeData.
 */
open class BaseGeneralDeclarationResponse : BaseServerRequestResponse() {

    var serverRecall: Int = DEFAULT_SERVER_RECALL
    var methodAttempts: Int = DEFAULT_METHOD_ATTEMPTS
    var methodTimeout: Int = DEFAULT_METHOD_TIMEOUT
    var exceptionalMethodTimeout: Int = DEFAULT_METHOD_TIMEOUT
    var exceptionalTimeoutMethodsList: List<String>? = null
    var loginErrorList: List<Int>? = null
    var registrationErrorList: List<Int>? = null
    var throwErrorList: List<Int>? = null
    var restartOnIdle: Long? = null
    var timeData: TimeData? = null
    var translationsMap: HashMap<String?, String?>? = null
    var mediaServer: String? = null
    var colorsHashMap: HashMap<String?, String?>? = null
    var htmlFontStyle: String? = null
    var messageInterval: Int = 0
    var appBanner: AppBanner? = null
    var bannerDisplaySeconds: Int = 0

    override fun parseData(response: JSONObject?) {
        serverRecall = Parser.jsonParse(response, "server_recall", DEFAULT_SERVER_RECALL)
        methodAttempts = Parser.jsonParse(response, "method_attempts", DEFAULT_METHOD_ATTEMPTS)
        methodTimeout = Parser.jsonParse(response, "method_timeout", DEFAULT_METHOD_TIMEOUT)
        // The default is methodTimeout, so this line must come after it. With no key, exceptional
        // methods get the common timeout.
        exceptionalMethodTimeout = Parser.jsonParse(response, "exceptional_method_timeout", methodTimeout)
        exceptionalTimeoutMethodsList = Parser.createList(Parser.jsonParse(response, "exceptional_methods", JSONArray()))
        // This writes into a shared map and only adds or replaces entries; names missing from a
        // later declaration keep their old timeout.
        exceptionalTimeoutMethodsList?.forEach { ExceptionalMethodTimeoutArr.map[it] = exceptionalMethodTimeout }
        // login_errorsArr is an object, read value by value in key order. A value that does not
        // convert to Int is left out.
        loginErrorList = Parser.createList(Parser.jsonParse(response, "login_errorsArr", JSONObject()), 0)
        registrationErrorList = Parser.createList(Parser.jsonParse(response, "throw_to_registrationArr", JSONArray()), 0)
        throwErrorList = Parser.createList(Parser.jsonParse(response, "throw_errorArr", JSONArray()), 0)
        // Sent in minutes and kept in milliseconds, e.g. 5 becomes 300000; absent means no restart.
        restartOnIdle = Parser.jsonParse(response, "restart_on_idle", -1L).takeIf { it >= 0 }?.let { it * 60_000L }
        // TimeData reads its keys from the same "data" object. A null response leaves timeData
        // null.
        timeData = response?.let { TimeData().createResponse(it) as TimeData }
        translationsMap = toStringMap(Parser.jsonParse(response, "translationsArr", JSONObject()))
        mediaServer = Parser.jsonParse(response, "media_server", Parser.createTempString())
        colorsHashMap = toStringMap(Parser.jsonParse(response, "colorsArr", JSONObject()))
        htmlFontStyle = Parser.jsonParse(response, "html_font_style", Parser.createTempString())
        messageInterval = Parser.jsonParse(response, "message_interval", 0)
        // A missing app_banner still goes through AppBanner.createResponse, with an empty object.
        appBanner = Parser.jsonParse(response, "app_banner", JSONObject()).let { AppBanner().createResponse(it) as AppBanner }
        bannerDisplaySeconds = Parser.jsonParse(response, "banner_display_seconds", 0)
    }

    /**
     * Values that are objects or arrays become "", because the String conversion rejects them.
     */
    private fun toStringMap(jsonObject: JSONObject): HashMap<String?, String?> {
        val map = HashMap<String?, String?>()
        for (key in jsonObject.keys()) {
            map[key] = Parser.jsonParse(jsonObject, key, Parser.createTempString())
        }
        return map
    }

    companion object {
        private const val serialVersionUID = 1L
        /**
         * Units match the keys: 5000 ms for server_recall and 60 s for method_timeout.
         */
        private const val DEFAULT_SERVER_RECALL = 5000
        private const val DEFAULT_METHOD_ATTEMPTS = 3
        private const val DEFAULT_METHOD_TIMEOUT = 60
    }
}
