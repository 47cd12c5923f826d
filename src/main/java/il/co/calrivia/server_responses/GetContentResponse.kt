/*
 * Turns a content reply into a ContentPage, built by ContentPage's own createResponse from the
 * whole JSON object and exposed read-only.
 */
package il.co.calrivia.server_responses

import il.co.calrivia.server_request_data.ContentPage

import org.json.JSONObject

class GetContentResponse : BaseServerRequestResponse() {

    var contentPage: ContentPage? = null
        private set

    override fun parseData(response: JSONObject) {
        contentPage = ContentPage().createResponse(response) as ContentPage
    }
}
