/*
 * Holds one book's details from a server JSON reply. parseData copies the top-level id and
 * favorite flag, the display texts from the nested translations object and the media paths from
 * the media object. The paging helpers read only pagingInfo, so they give real values only after
 * parseData has filled it, and each call runs the regex again.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class GetBookResponse : BaseServerRequestResponse() {
    var isFavorite = false
    var bookId     = ""

    var bookName              = ""
    var author                = ""
    var readingTime           = ""
    var pagingInfo            = ""
    var turnOnReading         = ""
    var turnOffReading        = ""
    var favoriteTranslation   = ""
    var wordBankButton        = ""

    var bookCover = ""
    var bookVideo = ""

    override fun parseData(response: JSONObject?) {
        // A null reply returns early and keeps every field at its initial empty or false value.
        response ?: return

        bookId     = Parser.jsonParse(response, "book_id", "")
        isFavorite = Parser.jsonParse(response, "is_favorite", false)

        // Nested objects are read with an empty JSONObject default, so the reads below still run
        // when translations is absent.
        val translations = Parser.jsonParse(response, "translations", JSONObject())
        bookName        = Parser.jsonParse(translations, "book_name", "")
        author          = Parser.jsonParse(translations, "author", "")
        readingTime     = Parser.jsonParse(translations, "reading_time", "")
        pagingInfo      = Parser.jsonParse(translations, "paging_info", "")
        turnOnReading   = Parser.jsonParse(translations, "turn_on_reading", "")
        turnOffReading  = Parser.jsonParse(translations, "turn_off_reading", "")

        favoriteTranslation   = Parser.jsonParse(translations, "favorite_translation", "")
        wordBankButton        = Parser.jsonParse(translations, "word_bank_button", "")

        val media = Parser.jsonParse(response, "media", JSONObject())
        bookCover = Parser.jsonParse(media, "book_cover", "")
        bookVideo = Parser.jsonParse(media, "book_video", "")
    }

    data class Paging(val current: Int, val total: Int)

    // The first two numbers found in pagingInfo are taken as current page and total pages
    fun parsePagingInfo(): Paging? {
        if(pagingInfo.isBlank()) return null

        /**
         * Example: "Page 3 of 12" gives [3, 12] and Paging(3, 12); a digit run too large for Int
         * makes toInt throw.
         */
        val numbers = Regex("\\d+").findAll(pagingInfo).map { it.value.toInt() }.toList()
        /**
         * A single number such as "Page 3" yields null rather than a partial Paging.
         */
        if(numbers.size < 2) return null

        return Paging(numbers[0], numbers[1])
    }

    fun currentPageOrNull() = parsePagingInfo()?.current

    /**
     * Returns 0 for blank or unparsable pagingInfo, so a caller can't tell that case apart from a
     * parsed page 0.
     */
    fun currentPageOrZero() = currentPageOrNull() ?: 0

    fun totalPagesOrNull() = parsePagingInfo()?.total

    fun totalPagesOrZero() = totalPagesOrNull() ?: 0
}
