/*
 * Parses a book's word bank screen: title and button text from translations, the main image path
 * from media, and the word_bank array turned into WordBankItem objects.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.boosks.WordBankItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetBookWordBankResponse : BaseServerRequestResponse() {
    var title = ""
    var button = ""

    var mainImage = ""

    var wordBank: List<WordBankItem> = ArrayList()

    override fun parseData(response: JSONObject?) {
        // A null reply leaves the empty defaults in place.
        response ?: return

        val translations = Parser.jsonParse(response, "translations", JSONObject())
        title = Parser.jsonParse(translations, "title", "")
        button = Parser.jsonParse(translations, "button", "")

        val media = Parser.jsonParse(response, "media", JSONObject())
        mainImage = Parser.jsonParse(media, "main_image", "")

        val wordBankArr = Parser.jsonParse(response, "word_bank", JSONArray())
        // The result replaces the whole list, so a repeated parse doesn't append to earlier items.
        wordBank = Parser.createList(wordBankArr, WordBankItem())
    }
}
