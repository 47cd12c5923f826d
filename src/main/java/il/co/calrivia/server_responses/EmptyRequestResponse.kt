package il.co.calrivia.server_responses

import org.json.JSONObject

/**
 * Used for requests whose reply has no body fields to read.
 */
class EmptyRequestResponse : BaseServerRequestResponse() {

    // region overrides

    /***
     * {@inheritDoc}
     */
    override fun parseData(response: JSONObject) {

        // there is no data to parse in a empty server response
    }

    // endregion
}
