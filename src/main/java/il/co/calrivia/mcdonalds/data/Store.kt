/*
 * Store models one store read from a server JSON object and answers whether it is open at a given
 * time and which open or close message to show. createSortResponse builds a new Store with today's
 * open and close timestamps, converted from seconds to milliseconds, plus coordinates and a sorted
 * weekly list of OpeningHour padded to seven entries. The open checks compare a caller-supplied
 * time against openTimeInMs and closeTimeInMs, widening the opening edge by an open offset and
 * narrowing the closing edge by a close offset; the variants differ only in which offsets they
 * apply. McApplication.app must be ready before a Store is constructed, because the offset fields
 * read it then, and the message methods also read translations and time formatting from it.
 */
package il.co.calrivia.mcdonalds.data

import android.location.Location

import il.co.calrivia.managers.TimeManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.SortResponse

import java.util.LinkedList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class Store : SortResponse() {
    var name: String = ""
    var address: String = ""
    var isOpenAllDay = false
    /**
     * Today's opening and closing timestamps in milliseconds; when the two are equal, every open
     * check except the isOpenAllDay shortcut treats the store as closed today.
     */
    var openTimeInMs = 0L
    var closeTimeInMs = 0L
    var isActiveStatus = false
    var location: Location? = null
    /**
     * The lateinit fields are assigned only inside createSortResponse on the returned Store, so
     * reading them on any other instance throws UninitializedPropertyAccessException.
     */
    lateinit var serveToCarImage: String
    var storeIndex: String = ""
    var featuresBitwise: Int = 0
    lateinit var macAddress: String
    var message: String = ""
    var geoFenceRadius: Float = 0f
    /**
     * -1 means no distance is known yet; updateDistanceFromStore also writes -1 when location is
     * null.
     */
    var distanceInMeters: Float = -1f
    var isKosher: Boolean = false
    lateinit var storeNavigationGeoPoint: String
    lateinit var phoneNumber: String

    lateinit var url: String
    var image: String = ""
    /**
     * Holds the list built by getOpeningHours, which is sorted and padded to seven entries, or
     * empty if parsing failed.
     */
    var openHours: List<OpeningHour>? = ArrayList()
    var deliveryRadius: Int = 0

    /**
     * Bitmask of the order types that are not available at this store
     */
    var unavailableOrderTypesBitWise = 0

    /**
     * Evaluated once for each instance at construction; without a general declaration the opening
     * window widens by 15 * 60 * 1000 = 900,000 ms.
     */
    val openStoreOffsetInMilli =
        McApplication.app.generalDeclaration?.openStoreOffsetMs ?: 15 * 60 * 1000L // 15 mins as default if not found

    /**
     * This default of 1,800,000 ms narrows the end of the open window and sets the start of the
     * closing-soon alert window.
     */
    val closeStoreOffsetInMilli =
        McApplication.app.generalDeclaration?.closeStoreOffsetMs ?: 30 * 60 * 1000L // 30 mins as default if not found

    /**
     * Returns a new Store and leaves this instance unchanged; each field is read with
     * Parser.jsonParse and a fallback value for that key.
     */
    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        val store = Store()
        store.name = Parser.jsonParse(jsonObject, "StoreNameLong", "")
        store.address = Parser.jsonParse(jsonObject, "Address", "")
        store.storeIndex = Parser.jsonParse(jsonObject, "StoreIndex", "-1")
        store.featuresBitwise = Parser.jsonParse(jsonObject, "Features", 0)
        val todathoursJSON: JSONObject = Parser.jsonParse(jsonObject, "today_hoursArr", JSONObject())
        // The JSON carries seconds, so OpenTs 36000 becomes 36,000,000 ms, which the open checks
        // compare against times in milliseconds.
        store.openTimeInMs = Parser.jsonParse(todathoursJSON, "OpenTs", 0L) * 1000
        store.closeTimeInMs = Parser.jsonParse(todathoursJSON, "CloseTs", 0L) * 1000
        store.isOpenAllDay = Parser.jsonParse(todathoursJSON, "open_all_day", false)
        // The match is inverted: only "0" makes the store active, and a missing key falls back to
        // "1", which makes it inactive.
        store.isActiveStatus = (Parser.jsonParse(jsonObject, "ActiveStatus", "1") == "0")
        store.unavailableOrderTypesBitWise = Parser.jsonParse(jsonObject, "PickUpChannel_NA", 0)
        store.serveToCarImage = Parser.jsonParse(Parser.jsonParse(jsonObject, "serve_to_car_image", JSONObject()), "path", "")
        val location = Location("")

        val gpsArr: JSONObject = Parser.jsonParse(jsonObject, "gpsArr", JSONObject())

        var lat = Parser.jsonParse(gpsArr, "lat", 0.0)
        var lon = Parser.jsonParse(gpsArr, "lng", 0.0)

        // Falls back to the top-level Lat and Lng keys only when both gpsArr values are 0.0.
        if (lat == 0.0 && lon == 0.0) {
            lat = Parser.jsonParse(jsonObject, "Lat", 0.0)
            lon = Parser.jsonParse(jsonObject, "Lng", 0.0)
        }

        location.latitude = lat
        location.longitude = lon

        store.location = location
        store.message = Parser.jsonParse(jsonObject, "Message", "")
        store.macAddress = Parser.jsonParse(jsonObject, "MacAddress", "")
        store.storeNavigationGeoPoint = Parser.jsonParse(jsonObject, "Gps_Navigation", "")
        store.geoFenceRadius = Parser.jsonParse(jsonObject, "APP_MsgRadiusAndroid", 500).toFloat()
        store.phoneNumber = Parser.jsonParse(jsonObject, "Phone", "")
        store.isKosher = Parser.jsonParse(jsonObject, "kosher", false)
        store.deliveryRadius = Parser.jsonParse(jsonObject, "DeliveryRaduis", 0)
        store.url = Parser.jsonParse(jsonObject, "url", "")
        store.image = Parser.jsonParse(jsonObject, "image", "")
        store.openHours = getOpeningHours(Parser.jsonParse(jsonObject, "open_hoursArr", JSONObject()))
        store.storeIcon = Parser.jsonParse(jsonObject, "StoreIcon", "")
        return store
    }

    @Throws(JSONException::class)
    private fun getOpeningHours(openHoursJSON: JSONObject): LinkedList<OpeningHour> {
        val openingHours = HashSet<OpeningHour>()

        try {
            val keys: Iterator<String> = openHoursJSON.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                val weekOpeningHoursJSON = openHoursJSON.getJSONObject(key)
                val openingHour = OpeningHour(weekOpeningHoursJSON)
                openingHours.add(openingHour)
            }

            // I want to get distinct result!
            val openingHoursLinkedList = LinkedList<OpeningHour>()
            openingHoursLinkedList.addAll(openingHours)

            openingHoursLinkedList.sort()

            // Fill in the missing days as closed days
            addMissingOpeningHours(openingHoursLinkedList)

            // Sorts again so the appended closed-day entries take their ordered place in the list.
            openingHoursLinkedList.sort() // do sort every time

            return openingHoursLinkedList

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return LinkedList()
    }

    private fun addMissingOpeningHours(openingHours: LinkedList<OpeningHour>) {
        // The days that get appended depend only on the list size: with 5 entries, days 6 and 7
        // are added; with 7 or more, the range is empty and nothing is added.
        for (i in openingHours.size + 1 .. 7) {
            val openingHour = createOpeningHourClosed(i)
            openingHours.add(openingHour)
        }
    }

    /**
     * Builds a closed-day entry labelled with the day number and uses the current offset time for
     * both of its timestamps.
     */
    private fun createOpeningHourClosed(theDayInWeek: Int): OpeningHour {
        val timeManager = McApplication.app.timeManager
        val theDayCreatedTime = timeManager.currentTimeWithOffsetInMs

        return OpeningHour(theDayInWeek.toString(), theDayCreatedTime, theDayCreatedTime, theDayInWeek)
    }

    /**
     * Checks if this Store contains the text (excluding special [',',′,’] characters filtering) in the name or address;
     * @param text - text to search for
     */
    fun containsText(text: String): Boolean {
        // The character class drops apostrophes, commas, primes and right single quotes, and
        // lowercasing uses Locale.ROOT, so "McDonald's" matches the query "mcdonalds". An empty
        // query matches every store.
        val textToSearch = Regex("[',',′,’]").replace(text.lowercase(Locale.ROOT), "")
        val name = Regex("[',',′,’]").replace(this.name.lowercase(Locale.ROOT), "")
        val address = Regex("[',',′,’]").replace(this.address.lowercase(Locale.ROOT), "")
        return name.contains(textToSearch) || address.contains(textToSearch)
    }

    /**
     * The operator && binds tighter than ||, so isOpenAllDay alone returns true. A missing general
     * declaration returns false before that shortcut is reached. Example: open 36,000,000 and
     * close 79,200,000 with offsets of 900,000 and 1,800,000 give an open window of (35,100,000,
     * 77,400,000).
     */
    fun isOpen(currentTime: Long, shouldCalculateWithOffset: Boolean = true ):Boolean {

        val openOffset: Long = if (shouldCalculateWithOffset) {
            val generalDeclaration = McApplication.app.generalDeclaration
            if (generalDeclaration == null) {
                return false
            }

            generalDeclaration.openStoreOffsetMs
        } else {
            0
        }

        val openTime = openTimeInMs
        val closeTime = closeTimeInMs
        val isOpenEqualsToClose = openTime == closeTime

        return isOpenAllDay || (currentTime > openTime - openOffset) && (currentTime < closeTime - closeStoreOffsetInMilli) && isActiveStatus && !isOpenEqualsToClose

    }

    /**
     * @param currentTime the time to check if the store is open
     * @param shouldCalculateWithOffset is calculating with offset
     */
    fun isOpenFilterWithOffsets(currentTime: Long, shouldCalculateWithOffset: Boolean = true ):Boolean {

        val openOffset: Long = if (shouldCalculateWithOffset) {
            val generalDeclaration = McApplication.app.generalDeclaration
            if (generalDeclaration == null) {
                return false
            }

            generalDeclaration.openStoreOffsetMs
        } else {
            0
        }

        val openTime = openTimeInMs
        val closeTime = closeTimeInMs
        val isOpenEqualsToClose = openTime == closeTime

        return isOpenAllDay || (currentTime > openTime - openOffset) && (currentTime < closeTime) && isActiveStatus && !isOpenEqualsToClose
    }

    /**
     * get the next hour in a day that the store is open.
     */
    fun getNextOpeningHourOpen(currentTime: Long): OpeningHour? {
        val openingHoursRange = openHours?.indices!!
        for (i in openingHoursRange) {
            val openingHour = openHours!![i]
            val isOpenEqualsToCloseObject = openingHour.isOpenEqualsToClose

            if ((!isOpenEqualsToCloseObject) && openingHour.closingHour >= currentTime) {
                return openingHour
            }
        }

        return null
    }

    /**
     * This method get the message to show to the user that the store is about to close or open
     * soon
     */
    fun getOpenCloseMessage(app: McApplication, isDelivery: Boolean): String? {
        val tm = app.timeManager
        val isActive = isActiveStatus

        if (!isActive) {
            return null // We don't send offset messages if the store is closed!
        }

        val currentTime = app.timeManager.currentTimeWithOffsetInMs

        val translations = app.appManager.translations

        var chosenMessage: String? = null

        val needMessageClosedAlert = isNeedToShowMessageClosed(currentTime)
        val needMessageOpenAlert = isOpenWithOffest(currentTime) && !(isOpenCheck(currentTime))

        if (needMessageClosedAlert) {
            if (isDelivery) {
                val translationMessageBeforeChangingArgument = translations.getTranslation("deliveries_store_close_soon_alert")
                // The delivery message shows a closing time 5 minutes (300,000 ms) earlier than
                // closeTimeInMs.
                chosenMessage = translationMessageBeforeChangingArgument.replace("[CLOSE_HOUR]", tm.getTimeFormat4Digit(closeTimeInMs - 5 * 60 * 1000))
            } else {
                val translationMessageBeforeChangingArguments = translations.getTranslation("mobile_alert_branch_closed_msg")
                val translationClosed = translationMessageBeforeChangingArguments.replace("[HH:MM]", tm.getTimeFormat4Digit(closeTimeInMs))
                chosenMessage = translationClosed
            }
        } else if (needMessageOpenAlert) {
            val translationMessageBeforeChangingArguments = translations.getTranslation("mobile_alert_branch_opened_msg")
            val translationOpened = translationMessageBeforeChangingArguments.replace("[HH:MM]", tm.getTimeFormat4Digit(openTimeInMs))
            chosenMessage = translationOpened
        }

        return chosenMessage
    }

    fun isOpenCheck(currentTimeInMili: Long): Boolean {
        return isStoreOpen(currentTimeInMili, 0, 0)
    }

    fun isOpenWithOffest(currentTimeInMili: Long): Boolean {
        return isStoreOpen(currentTimeInMili, openStoreOffsetInMilli, 0)
    }

    /**
     * Shared predicate behind isOpenCheck and isOpenWithOffest, with the same precedence as
     * isOpen: isOpenAllDay alone is enough.
     */
    private fun isStoreOpen(currentTimeInMili: Long, openOffestInMili: Long, closeOffestInMili: Long): Boolean {
        return (this).run {
            isOpenAllDay || (currentTimeInMili > openTimeInMs - openOffestInMili) && (currentTimeInMili < closeTimeInMs - closeOffestInMili) && isActiveStatus && openTimeInMs != closeTimeInMs
        }
    }

    /*
     * Check and decide if to show message to the user that the store is about to close soon
     */
    fun isNeedToShowMessageClosed(currentTimeInMili: Long): Boolean {
        return (this).run {
            openTimeInMs != closeTimeInMs && currentTimeInMili < closeTimeInMs && currentTimeInMili > (closeTimeInMs - closeStoreOffsetInMilli) && isActiveStatus
        }
    }

    /**
     * Formats this store's closeTimeInMs, not a value from the entry passed in, and appends it
     * after a space.
     */
    private fun getCloseText(openingHour: OpeningHour): String {
        val appManager = McApplication.app.appManager
        val translations = appManager.translations
        val translationMessageBeforeChangingArgument = translations.getTranslation("mobile_branch_closed_msg")
        val timeManager = TimeManager.getInstance()

        val closeTimeInView = timeManager.getTimeFormat4Digit(closeTimeInMs)

        return translationMessageBeforeChangingArgument + " $closeTimeInView"
    }

    private fun getOpenText(openingHour: OpeningHour): String {
        val appManager = McApplication.app.appManager
        val translations = appManager.translations
        val translationMessageBeforeChangingArgument = translations.getTranslation("mobile_branch_opened_msg")
        val timeManager = TimeManager.getInstance()
        // Unlike getCloseText, this takes its time from the given entry's openingHour.
        val openTimeInView = timeManager.getTimeFormat4Digit(openingHour.openingHour)
        return translationMessageBeforeChangingArgument + " " + openTimeInView
    }

    /**
     * Expects openHours to hold at least two entries, because get(0) and get(1) throw on a shorter
     * list. If the store is open now, it shows the closing text; else if the next open entry is
     * the first, it shows that entry's opening time; otherwise the second entry decides between an
     * opening date and the cancelled-order message.
     */
    fun getIsOpenText(app: McApplication): String? {
        val translations = app.appManager.translations
        val timeManager = TimeManager.getInstance()
        val currentTime = timeManager.currentTimeWithOffsetInMs
        val firstOpeningHour = openHours?.get(0)
        val secondOpeningHour = openHours?.get(1)
        val nextOpeningHourOpen = getNextOpeningHourOpen(currentTime)

        val needMessageClose = isOpenCheck(currentTime)

        var message: String? = ""

        if (needMessageClose) {
            message = "" + (if (firstOpeningHour == null) null else getCloseText(firstOpeningHour))

        } else if (firstOpeningHour == nextOpeningHourOpen) {
            message = if (firstOpeningHour == null) null else getOpenText(firstOpeningHour)
        } else {
            // This local shadows the earlier timeManager and comes from the
            // il.co.calrivia.mcdonalds.managers package, which supplies getDate.
            val timeManager = il.co.calrivia.mcdonalds.managers.TimeManager.getInstance()

            if (secondOpeningHour != null && secondOpeningHour.isOpenEqualsToClose && nextOpeningHourOpen != null) {
                val openDate = timeManager.getDate(nextOpeningHourOpen.openingHour)

                message = getOpenText(nextOpeningHourOpen) + " " + translations.getTranslation("mobile_opens_at_date_WORD") + " " + openDate
            } else if (secondOpeningHour == null || !secondOpeningHour.isOpenEqualsToClose){
                message = translations.getTranslation("mobile_alert_message_branch_closed_order_cancelled")
            }
        }

        return message
    }

    fun updateDistanceFromStore(userLocation: Location) {
        // distanceTo gives the distance in meters between the store location and the user
        // location.
        distanceInMeters = location?.distanceTo(userLocation) ?: -1f
    }

    /**
     * Filled from the "StoreIcon" key in createSortResponse.
     */
    var storeIcon: String = ""

}
