/*
 * Holds a word and its synonyms parsed from JSON, and splits the comma-separated synonyms on
 * demand.
 */
package il.co.calrivia.mcdonalds.data.boosks

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class WordBankItem : SortResponse() {
    var word: String = ""
    var synonyms: String = ""

    override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        val item = WordBankItem()
        item.word = Parser.jsonParse(jsonObject, "word", "")
        item.synonyms = Parser.jsonParse(jsonObject, "synonyms", "")
        return item
    }

    fun synonymsList(): List<String> {
        // Example: " big, large ,,huge" gives [big, large, huge]; blank pieces are dropped, so an
        // empty string yields an empty list.
        return synonyms.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }
}
