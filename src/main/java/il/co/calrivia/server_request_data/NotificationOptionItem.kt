/*
 * Holds one toggleable notification setting parsed from a JSON entry. createSortResponse fills a
 * new instance and leaves the receiver untouched.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.interfaces.INotification
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse

import org.json.JSONObject

class NotificationOptionItem : SortResponse(), INotification {
    /**
     * This is the only field with a public setter, so the checked state can change after parsing.
     * It starts from the JSON mode flag.
     */
    var isChecked = false
    var paramName: String? = null
        private set
    override var title: String? = null
        private set
    var isActive = false
        private set
    override var notificationType: INotification.NotificationTypeEnum? = null
        private set

    override fun createSortResponse(jsonObject: JSONObject): SortResponse = NotificationOptionItem().apply {
        this.paramName = Parser.jsonParse(jsonObject, "param_name", Parser.createTempString())
        this.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        this.isChecked = Parser.jsonParse(jsonObject, "mode", false)
        // A missing active key counts as true, so an item is enabled unless the JSON says
        // otherwise.
        this.isActive = Parser.jsonParse(jsonObject, "active", true)
        // type is read as an enum ordinal and defaults to CHECKBOX. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.notificationType = INotification.NotificationTypeEnum.values()[Parser.jsonParse(jsonObject, "type", INotification.NotificationTypeEnum.CHECKBOX.ordinal)]
    }
}
