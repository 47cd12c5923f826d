/*
 * Stores opening and closing times as "HH:mm"-style strings and reports whether the store is open
 * at the current device time. isOpenNow turns each string into a Calendar on today's date. When
 * the closing time is earlier than the opening time, it shifts one of them by a day. It then
 * checks that opening <= now <= closing, with both ends inclusive.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.Serializable;
import java.util.Calendar;

public class StringTypedOpeningHour implements Serializable {

    private static final long serialVersionUID = 8377007519081863606L;
    private String openingHourString;
    private String closingHourString;


    public StringTypedOpeningHour(String openingHourString, String closingHourString) {

        this.openingHourString = openingHourString;
        this.closingHourString = closingHourString;
    }

    public String getOpeningHour() {
        return openingHourString;
    }

    public String getClosingHour() {
        return closingHourString;
    }

    public boolean isOpenNow() {

        Calendar openingCalendar = getHourAsCalendar(openingHourString);

        Calendar closingCalendar = getHourAsCalendar(closingHourString);

        // A closing time before the opening time means the store closes after midnight: up to today's
        // closing, 18:00 to 02:00 becomes yesterday 18:00 to today 02:00; after it, today 18:00 to
        // tomorrow 02:00.
        if (closingCalendar.compareTo(openingCalendar) < 0) {

            // Equal to the closing time still counts as before it, so at exactly 02:00 the
            // yesterday-to-today window is used.
            if (Calendar.getInstance().compareTo(closingCalendar) <= 0) {
                openingCalendar.add(Calendar.DATE, -1);
            } else {
                closingCalendar.add(Calendar.DATE, 1);
            }
        }

        boolean isOpen = isOpenNow(openingCalendar, closingCalendar);

        LoggingHelper.d("isOpen = " + isOpen);

        return isOpen;

    }

    private boolean isOpenNow(Calendar openingHour, Calendar closingHour) {

        Calendar currentHour = Calendar.getInstance();

        int isNowAfterOpeningHour = currentHour.compareTo(openingHour);

        if (isNowAfterOpeningHour < 0) {

            return false;
        }

        int isNowBeforeClosingHour = currentHour.compareTo(closingHour);

        // Inclusive: a current time equal to the closing Calendar still counts as open.
        return isNowBeforeClosingHour <= 0;
    }

    /**
     * Takes the two characters at positions 0 and 1 as the hour and the two at positions 3 and 4
     * as the minute, ignoring the separator, so "09:30" gives 9 and 30. A string shorter than five
     * characters throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private Calendar getHourAsCalendar(String hourAsText) {


        Calendar nowCalendar = Calendar.getInstance();

        int currentYear = nowCalendar.get(Calendar.YEAR);
        int currentMonth = nowCalendar.get(Calendar.MONTH);
        int currentDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        String hour = hourAsText.substring(0, 2);

        String minute = hourAsText.substring(3, 5);

        int hourAsNumber = Integer.valueOf(hour);

        int minuteAsNumber = Integer.valueOf(minute);

        Calendar calendar = Calendar.getInstance();

        // This set call leaves the seconds and milliseconds of the moment getInstance ran, so
        // "09:30" becomes today at 09:30 plus the current seconds.
        calendar.set(currentYear, currentMonth, currentDay, hourAsNumber, minuteAsNumber);

        return calendar;
    }
}
