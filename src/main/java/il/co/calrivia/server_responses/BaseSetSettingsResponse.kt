package il.co.calrivia.server_responses

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BasePopupManager
import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.CollectionUtils
import org.json.JSONObject

open class BaseSetSettingsResponse : BaseServerRequestResponse() {

    // region Constants

    companion object {
        private const val serialVersionUID = -8120118256011073222L
        /**
         * Marks that no server time came back; the default for serverTimeInMilli is 0 for the same
         * case.
         */
        const val NO_SERVER_TIME: Long = 0 // there is no server time
    }

    //endregion

    // region members

    /**
     * The core base64 string of the splash image.
     */
    private var splashImageUrl: String? = null

    /**
     * The familiar ip map.
     */
    private var familiarIpMap: HashMap<String, String>? = null

    /**
     * The current server time in milli seconds.
     */
    private var serverTimeInMilli: Long = 0

    /**
     * The current cache hash.
     */
    private var cacheHash: String? = null

    /**
     * The current cache version.
     */
    private var cacheVersion: String? = null

    /**
     * The array list of methods that the user do not want to send as a POST request
     */
    var methodsToSendAsGetRequest: ArrayList<String> = ArrayList()
        protected set

    /**
     * The current familiar ip status.
     */
    private var isFamiliarIp: Boolean = false

    /**
     * List of removed popups cached arr.
     */
    private var removePopupsCachedArr: List<String>? = null

    //endregion

    // region overrides

    /***
     * {@inheritDoc}
     */
    override fun parseData(response: JSONObject) {

        splashImageUrl = Parser.jsonParse(response, "splash_background_base64", Parser.createTempString())

        removePopupsCachedArr = Parser.createList(Parser.jsonParse(response,
                "remove_pupups_cacheArr", JSONObject()), Parser.createTempString())

        // Runs right after the list is parsed, so popups the server marks as removed leave the
        // disk before any of this response is used.
        removePopupsCachedArr()

        familiarIpMap = CollectionUtils.stringToHashmap(
                Parser.jsonParse(response, "familiar_ip", Parser.createTempString()))

        cacheHash = Parser.jsonParse(response, "request_cache_hash", "")

        cacheVersion = Parser.jsonParse(response, "cache_version", "")

        // The server sends seconds; multiplying by 1000 gives milliseconds, so 1700000000 becomes
        // 1700000000000. The cast through Number accepts either an int or a long from the JSON,
        // and a missing key keeps the current value.
        serverTimeInMilli = (Parser.jsonParse(response, "server_time", serverTimeInMilli) as Number).toLong() * 1000

        // The methods come as an object keyed "0", "1", ... rather than a JSON array; each index
        // is read as a string key, and a missing one adds an empty string.
        Parser.jsonParse(response, "get_methodsArr", JSONObject()).let {
            val length = it.length()
            // An empty object gives length 0, so the range 0..-1 is empty and nothing is added.
            for (i in 0..(length - 1))
                methodsToSendAsGetRequest.add(Parser.jsonParse(it, Integer.toString(i), ""))
        }

        isFamiliarIp = Parser.jsonParse(response, "is_familiar_ip", false)

        // Sets the request manager's flag as part of parsing, so it follows the latest settings
        // response.
        BaseApplication.getApp().requestManager.isFamiliarIp = isFamiliarIp
    }

    // endregion

    // region help methods

    /**
     * Remove all the popups from the disk that the server
     * indicates to be removed.
     */
    private fun removePopupsCachedArr() {

        // taking the popup class name
        val popupTag = BasePopupManager::class.java.name

        removePopupsCachedArr?.let { popupsToRemove ->

            // removing from disk every popup that the server told us to remove
            BaseApplication.getApp().sharedPreferences?.cache?.get(popupTag)?.keys?.let {
                for (popupName in it)
                    // A cached popup key is matched by its text before the first underscore, so
                    // "welcome_3" is removed when the server lists "welcome".
                    if (popupsToRemove.contains(popupName.split("_".toRegex())
                                    .dropLastWhile { part -> part.isEmpty() }.toTypedArray()[0]))
                        BaseApplication.getApp().removeFromDisk(popupTag, popupName)
            }
        }

    }

    // endregion

    // region getters and setters

    /**
     * @return the splashImageUrl
     */
    fun getSplashImageUrl(): String? = splashImageUrl

    /***
     * Gets the familiar ip map.
     * @return The map.
     */
    fun getFamiliarIpMap(): HashMap<String, String>? = familiarIpMap

    /***
     * The current server time in milli seconds from epoch.
     * @return The time.
     */
    fun getServerTimeInMilli(): Long = serverTimeInMilli

    /***
     * Gets the cache hash.
     * @return The hash.
     */
    fun getCacheHash(): String? = cacheHash


    /***
     * Gets the cache version.
     * @return The version.
     */
    fun getCacheVersion(): String? = cacheVersion


    /**
     * @return the isFamiliarIp
     */
    fun isFamiliarIp(): Boolean {
        return isFamiliarIp
    }

    /**
     * @param isFamiliarIp the isFamiliarIp to set
     */
    fun setFamiliarIp(isFamiliarIp: Boolean) {
        this.isFamiliarIp = isFamiliarIp
    }

    //endregion
}
