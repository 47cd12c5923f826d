/*
 * Reads a themed category's display settings from a server JSON object: title and subtitle,
 * hierarchy flag, music button texts, animation and logo links, audio URL, and flags for showing
 * the play button and the animation.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class ThemedCategory : SortResponse() {
    var categoryId: Int = 0

    var isHierarchy: Boolean = false
    var title: String = ""
    var subTitle: String = ""
    var musicOnBtnText: String = ""
    var musicOffBtnText: String = ""
    var animationLink: String = ""
    var logoImage: String = ""
    var audioUrl: String =""


    var showPlayButton: Boolean = false
    var shouldShowAnimation: Boolean = false


    /**
     * Acts as a factory: it fills and returns a new ThemedCategory and leaves this instance
     * untouched, so callers must use the result. Each missing key falls back to 0, false or an
     * empty string.
     */
    override fun createSortResponse(serverResponseObject: JSONObject?): SortResponse {
        val themedCategory = ThemedCategory()
        themedCategory.categoryId =
            Parser.jsonParse(serverResponseObject, "category_id", 0)
        themedCategory.title = Parser.jsonParse(serverResponseObject, "title", "")
        themedCategory.subTitle = Parser.jsonParse(serverResponseObject, "subtitle", "")

        themedCategory.isHierarchy =
            Parser.jsonParse(serverResponseObject, "is_hierarchy", false)

        themedCategory.showPlayButton =
            Parser.jsonParse(serverResponseObject, "show_play_button", false)
        themedCategory.musicOnBtnText =
            Parser.jsonParse(serverResponseObject, "music_on_button_text", "")
        themedCategory.musicOffBtnText =
            Parser.jsonParse(serverResponseObject, "music_off_button_text", "")

        themedCategory.shouldShowAnimation =
            Parser.jsonParse(serverResponseObject, "show_animation", false)
        themedCategory.animationLink =
            Parser.jsonParse(serverResponseObject, "animation", "")
        themedCategory.logoImage =
            Parser.jsonParse(serverResponseObject, "logo", "")
        themedCategory.audioUrl =
            Parser.jsonParse(serverResponseObject, "audio_url", "")

        return themedCategory
    }

}
