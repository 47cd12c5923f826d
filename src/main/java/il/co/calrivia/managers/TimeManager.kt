package il.co.calrivia.managers

import il.co.calrivia.server_request_data.TimeData
import il.co.calrivia.singleton_holders.SingletonHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Server time: the offset between the server clock and the device clock, taken when the server
 * sends its time, and the server's time zone for showing times.
 */
class TimeManager : BaseManager() {

    var locale: Locale = Locale("he", "IL")

    /**
     * The device clock when serverTimeInMs was set, so the offset can be worked out again later.
     */
    private var deviceTimeAtServerTimeInMs: Long = 0

    var offsetTimeInMs: Long = 0
        private set

    var serverTimeInMs: Long = 0
        set(value) {
            field = value
            // The device time is taken before the offset is worked out, because the calculation
            // uses it.
            deviceTimeAtServerTimeInMs = System.currentTimeMillis()
            calculateOffsetTime()
        }

    /**
     * Applies the server's time zone and time from the general declaration.
     */
    var timeData: TimeData? = null
        set(value) {
            field = value
            value?.let {
                it.timeZone?.let { zone -> timeZone = TimeZone.getTimeZone(zone) }
                // A time of 0 keeps the earlier offset; the zone is applied either way.
                if (it.serverTimeInMilli != 0L) {
                    serverTimeInMs = it.serverTimeInMilli
                }
                it.offsetServerTimeInMilli = offsetTimeInMs
            }
        }

    val currentTimeWithOffsetInMs: Long
        get() = getCurrentTimeWithOffsetInMs(locale)

    fun isLTR(): Boolean = !il.co.calrivia.base.BaseApplication.app.languageManager.isRTL

    /**
     * No server time yet leaves the offset at zero.
     */
    fun calculateOffsetTime() {
        // For example, a server time of 1,000,000 and a device time of 999,000 give an offset of
        // 1,000 ms.
        offsetTimeInMs = if (serverTimeInMs == 0L) 0 else serverTimeInMs - deviceTimeAtServerTimeInMs
    }

    /**
     * Hours and minutes in the server's time zone, e.g. "07:05".
     */
    fun getTimeFormat4Digit(timeInMillis: Long): String {
        val dateFormat = SimpleDateFormat("HH:mm", locale)
        dateFormat.timeZone = timeZone
        return dateFormat.format(Date(timeInMillis))
    }

    /**
     * Time left on a countdown as minutes and seconds, e.g. 125000 ms gives "02:05".
     */
    fun parseCountDownTimeLeft(timeLeftInMs: Long): String {
        val seconds = timeLeftInMs / 1000
        // Only whole seconds count: 125,999 ms also gives "02:05", and 100 minutes or more give
        // three digits.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun reset() {
        resetInstance()
        super.reset()
    }

    companion object : SingletonHolder<TimeManager>(::TimeManager) {
        private const val DEFAULT_TIME_ZONE = "Asia/Jerusalem"

        /**
         * It lives in the companion, so it outlives reset and is shared across instances.
         */
        var timeZone: TimeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)

        /**
         * The device clock moved by the server offset.
         */
        fun getCurrentTimeWithOffsetInMs(locale: Locale): Long =
            Calendar.getInstance(timeZone, locale).timeInMillis + getInstance().offsetTimeInMs
    }
}
