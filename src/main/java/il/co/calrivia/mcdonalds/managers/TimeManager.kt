/*
 * Aligns the device clock with server time and formats timestamps in a stored time zone, and keeps
 * the selected Language in SharedPreferences. The companion holds the shared time state: timeZone,
 * loaded from disk when the companion is initialised (falling back to DEFAULT_TIME_ZONE), the
 * locale locate, and offsetServerTimeInMillis, whose setter persists every value. setTimeData
 * replaces all three from a server TimeData and saves the zone id, so formatters called afterwards
 * use the server's zone. Server-aligned time is the local clock minus the offset, with the offset
 * reloaded from disk while it is zero.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.server_request_data.TimeData
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * This manager holds the time functions of the app, the offset between the local app clock and the server time
 * and the time zone used to format dates.
 */
class TimeManager : BaseManager() {

    /**
     * SECOND through DAY are milliseconds held as Int; DAY = 24 * 60 * 60 * 1000 = 86,400,000,
     * which still fits in an Int.
     */
    companion object : SingletonHolder<TimeManager>(::TimeManager) {
        const val OFFSET_TIME_IN_MILLI = "offsetTimeInMilli"
        const val SECOND = 1000
        const val MINUTE = 60 * SECOND
        const val HOUR = 60 * MINUTE
        const val DAY = 24 * HOUR
        const val SORT_ORDER = 16
        val FILE_NAME: String = "TimeManager"
        const val TIME_ZONE_ID = "timeZoneId"
        const val DEFAULT_TIME_ZONE = "Asia/Jerusalem"

        /**
         * Every SimpleDateFormat below is built with this fixed locale, whatever language or
         * locate is selected.
         */
        val DEFUALT_LOCALE = Locale("he")
        @Suppress("SpellCheckingInspection")
        const val DEFAULT_LOCALE_AS_STRING = "he"
        const val LANGUAGE_KEY = "language"
        const val DEFAULT_LANG_ID = "1"
        const val DEFAULT_DIRECTION = false
        const val IS_SUPPORTED_MULTI_LANGUAGES = true
        /**
         * Gson needs this reflected Type to read the stored JSON back as a Language in the
         * language getter.
         */
        val LANGUAGE_TYPE: Type = object : TypeToken<Language>() {}.type

        /**
         * This field should hold the calendar time zone id of the server. All dates should be convert to this time zone
         */
        var timeZone: TimeZone = TimeZone.getTimeZone(McApplication.app.readFromDisk(FILE_NAME, TIME_ZONE_ID) ?: DEFAULT_TIME_ZONE)
        private var locate: Locale = Locale(DEFAULT_LOCALE_AS_STRING)
        /**
         * The setter writes to disk on every assignment, including the reload in
         * getCurrentTimeWithOffsetInMillis, which writes back the value it just read.
         */
        var offsetServerTimeInMillis: Long = 0
            set(value) {
                field = value
                BaseApplication.app.writeToDisk(FILE_NAME, OFFSET_TIME_IN_MILLI, value.toString())
            }

        /**
         * Returns local epoch millis minus the offset, e.g. 1,000,000 − 2,000 = 998,000. A missing
         * disk key gives an offset of 0, and non-numeric stored text throws NumberFormatException,
         * so the catch returns the unadjusted clock.
         */
        fun getCurrentTimeWithOffsetInMillis(): Long {
            val calendar = if (IS_SUPPORTED_MULTI_LANGUAGES) {
                Calendar.getInstance(timeZone, locate)
            } else {
                Calendar.getInstance(DEFUALT_LOCALE)
            }
            return try {
                // Zero means "not loaded yet", so a real zero offset triggers a disk read on every
                // call.
                if (offsetServerTimeInMillis == 0L) {
                    offsetServerTimeInMillis = BaseApplication.app.readFromDisk(FILE_NAME, OFFSET_TIME_IN_MILLI)?.toLong() ?: 0
                }
                calendar.timeInMillis - offsetServerTimeInMillis
            } catch (e: Exception) {
                calendar.timeInMillis
            }

        }
    }

    /**
     * Only setTimeData assigns this, and in this class only its log line reads it.
     */
    var serverTimeInMilli = 0L
    /**
     * Loaded lazily from JSON in SharedPreferences. Gson returns null for the empty default and
     * for the stored text "null", and malformed JSON is caught, so any of these leaves the field
     * null and the next read tries again.
     */
    var language: Language? = null
        get() {
            if (field == null) {
                try {
                    val sharedPreferences = app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                    val gson = Gson()
                    val stringLang = sharedPreferences.getString(LANGUAGE_KEY, "")
                    field = gson.fromJson<Language>(stringLang, LANGUAGE_TYPE)
                } catch (e: Exception) {
                    field = null
                }
            }
            return field
        }

        set(value) {
            // The value is marked selected before it is saved; a null value is stored as the JSON
            // text "null".
            value?.selected = true
            field = value

            val editor = app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
            editor.putString(LANGUAGE_KEY, Gson().toJson(value))
            editor.apply()
        }

    /**
     * Falls back to DEFAULT_LOCALE_AS_STRING when no language is stored or its title is null.
     */
    fun getLocaleLanguage(): String {
        return if (!TimeManager.IS_SUPPORTED_MULTI_LANGUAGES) {
            TimeManager.DEFAULT_LOCALE_AS_STRING
        } else language?.title ?: TimeManager.DEFAULT_LOCALE_AS_STRING
    }

    fun getLangId(): String {
        return if (!TimeManager.IS_SUPPORTED_MULTI_LANGUAGES) {
            TimeManager.DEFAULT_LANG_ID
        } else language?.id ?: TimeManager.DEFAULT_LANG_ID
    }


    /**
     * A missing language or a null direction gives false, which callers treat as right-to-left.
     */
    fun isLTR(): Boolean {
        return if (!TimeManager.IS_SUPPORTED_MULTI_LANGUAGES) {
            TimeManager.DEFAULT_DIRECTION
        } else language?.direction == Language.LanguageDirectionEnum.LTR
    }

    /**
     * Going through the setter also overwrites the stored JSON with "null", so the getter cannot
     * reload the previous language.
     */
    override fun reset() {
        language = null
    }

    /**
     * TimeZone.getTimeZone returns GMT for an unknown id. The locale is replaced only when the
     * server sends one. Saving the zone id lets the companion start with it on the next launch.
     */
    fun setTimeData(timeData: TimeData) {
        serverTimeInMilli = timeData.serverTimeInMilli
        offsetServerTimeInMillis = timeData.offsetServerTimeInMilli
        timeZone = TimeZone.getTimeZone(timeData.timeZone)
        timeData.locate?.let { locate = it }
        saveTimeZone()

        LoggingHelper.d("serverTimeInMilli:$serverTimeInMilli")
        LoggingHelper.d("timeZone:$timeZone")
        LoggingHelper.d("offsetServerTimeInMilli:$offsetServerTimeInMillis")
        LoggingHelper.d("locate:$locate")
    }

    private fun saveTimeZone() {
        val id = timeZone.id
        app().writeToDisk(FILE_NAME, TIME_ZONE_ID, id)
    }

    /**
     * Uses the device's default zone, not timeZone, and returns Calendar.SUNDAY (1) through
     * Calendar.SATURDAY (7).
     */
    fun getDayInWeek(timeInMillis: Long): Int {
        val date = Date(timeInMillis)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Get formated String of time by milisecons (12:43)
     */
    fun getTime(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        // "H" leaves off the leading zero (7:05), unlike "HH" in getTimeFormat4Digit (07:05).
        val dateFormat = SimpleDateFormat("H:mm", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * Get formated String of time by milisecons (12:43)
     */
    fun getTimeFormat4Digit(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("HH:mm", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * Get formated String of time by seconds (12:43)
     */
    fun getTimeFormat4DigitMilli(timeInMillis: Long): String {
        // The input is in seconds, so 1,000 becomes 1,000,000 ms before formatting.
        val date = Date(timeInMillis*1000)
        val dateFormat = SimpleDateFormat("HH:mm", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * Get formated String of time by milisecons (12:43:18)
     */
    fun getTimeFormat6Digit(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("HH:mm:ss", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * Get formated String of time and date by milisecons (10.05.2018 12:43)
     */
    fun getTimeDate(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    fun getFullTimeDate(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }


    fun getDate(timeInMillis: Long): String {
        val date = Date(timeInMillis)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", DEFUALT_LOCALE)
        dateFormat.timeZone = timeZone
        return dateFormat.format(date)
    }

    /**
     * "0713" -> "07:13"; text shorter than four characters is returned as is.
     */
    fun formatTime(fourDigits: String): String =
        if (fourDigits.length < 4) fourDigits else fourDigits.substring(0, 2) + ":" + fourDigits.substring(2, 4)

    /**
     * Text shorter than four characters gives null, and characters after the fourth are ignored.
     * Example: "0713" gives 07:13 on currentTime's calendar day in timeZone.
     */
    fun getDateFrom4DigitString(fourDigits: String, currentTime: Long): Date? {
        if (fourDigits.isEmpty() || fourDigits.length < 4) return null

        // 0713 -> 07 13
        val hours = fourDigits.subSequence(0, 2).toString()
        val min = fourDigits.subSequence(2, 4).toString()
        // String to int
        val hour = NumberUtils.getNumberFromStringInteger(hours)
        val minute = NumberUtils.getNumberFromStringInteger(min)

        val calendar = Calendar.getInstance(timeZone, locate)
        calendar.timeInMillis = currentTime
        // This set call leaves seconds and milliseconds as they were in currentTime. Calendar is
        // lenient by default, so a parsed hour of 25 rolls over to 01:00 on the next day.
        calendar.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], hour, minute)

        return calendar.time
    }

    fun getTimeString(time: Long, days: String, hours: String, minutes: String): String {
        // The test is strictly greater than one day, so exactly 86,400,000 ms falls through to "24
        // hours". Integer division truncates, so 90,000,000 ms gives "1" followed by the days
        // label.
        return if (time > TimeManager.DAY) {
            "${time/ TimeManager.DAY} $days"
        } else {
            getHourOrMinuteTimeString(time, hours, minutes)
        }

    }


    fun getHourOrMinuteTimeString(time: Long, hours: String, minutes: String): String {
        // Exactly 3,600,000 ms gives "60" plus the minutes label, and anything under a minute
        // gives "0" plus the minutes label.
        return if (time > TimeManager.HOUR) {
            "${time /  TimeManager.HOUR} ${hours}"
        } else {
            "${time /  TimeManager.MINUTE} ${minutes}"
        }
    }

    /**
     * Get formated String of time by seconds (12:43)
     */
    fun getTimeFormat4DigitMili(timeInMilis: Long): String {
        // The input is in seconds and is multiplied by 1000, as in getTimeFormat4DigitMilli.
        val date = Date(timeInMilis * 1000)
        val dateFormat = SimpleDateFormat("HH:mm", DEFUALT_LOCALE)
        // Uses the time zone of the other TimeManager in il.co.calrivia.managers, not the one held
        // here.
        dateFormat.timeZone = il.co.calrivia.managers.TimeManager.timeZone
        return dateFormat.format(date)
    }

    /**
     * Unlike the companion version, this reads the zone id from disk on every call instead of
     * using timeZone.
     */
    fun getCurrentTimeWithOffestInMili(): Long {
        val defaultTimeZoneId = "Asia/Jerusalem"
        try {
            // Reads the key written by offsetServerTimeInMillis; when that key is missing, the
            // non-null assertion throws and the catch returns the plain local clock.
            if (offsetServerTimeInMillis == 0L) {
                LoggingHelper.d("tomcohen","readFromDisk -"+app().readFromDisk(FILE_NAME, OFFSET_TIME_IN_MILLI))
                offsetServerTimeInMillis = app().readFromDisk(FILE_NAME, OFFSET_TIME_IN_MILLI)!!.toLong()
            }
            // The zone and locale only shape the Calendar's fields; timeInMillis is epoch time, so
            // the result is the system clock minus the offset whichever zone is stored.
            return Calendar.getInstance(TimeZone.getTimeZone(McApplication.app.readFromDisk(FILE_NAME, TIME_ZONE_ID) ?: defaultTimeZoneId) ,
                TimeManager.locate).timeInMillis - offsetServerTimeInMillis
        } catch (e: Exception) {
            return Calendar.getInstance(TimeZone.getTimeZone( McApplication.app.readFromDisk( FILE_NAME, TIME_ZONE_ID ) ?: defaultTimeZoneId ) , TimeManager.locate ).timeInMillis;
        }

    }

}
