/*
 * Holds one additional item read from a JSON object: its MECN_MEIM_ID value, display name and
 * image URL, each parsed with an empty-string default.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import java.io.Serializable
import org.json.JSONObject

class AdditionalItemSilhouette(jsonObject: JSONObject): Serializable {

    val serialVersionUID = -3043712431093875120L

    var mecnMeimId: String = Parser.jsonParse(jsonObject, "MECN_MEIM_ID", "")
    var name: String = Parser.jsonParse(jsonObject, "MEIM_AddChangeName", "")
    var imageUrl: String = Parser.jsonParse(jsonObject, "image", "")

}
