/*
 * Turns a reply's itemsArr entry into the faqs list of Faq objects.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.Faq
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetFaqsResponse : BaseServerRequestResponse() {

    var faqs = emptyList<Faq>()

    override fun parseData(response: JSONObject?) {
        // No null check: a null reply is passed straight to Parser.
        faqs = Parser.createList(Parser.jsonParse(response, "itemsArr", JSONObject()), Faq()) as List<Faq>
    }
}
