/*
 * Parses a home page button from JSON: a title, on and off media ids, and a key mapped to a
 * HomePageIconButtonType.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.mcdonalds.enums.HomePageIconButtonType
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class HomePageButton : SortResponse() {
	var title = ""
	var url = ""
	var urlOff = ""
	var type = HomePageIconButtonType.NONE

	/**
	 * Ignores this instance's fields and returns a newly filled button.
	 */
	override fun createSortResponse(jsonObject: JSONObject): SortResponse {
		val homePageButton = HomePageButton()

		homePageButton.title = Parser.jsonParse(jsonObject, "title", "")
		homePageButton.url = Parser.jsonParse(jsonObject, "media_id", "")
		homePageButton.urlOff = Parser.jsonParse(jsonObject, "media_id_off", "")

		val key = Parser.jsonParse(jsonObject, "key", "")
		// An empty key keeps the NONE default; a key matching no entry also yields NONE, otherwise
		// the first entry with an equal key is used.
		if (key.isNotEmpty())
			homePageButton.type = HomePageIconButtonType.entries.find { it.key == key } ?: HomePageIconButtonType.NONE

		return homePageButton
	}


}
