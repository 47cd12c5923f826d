/*
 * Reads the server's verdict on the app version, along with an app store URL and a message.
 * parseData stores the state as an enum ordinal, and versionState converts it back to the enum on
 * each read.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.parser.Parser

import org.json.JSONObject

class ValidateVersionResponse : BaseServerRequestResponse() {

    enum class VersionStateEnum {
        VALID, DEPRECATED, NOT_SUPPORTED
    }

    private var versionStateOrdinal: Int = 0

    var appStoreUrl: String? = null
        private set

    var validateVersionMessage: String? = null
        private set

    override fun parseData(response: JSONObject) {
        versionStateOrdinal =
                parseVersionState(Parser.jsonParse(response, "versionState", Parser.createTempString()) as String?)
        appStoreUrl = Parser.jsonParse(response, "appStoreUrl", Parser.createTempString()) as String?
        validateVersionMessage = Parser.jsonParse(response, "message", Parser.createTempString()) as String?
    }

    /**
     * The match is exact and case-sensitive: "valid" gives 0 and "deprecated" gives 1. Anything
     * else, including null or "Valid", gives NOT_SUPPORTED (2).
     */
    private fun parseVersionState(data: String?): Int {
        return if (data == "valid") {
            VersionStateEnum.VALID.ordinal
        } else if (data == "deprecated") {
            VersionStateEnum.DEPRECATED.ordinal
        } else {
            VersionStateEnum.NOT_SUPPORTED.ordinal
        }
    }

    /**
     * Before parseData runs, the ordinal is 0, so this reads VALID.
     */
    val versionState: VersionStateEnum
        get() = VersionStateEnum.values()[versionStateOrdinal]

    companion object {
        private const val serialVersionUID: Long = 5419064128141575556L
    }
}
