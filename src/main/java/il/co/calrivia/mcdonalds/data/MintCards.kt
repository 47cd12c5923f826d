/*
 * Builds a card group from a JSON object by reading its id and sub type id, then turning each
 * entry of its "cards" object into a MintGiftCard. createSortResponse fills a new instance rather
 * than the receiver, so the object it is called on stays unchanged.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class MintCards : SortResponse() {

    var mintCrdId: String? = null
    var mintSubTypeId: String? = null
    var cardsList: List<MintGiftCard> = ArrayList()

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val mintCards = MintCards()
        mintCards.mintSubTypeId = Parser.jsonParse(jsonObject, "sub_type_id", "")
        mintCards.mintCrdId = Parser.jsonParse(jsonObject, "id", "")
        mintCards.cardsList = parseCardsList(Parser.jsonParse(jsonObject, "cards", JSONObject()))
        return mintCards
    }

    // Each key of the "cards" object holds one card; the result is sorted.
    private fun parseCardsList(jsonParse: JSONObject?): List<MintGiftCard> {
        val currentCardsList = mutableListOf<MintGiftCard>()
        // A JSONObject does not guarantee any key order, so the sort below is what fixes the order
        // of the returned list.
        jsonParse!!.keys().forEach {
            val cardJson = Parser.jsonParse(jsonParse, it, JSONObject())
            val createResponse = MintGiftCard().createResponse(cardJson)
            currentCardsList.add(createResponse as MintGiftCard)
        }
        currentCardsList.sort()
        return currentCardsList
    }
}
