// Stand-in for the app's backend: the restaurants of the stand-in server (stores.json).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stores with their weekly hours ("all_day", or per day "sun".."sat" -> ["08:00", "23:00"]; a day not
 * listed is closed, a closing time before the opening one runs past midnight), features (bit codes),
 * position, the packing options and the store's unavailable order types.
 */
public final class StoreModel {
    final JsonObject data;
    final ZoneId zone;
    final Map<String, JsonObject> byId = new LinkedHashMap<>();

    StoreModel(JsonObject data) {
        this.data = data;
        this.zone = ZoneId.of(Json.str(data, "timezone", "UTC"));
        for (JsonObject s : Json.objects(data, "stores")) {
            byId.put(Json.str(s, "id", ""), s);
        }
    }

    public ZoneId zone() {
        return zone;
    }

    public JsonObject get(String id) {
        return id == null ? null : byId.get(id);
    }

    public List<JsonObject> all() {
        return new ArrayList<>(byId.values());
    }

    public int features(JsonObject store) {
        int bits = 0;
        for (JsonElement e : Json.arr(store, "features")) {
            bits |= e.getAsInt();
        }
        return bits;
    }

    public boolean hasFeature(JsonObject store, int code) {
        return (features(store) & code) == code;
    }

    /** Open now: active, and open all day or within today's hours (or yesterday's, when they run past midnight). */
    public boolean isOpen(JsonObject store, long nowMs) {
        if (!Json.bool(store, "active", true)) {
            return false;
        }
        LocalDate today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate();
        if (span(store, today)[2] == 1) {
            return true;
        }
        long now = nowMs / 1000;
        for (LocalDate d : new LocalDate[] {today.minusDays(1), today}) {
            long[] sp = span(store, d);
            if (sp[2] == 0 && sp[0] < sp[1] && now >= sp[0] && now < sp[1]) {
                return true;
            }
        }
        return false;
    }

    /** {open epoch seconds, close epoch seconds, 1 when open all day}; a closed day has open == close. */
    long[] span(JsonObject store, LocalDate date) {
        ZonedDateTime start = date.atStartOfDay(zone);
        JsonElement hours = store.get("hours");
        if (hours != null && hours.isJsonPrimitive() && "all_day".equals(hours.getAsString())) {
            return new long[] {start.toEpochSecond(), start.plusDays(1).toEpochSecond() - 1, 1};
        }
        String day = dayKey(date.getDayOfWeek());
        JsonObject week = hours != null && hours.isJsonObject() ? hours.getAsJsonObject() : new JsonObject();
        JsonArray h = Json.arr(week, day);
        if (h.size() < 2) {
            return new long[] {start.toEpochSecond(), start.toEpochSecond(), 0};
        }
        ZonedDateTime open = date.atTime(LocalTime.parse(h.get(0).getAsString())).atZone(zone);
        ZonedDateTime close = date.atTime(LocalTime.parse(h.get(1).getAsString())).atZone(zone);
        if (!close.isAfter(open)) {
            close = close.plusDays(1);
        }
        return new long[] {open.toEpochSecond(), close.toEpochSecond(), 0};
    }

    static String dayKey(DayOfWeek d) {
        return d.name().substring(0, 3).toLowerCase(Locale.ROOT);
    }

    /** The store as Store.createSortResponse reads it, with today's hours and the next seven days. */
    public Map<String, Object> render(JsonObject s, long nowMs) {
        LocalDate today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate();
        long[] t = span(s, today);
        Map<String, Object> week = new LinkedHashMap<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = today.plusDays(i);
            long[] sp = span(s, d);
            // Sunday is day 1, as java.util.Calendar counts
            int weekDay = d.getDayOfWeek().getValue() % 7 + 1;
            week.put(Integer.toString(i), Json.map("id", Integer.toString(i + 1), "OpenTs", sp[0], "CloseTs", sp[1],
                    "TheWeekDay", weekDay, "open_all_day", sp[2] == 1));
        }
        double lat = Json.num(s, "lat", 0);
        double lng = Json.num(s, "lng", 0);
        return Json.map(
                "StoreIndex", Json.str(s, "id", ""),
                "StoreNameLong", Json.str(s, "name", ""),
                "Address", Json.str(s, "address", ""),
                "Features", features(s),
                "today_hoursArr", Json.map("OpenTs", t[0], "CloseTs", t[1], "open_all_day", t[2] == 1),
                // the app reads "0" as active
                "ActiveStatus", Json.bool(s, "active", true) ? "0" : "1",
                "PickUpChannel_NA", Json.integer(s, "unavailable_order_types", 0),
                "serve_to_car_image", Json.map("path", ""),
                "gpsArr", Json.map("lat", lat, "lng", lng),
                "Lat", lat,
                "Lng", lng,
                "Message", Json.str(s, "message", ""),
                "MacAddress", Json.str(s, "mac_address", ""),
                "Gps_Navigation", lat + "," + lng,
                "APP_MsgRadiusAndroid", 500,
                "Phone", Json.str(s, "phone", ""),
                "kosher", Json.bool(s, "kosher", false),
                "DeliveryRaduis", Json.integer(s, "delivery_radius", 0),
                "url", "",
                "image", "",
                "open_hoursArr", week,
                "StoreIcon", "");
    }

    /** featuresArr of the general declaration (the filters of the stores screen). */
    public List<Object> featuresArr() {
        List<Object> l = new ArrayList<>();
        for (JsonObject f : Json.objects(data, "features")) {
            l.add(Json.map("FeaturesCode", Json.integer(f, "code", 0), "title", Json.str(f, "title", ""),
                    "SortOrder", Json.integer(f, "sort", 0), "image_on", "", "image_off", ""));
        }
        return l;
    }

    /** The packing options a store offers (an option tied to a feature needs that feature). */
    public List<JsonObject> packingOptions(JsonObject store) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : Json.objects(data, "packing_options")) {
            int feature = Json.integer(p, "feature", 0);
            if (feature == 0 || hasFeature(store, feature)) {
                l.add(p);
            }
        }
        return l;
    }

    public JsonObject packingOption(JsonObject store, String id) {
        for (JsonObject p : packingOptions(store)) {
            if (Json.str(p, "id", "").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** packing_optionsArr / getPackingOptions' itemsArr: id -> PackingType fields. */
    public Map<String, Object> packingArr(JsonObject store) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (JsonObject p : packingOptions(store)) {
            String id = Json.str(p, "id", "");
            m.put(id, Json.map("id", id, "title", Json.str(p, "title", ""), "sub_title", Json.str(p, "sub_title", ""),
                    "image", "", "image_off", "", "sort_order", Integer.toString(Json.integer(p, "sort", 0))));
        }
        return m;
    }

    /** Great-circle distance in meters. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
