/*
 * Builds a new BookCatalogItem from JSON, reading id, name, cover and favorite flag with fallback
 * defaults; isOwned and bookInLibrary are not read here, so they stay false and empty.
 */
package il.co.calrivia.mcdonalds.data.boosks

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class BookCatalogItem : SortResponse() {
    var bookId: Int = 0
    var isFavorite: Boolean = false
    var isOwned: Boolean = false
    var bookName: String = ""
    var bookCover: String = ""
    var bookInLibrary: String = ""

    override fun createSortResponse(jsonObject: JSONObject?): SortResponse {
        // The result is a fresh instance, and the receiver is left unchanged.
        val item = BookCatalogItem()
        item.bookId = Parser.jsonParse(jsonObject, "book_id", 0)
        item.bookName = Parser.jsonParse(jsonObject, "book_name", "")
        item.bookCover = Parser.jsonParse(jsonObject, "book_cover", "")
        item.isFavorite = Parser.jsonParse(jsonObject, "is_favorite", false)
        return item
    }
}
