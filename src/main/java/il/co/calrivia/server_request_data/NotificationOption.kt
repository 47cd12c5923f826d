/*
 * Parses a notification settings block into a header model and flattens its itemsArr into one
 * ordered list of INotification rows. createSortResponse reads the block's own fields and hands
 * the raw array to parseObjectByType. That method turns each entry into either one checkbox row,
 * or a group row followed by its items, an optional area-choice button and a separator. Button
 * text comes from the app's translation table, so BaseApplication.app must be ready before
 * parsing. Rows of different classes share the list and are told apart by notificationType.
 */
package il.co.calrivia.server_request_data

import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.INotification
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse

import org.json.JSONArray
import org.json.JSONObject

class NotificationOption : SortResponse(), INotification {
    override var title: String? = null
        private set
    var text: String? = null
        private set
    var notificationItemsList: List<INotification>? = null
        private set
    /**
     * A missing active key gives false here, while NotificationOptionItem gives true for the same
     * key.
     */
    var isActive = false
        private set

    override fun createSortResponse(jsonObject: JSONObject): SortResponse = NotificationOption().apply {
        this.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        this.text = Parser.jsonParse(jsonObject, "text", Parser.createTempString())
        this.notificationItemsList = parseObjectByType(Parser.jsonParse(jsonObject, "itemsArr", Parser.createTempJsonArray()))
        this.isActive = Parser.jsonParse(jsonObject, "active", false)
    }

    /**
     * Output order follows itemsArr order, with any rows a group adds inserted right after that
     * group.
     */
    private fun parseObjectByType(itemsArr: JSONArray): List<INotification> {
        val notificationItemsList = ArrayList<INotification>()
        val arrayLength = itemsArr.length()
        for (i in 0 until arrayLength) {
            val jsonObject = Parser.jsonParse(itemsArr, i, JSONObject())
            // type is an enum ordinal. A missing field gives CHECKBOX, and a value outside 0 until
            // values().size throws ArrayIndexOutOfBoundsException. Types other than the three
            // handled below add nothing.
            val notificationTypeEnum = INotification.NotificationTypeEnum.values()[Parser.jsonParse(jsonObject, "type", INotification.NotificationTypeEnum.CHECKBOX.ordinal)]
            when (notificationTypeEnum) {
                INotification.NotificationTypeEnum.CHECKBOX -> notificationItemsList.add(NotificationOptionItem().createResponse(jsonObject) as NotificationOptionItem)
                INotification.NotificationTypeEnum.SUB_TITLE, INotification.NotificationTypeEnum.SUB_TITLE_WITH_BTN -> {
                    // Group entries of either sub-title type are added with their items.
                    val item: NotificationOptionGroupItem? = NotificationOptionGroupItem().createResponse(jsonObject) as NotificationOptionGroupItem?
                    if (item != null) {
                        notificationItemsList.add(item)
                        // The group's items follow the group row directly, so the list reads
                        // header then children. The !! relies on
                        // NotificationOptionGroupItem.createSortResponse assigning this list.
                        notificationItemsList.addAll(item.notificationsOptionList!!)
                        // Only groups whose own parsed type is SUB_TITLE_WITH_BTN get a button.
                        if (item.notificationType == INotification.NotificationTypeEnum.SUB_TITLE_WITH_BTN) {
                            // A group with no items shows the no-areas text instead of the
                            // register-areas text. Each lookup also passes a string resource id.
                            val btnTitle =
                                if (item.notificationsOptionList!!.isNotEmpty())
                                    BaseApplication.app.appManager.translations.getTranslation(KEY_NEWS_LETTER_REGISTER_AREAS_BTN, R.string.news_letter_register_areas_btn)
                                else
                                    BaseApplication.app.appManager.translations.getTranslation(KEY_NEWS_LETTER_REGISTER_AREAS_NO_AREAS_BTN, R.string.news_letter_register_areas_no_areas_btn)
                            // The button is a synthetic group row with no JSON behind it, so its
                            // notificationsOptionList stays null.
                            val button = NotificationOptionGroupItem(INotification.NotificationTypeEnum.FRAME_CHOOSE_AREA).apply {
                                title = btnTitle
                            }

                            notificationItemsList.add(button)
                        }
                        // This checks the total entry count, not the position. With two entries
                        // every group gets a separator, the last one included, and a lone group
                        // gets none.
                        if (itemsArr.length() > 1) {
                            val notificationTypeItem = NotificationOptionGroupItem(INotification.NotificationTypeEnum.SEPARATOR)
                            notificationItemsList.add(notificationTypeItem)
                        }
                    }
                }
                else -> {}
            }
        }
        return notificationItemsList
    }

    /**
     * The header always reports MAIN_HEADER, whatever its JSON holds.
     */
    override val notificationType: INotification.NotificationTypeEnum
        get() = INotification.NotificationTypeEnum.MAIN_HEADER

    companion object {
        /**
         * Translation keys for the area button. The bundled string resources passed alongside them
         * are used with getTranslation.
         */
        private const val KEY_NEWS_LETTER_REGISTER_AREAS_BTN = "news_letter_register_areas_btn"
        private const val KEY_NEWS_LETTER_REGISTER_AREAS_NO_AREAS_BTN = "news_letter_register_areas_no_areas_btn"
    }
}
