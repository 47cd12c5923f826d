/*
 * Represents a section row in the notification list: either a parsed sub-title with its checkbox
 * items, or a synthetic row given a fixed type such as a button or separator. The no-arg
 * constructor serves parsing through createSortResponse, which returns a new instance. The typed
 * constructor builds rows that never touch JSON.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.interfaces.INotification
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse

import org.json.JSONObject

class NotificationOptionGroupItem : SortResponse, INotification {
    override var title: String? = null
    var notificationsOptionList: List<NotificationOptionItem>? = null
        private set
    override var notificationType: INotification.NotificationTypeEnum? = null
        private set

    constructor()

    constructor(type: INotification.NotificationTypeEnum) {
        this.notificationType = type
    }

    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        return NotificationOptionGroupItem().apply {
            // A missing type gives SUB_TITLE. The heading is read from sub_title, not title.
            this.notificationType = INotification.NotificationTypeEnum.values()[Parser.jsonParse(jsonObject, "type", INotification.NotificationTypeEnum.SUB_TITLE.ordinal)]
            this.title = Parser.jsonParse(jsonObject, "sub_title", Parser.createTempString())
            val jsonArr = Parser.jsonParse(jsonObject, "itemsArr", Parser.createTempJsonArray())
            // Parser.createList gets a NotificationOptionItem prototype to build each element of
            // the group's items.
            this.notificationsOptionList = Parser.createList(jsonArr, NotificationOptionItem()) as List<NotificationOptionItem>
        }
    }
}
