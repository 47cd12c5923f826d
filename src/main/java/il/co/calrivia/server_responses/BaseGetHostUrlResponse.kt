/*
 * Reads a posting URL, a fetching URL and a header color hex from a server JSON reply into fields
 * that only this class and its subclasses can set.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.parser.Parser
import org.json.JSONObject

open class BaseGetHostUrlResponse : BaseServerRequestResponse() {

    // region members

    /***
     * The colors.
     */
    var colorHeaderHex: String = ""
        protected set

    /***
     * The url post notification url.
     */
    var postUrl: String = ""
        protected set

    /***
     * The get notifications url.
     */
    var getUrl: String = ""
        protected set

    // endregion

    // region overrides

    /***
     * {@inheritDoc}
     */
    override fun parseData(response: JSONObject) {

        // The posting URL is read from the "url" key.
        postUrl = Parser.jsonParse(response, "url", Parser.createTempString())

        // An empty JSONObject is the default for "color", so the inner "hex" lookup always has an
        // object to read, with "#264f36" as its default.
        colorHeaderHex = Parser.jsonParse(Parser.jsonParse(response, "color",
                JSONObject()), "hex", "#264f36")

        getUrl = Parser.jsonParse(response, "get_url", Parser.createTempString())
    }

    // endregion

    companion object {

        private const val serialVersionUID = 7207512328567153194L

    }
}
