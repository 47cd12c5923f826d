/*
 * Turns the library reply into display texts and a paged shelf layout. parseData reads
 * translations and media from nested objects and fills the owned and not-owned lists, setting
 * isOwned by which list a book is in. It then builds pages once, in owned-first order. The text
 * helpers and layout methods derive everything from those two lists.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONArray
import org.json.JSONObject

class GetUserLibraryResponse : BaseServerRequestResponse() {

    /**
     * With 12 books per page and 3 per shelf, each page holds 4 shelves; changing either constant
     * changes both the layout and the page count.
     */
    companion object {
        private const val BOOKS_PER_PAGE = 12
        private const val BOOKS_PER_SHELF = 3
        private const val SHELVES_PER_PAGE = BOOKS_PER_PAGE / BOOKS_PER_SHELF
    }

    var title = ""
    var numberOfOwnedBooksTranslation = ""
    var numberOfTotalBooksTranslation = ""
    var popupNotOwnedTitle = ""
    var popupNotOwnedSubTitle = ""
    var popupNotOwnedMainImage = ""
    var notOwnedBooks: List<BookCatalogItem> = ArrayList()
    var ownedBooks: List<BookCatalogItem> = ArrayList()
    var pages: List<Page> = ArrayList()

    override fun parseData(response: JSONObject?) {
        // A null reply leaves every field as it was, including pages from any earlier parse.
        response ?: return

        val translations = Parser.jsonParse<JSONObject>(response, "translations", JSONObject())

        title = Parser.jsonParse<String>(translations, "title", "")
        numberOfOwnedBooksTranslation =
            Parser.jsonParse<String>(translations, "number_of_owned_books_translation", "")
        numberOfTotalBooksTranslation =
            Parser.jsonParse<String>(translations, "number_of_total_books_translation", "")
        popupNotOwnedTitle = Parser.jsonParse<String>(translations, "popup_not_owned_title", "")
        popupNotOwnedSubTitle = Parser.jsonParse<String>(translations, "popup_not_owned_sub_title", "")

        val media = Parser.jsonParse<JSONObject>(response, "media", JSONObject())

        popupNotOwnedMainImage = Parser.jsonParse<String>(media, "popup_not_owned_main_image", "")

        // Ownership comes from which array a book was parsed from, overriding whatever isOwned the
        // parsed item holds.
        notOwnedBooks = Parser.createList(Parser.jsonParse<JSONArray>(response, "not_owned_books", JSONArray()), BookCatalogItem())
            .apply {
                forEach { book ->
                    book.isOwned = false
                }
            }

        ownedBooks = Parser.createList(Parser.jsonParse<JSONArray>(response, "owned_books", JSONArray()), BookCatalogItem())
            .apply {
                forEach { book ->
                    book.isOwned = true
                }
            }

        // Must follow both list assignments, since createPages reads them.
        pages = createPages()
    }

    /**
     * Replaces every [X] with the owned count, e.g. 5 owned books turn "[X] books" into "5 books".
     */
    fun ownedBooksText(): String {
        return numberOfOwnedBooksTranslation.replace("[X]", ownedBooks.size.toString())
    }

    fun totalBooksText(): String {
        return numberOfTotalBooksTranslation.replace("[X]", (ownedBooks.size + notOwnedBooks.size).toString())
    }

    fun allBooks(ownedFirst: Boolean = true): List<BookCatalogItem> {
        return if (ownedFirst) ownedBooks + notOwnedBooks else notOwnedBooks + ownedBooks
    }

    fun createPages(ownedFirst: Boolean = true): List<Page> {
        // Example: 14 books give shelves of 3, 3, 3, 3 and 2, then one page of four shelves and
        // one page of one shelf; an empty library gives no pages.
        return allBooks(ownedFirst).chunked(BOOKS_PER_SHELF).map { Shelf(it.toMutableList()) }.chunked(SHELVES_PER_PAGE)
            .map { Page(it.toMutableList()) }
    }

    fun createShelves(ownedFirst: Boolean = true): List<Shelf> {
        return allBooks(ownedFirst).chunked(BOOKS_PER_SHELF).map { Shelf(it.toMutableList()) }
            .toMutableList()
    }

    /**
     * Agrees with createPages: 14 books give (14 + 11) / 12 = 2, and no books give 0.
     */
    fun pagesCount(ownedFirst: Boolean = true): Int {
        val allBooksCount = allBooks(ownedFirst).size
        // Rounded up so a partly filled page still counts
        return (allBooksCount + BOOKS_PER_PAGE - 1) / BOOKS_PER_PAGE
    }

    /**
     * Reads the pages built in parseData, so it returns null for an index outside them or before
     * any parse.
     */
    fun getPage(index: Int, ownedFirst: Boolean = true): Page? {
        return pages.getOrNull(index)
    }


}
