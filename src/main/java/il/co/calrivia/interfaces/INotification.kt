/*
 * A notification entry with an order number, an optional title and an optional row type from
 * NotificationTypeEnum.
 */
package il.co.calrivia.interfaces

interface INotification {

    enum class NotificationTypeEnum {
        CHECKBOX,
        SUB_TITLE,
        SUB_TITLE_WITH_BTN,
        FRAME_CHOOSE_AREA,
        SEPARATOR,
        MAIN_HEADER,
        UNSELECT_ALL,
        MAIL
    }

    fun getOrderNum(): Int

    val title: String?

    val notificationType: NotificationTypeEnum?
}
