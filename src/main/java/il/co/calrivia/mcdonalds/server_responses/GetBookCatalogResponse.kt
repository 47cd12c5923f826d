/*
 * Parses a book catalog: its selection case, translated texts, main image and two lists, owned
 * books and available books. parseData marks every owned book as owned and gives it the library
 * label, then stores a combined list in allBooks. allBooks() can rebuild that combination in
 * either order.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.mcdonalds.enums.CatalogCase
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetBookCatalogResponse : BaseServerRequestResponse() {

    /**
     * Holds NOT_SELECTABLE until parseData maps the numeric case field through
     * CatalogCase.fromValue.
     */
    var case: CatalogCase
    var title = ""
    var subTitle = ""
    var button = ""
    var bookInLibrary = ""
    var content = ""
    var mainImage = ""
    var availableBooks: List<BookCatalogItem> = mutableListOf()
    var ownedBooks: List<BookCatalogItem> = mutableListOf()
    var allBooks: List<BookCatalogItem> = mutableListOf()

    init {
        case = CatalogCase.NOT_SELECTABLE
    }

    override fun parseData(response: JSONObject?) {
        case = CatalogCase.fromValue((Parser.jsonParse(response, "case", 0) as Number).toInt())
        val translations = Parser.jsonParse(response, "translations", JSONObject())
        title = Parser.jsonParse(translations, "title", "")
        subTitle = Parser.jsonParse(translations, "sub_title", "")
        button = Parser.jsonParse(translations, "button", "")
        bookInLibrary = Parser.jsonParse(translations, "book_in_library", "")
        content = Parser.jsonParse(translations, "content", "")
        mainImage = Parser.jsonParse(Parser.jsonParse(response, "media", JSONObject()), "main_image", "")
        availableBooks = Parser.createList(Parser.jsonParse(response, "available_books", JSONArray()),
            BookCatalogItem()
        ) as List<BookCatalogItem>
        ownedBooks = Parser.createList(Parser.jsonParse(response, "owned_books", JSONArray()),
            BookCatalogItem()
        ) as List<BookCatalogItem>
        // These two steps must follow the bookInLibrary read above, or owned books would get the
        // empty starting text.
        ownedBooks.forEach { it.isOwned = true }
        ownedBooks.forEach { it.bookInLibrary = bookInLibrary }
        // Passing false puts available books first: available [A, B] and owned [C] give [A, B, C].
        allBooks = allBooks(false)
    }

    /**
     * Builds a new list on each call, so the allBooks field is a snapshot that later changes to
     * either list do not reach. The default of true gives [C, A, B].
     */
    fun allBooks(ownedFirst: Boolean = true): List<BookCatalogItem> {
        val owned: List<BookCatalogItem>
        val available: List<BookCatalogItem>
        if (ownedFirst) {
            owned = ownedBooks
            available = availableBooks
        } else {
            owned = availableBooks
            available = ownedBooks
        }
        return owned.plus(available).toMutableList()
    }
}
