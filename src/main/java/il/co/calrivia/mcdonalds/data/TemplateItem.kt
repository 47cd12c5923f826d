/*
 * Holds one template element's size, position, depth and id, built from JSON, copied from another
 * item, or given directly.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import org.json.JSONObject
import java.io.Serializable

class TemplateItem : Serializable {

    var imageUrl: String = "/_media/media/20/218.png?t=1398343133"

    var zValue: Float = 0.toFloat()

    var width: Int = 0
    var height: Int = 0

    var xValue: Float = 0.toFloat()
    var yValue: Float = 0.toFloat()


    var bundleGroupName: String? = null
    var indexInGroup: String? = null
    var id: String? = null

    constructor(zValue: Float, jsonObject: JSONObject) {
        this.zValue = zValue
        // Values are read as text and then parsed, so a non-numeric string throws
        // NumberFormatException. A width or height with a fraction, such as "12.5", also throws.
        this.xValue = jsonObject.getString("xPosition").toFloat()
        this.yValue = jsonObject.getString("yPosition").toFloat()
        width = Integer.valueOf(jsonObject.getString("width"))
        height = Integer.valueOf(jsonObject.getString("height"))
        id = Parser.jsonParse(jsonObject, "id", "")
    }

    /**
     * Copies geometry, depth and id only, so imageUrl, bundleGroupName and indexInGroup keep their
     * defaults.
     */
    constructor(another: TemplateItem) {
        this.width = another.width
        this.height = another.height

        this.xValue = another.xValue
        this.yValue = another.yValue

        this.zValue = another.zValue
        this.id = another.id
    }

    constructor(id: String?, width: Float, height: Float, x: Float, y: Float, z: Float) {
        this.id = id
        // Float sizes are truncated, so 99.9 becomes 99.
        this.width = width.toInt()
        this.height = height.toInt()

        xValue = x
        yValue = y
        zValue = z
    }

    fun hasId(): Boolean {
        return !id.isNullOrEmpty()
    }
}
