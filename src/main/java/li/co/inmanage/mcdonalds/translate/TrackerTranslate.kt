/*
 * Holds the display strings for an order-tracking screen, one public mutable String per text. The
 * no-argument constructor leaves every field set to its lookup key. The secondary constructor
 * first runs that one through this(), so the initializers are already in place. It then replaces
 * each field by passing its key and the given JSONObject to Translators.getTranslte. Callers read
 * the fields directly after construction, and nothing here rereads the JSON, so a new set of
 * translations needs a new instance.
 */
package li.co.inmanage.mcdonalds.translate

import org.json.JSONObject

/**
 * Built with no arguments, an instance exposes the raw key strings, which can stand in for text
 * when no translation data is at hand.
 */
class TrackerTranslate() {

    /**
     * The initial value of each field is the exact key sent to the lookup. Changing a string
     * literal therefore changes which entry is fetched, while renaming the property does not.
     */
    var mobileTrackerMCoinsInfo: String = "mobile_tracker_mcoins_info"
    var mobileTrackerStatusMake: String = "mobile_tracker_status_make"
    var mobileTrackerStatusReady: String = "mobile_tracker_status_ready"
    var mobileTrackerStatusTaken: String = "mobile_tracker_status_taken"
    var mobileTrackerOrderNum : String = "mobile_tracker_order_num"
    var mobileTrackerOrderTxt : String = "mobile_tracker_order_txt"
    var mobileTrackerMakeMainTitleStatus : String = "mobile_tracker_make_main_title_status"
    var mobileTrackerReadyMainTitleStatus : String = "mobile_tracker_ready_main_title_status"
    var mobileTrackerTakenMainTitleStatus : String = "mobile_tracker_taken_main_title_status"
    var mobileTrackerMakeServeToTableMainTitleStatus : String = "mobile_tracker_make_serve_to_table_main_title_status"
    var mobileTrackerReadyServeToTableMainTitleStatus : String = "mobile_tracker_ready_serve_to_table_main_title_status"
    var mobileTrackerMakeServeToCarMainTitleStatus : String = "mobile_tracker_make_serve_to_car_main_title_status"
    var mobileTrackerReadyServeToCarMainTitleStatus : String = "mobile_tracker_ready_serve_to_car_main_title_status"
    var mobileTrackerEditServeToTableTitle: String = "mobile_tracker_edit_serve_to_table_title"
    var mobileTrackerReadyDriveMainTitleStatus : String = "mobile_tracker_ready_drive_main_title_status"
    var mobileTrackerBtnServeToTable: String = "mobile_tracker_btn_serve_to_table"
    var mobileTrackerBtnServeToCar: String = "mobile_tracker_btn_serve_to_car"
    var mobileTrackerReadySelfServeTitle: String = "mobile_tracker_ready_self_serve_title"
    var mobileTrackerStatusDelivery:String="mobile_tracker_status_delivery"

    /**
     * These fields take part in the lookup exactly like the group above; the blank line only
     * groups them visually.
     */
    var mobileTrackerStatusPending: String = "mobile_tracker_status_pending"
    var mobileTrackerStatusTextPending: String = "mobile_tracker_status_text_pending"
    var mobileTrackerStatusTextMake: String = "mobile_tracker_status_text_make"
    var mobileTrackerStatusTextReady: String = "mobile_tracker_status_text_ready"
    var mobileTrackerStatusTextTaken: String = "mobile_tracker_status_text_taken"
    var mobileTrackerStatusTextDeliveryFuturePending: String = "mobile_tracker_status_text_delivery_future_pending"
    /**
     * The key's word order differs from the property name: it reads estimated_delivery_time, so
     * searching the JSON for the property name's wording will not find this entry.
     */
    var mobileTrackerStatusTextDeliveryEstimatedTime: String = "mobile_tracker_status_text_estimated_delivery_time"
    /**
     * This key also departs from the property name: it begins with mobile_delivery_tracker rather
     * than mobile_tracker.
     */
    var mobileTrackerDeliveryMapTitle: String = "mobile_delivery_tracker_map_title"

    // Each field holds its translation key until replaced by the looked-up text (the key is the fallback)
    constructor(jsonObject: JSONObject) : this() {
        // Each call passes the field's current value twice, once as the key and once as the last
        // argument. Every field is read only on its own line and before its own assignment, so the
        // order of these lines does not affect the result. For example, if the lookup returns its
        // last argument for an absent key, mobileTrackerMCoinsInfo keeps
        // "mobile_tracker_mcoins_info".
        mobileTrackerMCoinsInfo = Translators.getTranslte(jsonObject, mobileTrackerMCoinsInfo, mobileTrackerMCoinsInfo)
        mobileTrackerStatusMake = Translators.getTranslte(jsonObject, mobileTrackerStatusMake, mobileTrackerStatusMake)
        mobileTrackerStatusReady = Translators.getTranslte(jsonObject, mobileTrackerStatusReady, mobileTrackerStatusReady)
        // mobileTrackerStatusDelivery is declared at the end of its group but assigned here; its
        // position is free because each line depends only on its own field.
        mobileTrackerStatusDelivery = Translators.getTranslte(jsonObject, mobileTrackerStatusDelivery, mobileTrackerStatusDelivery)
        mobileTrackerStatusTaken = Translators.getTranslte(jsonObject, mobileTrackerStatusTaken, mobileTrackerStatusTaken)
        mobileTrackerOrderNum = Translators.getTranslte(jsonObject, mobileTrackerOrderNum, mobileTrackerOrderNum)
        mobileTrackerOrderTxt = Translators.getTranslte(jsonObject, mobileTrackerOrderTxt, mobileTrackerOrderTxt)
        mobileTrackerMakeMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerMakeMainTitleStatus, mobileTrackerMakeMainTitleStatus)
        mobileTrackerReadyMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerReadyMainTitleStatus, mobileTrackerReadyMainTitleStatus)
        mobileTrackerTakenMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerTakenMainTitleStatus, mobileTrackerTakenMainTitleStatus)
        mobileTrackerMakeServeToTableMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerMakeServeToTableMainTitleStatus, mobileTrackerMakeServeToTableMainTitleStatus)
        mobileTrackerReadyServeToTableMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerReadyServeToTableMainTitleStatus, mobileTrackerReadyServeToTableMainTitleStatus)
        mobileTrackerMakeServeToCarMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerMakeServeToCarMainTitleStatus, mobileTrackerMakeServeToCarMainTitleStatus)
        mobileTrackerReadyServeToCarMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerReadyServeToCarMainTitleStatus, mobileTrackerReadyServeToCarMainTitleStatus)
        mobileTrackerEditServeToTableTitle = Translators.getTranslte(jsonObject, mobileTrackerEditServeToTableTitle, mobileTrackerEditServeToTableTitle)
        mobileTrackerReadyDriveMainTitleStatus = Translators.getTranslte(jsonObject, mobileTrackerReadyDriveMainTitleStatus, mobileTrackerReadyDriveMainTitleStatus)

        mobileTrackerStatusPending = Translators.getTranslte(jsonObject, mobileTrackerStatusPending, mobileTrackerStatusPending)
        mobileTrackerStatusTextPending = Translators.getTranslte(jsonObject, mobileTrackerStatusTextPending, mobileTrackerStatusTextPending)
        mobileTrackerStatusTextMake = Translators.getTranslte(jsonObject, mobileTrackerStatusTextMake, mobileTrackerStatusTextMake)
        mobileTrackerStatusTextReady = Translators.getTranslte(jsonObject, mobileTrackerStatusTextReady, mobileTrackerStatusTextReady)
        mobileTrackerStatusTextTaken = Translators.getTranslte(jsonObject, mobileTrackerStatusTextTaken, mobileTrackerStatusTextTaken)
        mobileTrackerStatusTextDeliveryFuturePending = Translators.getTranslte(jsonObject, mobileTrackerStatusTextDeliveryFuturePending, mobileTrackerStatusTextDeliveryFuturePending)

        // A new field must be declared with its key and also given a line in this constructor.
        // Without that line it keeps the key text even when the JSON holds a translation for it.
        mobileTrackerBtnServeToTable = Translators.getTranslte(jsonObject, mobileTrackerBtnServeToTable, mobileTrackerBtnServeToTable)
        mobileTrackerBtnServeToCar = Translators.getTranslte(jsonObject, mobileTrackerBtnServeToCar, mobileTrackerBtnServeToCar)

        mobileTrackerStatusTextDeliveryEstimatedTime = Translators.getTranslte(jsonObject, mobileTrackerStatusTextDeliveryEstimatedTime, mobileTrackerStatusTextDeliveryEstimatedTime)

        mobileTrackerReadySelfServeTitle = Translators.getTranslte(jsonObject, mobileTrackerReadySelfServeTitle, mobileTrackerReadySelfServeTitle)
        // All 27 declared fields are assigned in this constructor, and this is the last of them.
        mobileTrackerDeliveryMapTitle = Translators.getTranslte(jsonObject, mobileTrackerDeliveryMapTitle, mobileTrackerDeliveryMapTitle)
    }

}
