/*
 * Holds a time zone ID and a locale read from JSON, with fallbacks "Asia/Jerusalem" and "he". It
 * also holds a server time and a server time offset, both in milliseconds, which stay 0 until
 * callers set them.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.Locale;

import org.json.JSONObject;

public class TimeData {
    private String timeZone;
    private Locale locate;
    private long offestServerTimeInMili;
    private long serverTimeInMili;


    public TimeData(JSONObject mainJSONObject) {
        timeZone = Parser.jsonParse(mainJSONObject, "time_zone", "Asia/Jerusalem");
        String languange = Parser.jsonParse(mainJSONObject, "language", "he");
        // The Locale is built from the language code only, with no country or variant.
        locate = new Locale(languange);

    }


    public void setOffestServerTimeInMili(long offestServerTimeInMili) {
        this.offestServerTimeInMili = offestServerTimeInMili;
    }

    public void setServerTimeInMili(long serverTimeInMili) {
        this.serverTimeInMili = serverTimeInMili;
    }

    public long getServerTimeInMili() {
        return serverTimeInMili;
    }

    public long getOffestServerTimeInMili() {
        return offestServerTimeInMili;
    }

    public Locale getLocate() {
        return locate;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
