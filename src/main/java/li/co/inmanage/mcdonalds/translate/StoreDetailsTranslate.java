/*
 * Holds the display strings for a store details screen. Each private field starts out holding a
 * lookup key, the constructor runs every key through Translators.getTranslte against the supplied
 * JSON object and overwrites the field with the result, and the getters hand those results out. No
 * method other than the constructor assigns a field, so an instance keeps the values returned at
 * construction time and never reads the JSONObject again. A JSONException from any lookup is
 * declared and not caught, so it leaves the caller with no instance at all.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsTranslate {

    /**
     * Every field below is initialised with its lookup key. Java runs these initialisers before
     * the constructor body, which is why the constructor can read each field as a key before
     * replacing it. The key text is used exactly as written, so an edited key must match the entry
     * name in the translations object.
     */
    private String breakfast = "mobile_branch_breakfast";
    private String wifi = "mobile_branch_wifi";
    private String mccafe = "mobile_branch_mccafe";
    private String games = "mobile_branch_games";
    /**
     * The key text here differs from the field name. Lookups use the text, so renaming the field
     * alone changes nothing, while editing the text changes which entry is read.
     */
    private String open = "mobile_branch_openOpen";
    private String address = "mobile_branch_address";
    private String phone = "mobile_branch_phone";
    private String closedMessage = "mobile_branch_closed_msg";
    private String today = "mobile_branch_today";
    /**
     * Today and the seven weekdays are separate keys, each looked up on its own. Nothing in this
     * class maps a day number to one of their getters; that choice is left to the caller.
     */
    private String monday = "mobile_branch_monday";
    private String tuesday = "mobile_branch_tuesday";
    private String wednesday = "mobile_branch_wednesday";
    private String thursday = "mobile_branch_thursday";
    private String friday = "mobile_branch_friday";
    private String saturday = "mobile_branch_saturday";
    private String sunday = "mobile_branch_sunday";
    private String navigateWaze = "mobile_branch_navigate_waze";
    private String orderFromStore = "mobile_branch_order";
    private String meter = "mobile_branch_meter";
    private String openHours = "mobile_branch_open_hours";
    private String km = "mobile_branch_km";
    /**
     * Unlike its neighbours, this key has no mobile_branch_ prefix. No prefix is added during the
     * lookup, so the key must be given in full.
     */
    private String distanceNotKnow = "distance_not_know";
    private String openedMessage = "mobile_branch_opened_msg";
    private String close = "mobile_branch_colseClose";
    private String tommorowOpenMessage = "mobile_branch_open_tommorow_msg";
    private String opensAtDate = "mobile_opens_at_date_WORD";
    private String favorite = "mobile_feauters_favorite";
    private String openAllDay = "branch_open_all_day";

    /**
     * Each line passes the field's current value, its key, as both the second and third argument
     * of Translators.getTranslte and stores the return value back in the same field. After this
     * runs, the field no longer holds its key. The lines are independent of one another; a field
     * added to the class without its own line here keeps returning its raw key from the getter.
     */
    public StoreDetailsTranslate(JSONObject translates) throws JSONException {
        breakfast = Translators.getTranslte(translates, breakfast, breakfast);
        wifi = Translators.getTranslte(translates, wifi, wifi);
        mccafe = Translators.getTranslte(translates, mccafe, mccafe);
        games = Translators.getTranslte(translates, games, games);
        open = Translators.getTranslte(translates, open, open);
        address = Translators.getTranslte(translates, address, address);
        phone = Translators.getTranslte(translates, phone, phone);
        closedMessage = Translators.getTranslte(translates, closedMessage, closedMessage);
        today = Translators.getTranslte(translates, today, today);
        monday = Translators.getTranslte(translates, monday, monday);
        tuesday = Translators.getTranslte(translates, tuesday, tuesday);
        wednesday = Translators.getTranslte(translates, wednesday, wednesday);
        thursday = Translators.getTranslte(translates, thursday, thursday);
        friday = Translators.getTranslte(translates, friday, friday);
        saturday = Translators.getTranslte(translates, saturday, saturday);
        sunday = Translators.getTranslte(translates, sunday, sunday);
        navigateWaze = Translators.getTranslte(translates, navigateWaze, navigateWaze);
        orderFromStore = Translators.getTranslte(translates, orderFromStore, orderFromStore);
        meter = Translators.getTranslte(translates, meter, meter);
        openHours = Translators.getTranslte(translates, openHours, openHours);
        km = Translators.getTranslte(translates, km, km);
        distanceNotKnow = Translators.getTranslte(translates, distanceNotKnow, distanceNotKnow);
        openedMessage = Translators.getTranslte(translates, openedMessage, openedMessage);
        close = Translators.getTranslte(translates, close, close);
        tommorowOpenMessage = Translators.getTranslte(translates, tommorowOpenMessage, tommorowOpenMessage);
        opensAtDate = Translators.getTranslte(translates, opensAtDate, opensAtDate);
        favorite = Translators.getTranslte(translates, favorite, favorite);
        openAllDay = Translators.getTranslte(translates, openAllDay, openAllDay);
    }

    public String getBreakfast() {
        return breakfast;
    }

    public String getWifi() {
        return wifi;
    }

    public String getMccafe() {
        return mccafe;
    }

    public String getGames() {
        return games;
    }

    public String getOpen() {
        return open;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getClosedMessage() {
        return closedMessage;
    }

    public String getOpenedMessage() {
        return openedMessage;
    }

    public String getToday() {
        return today;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public String getNavigateWaze() {
        return navigateWaze;
    }

    public String getOrderFromStore() {
        return orderFromStore;
    }

    public String getMeter() {
        return meter;
    }

    public String getKm() {
        return km;
    }

    public String getOpenHours() {
        return openHours;
    }

    public String getDistanceNotKnow() {
        return distanceNotKnow;
    }

    public String getClose() {
        return close;
    }

    public String getTommorowOpenMessage() {
        return tommorowOpenMessage;
    }

    public String getOpensAtDate() {
        return opensAtDate;
    }

    public String getFavorite() {
        return favorite;
    }

    /**
     * Like every getter in this class, it returns the value stored by the constructor, not the
     * key, and does no lookup of its own.
     */
    public String getOpenAllDay() {
        return openAllDay;
    }

}
