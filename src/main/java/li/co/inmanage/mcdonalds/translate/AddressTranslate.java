/*
 * Builds a fixed set of address, map, address-detail, popup and delivery-store text strings from a
 * JSON object and exposes each one through a getter. Every private field starts out holding its
 * own key name. The constructor passes that key to Translators.getTranslte twice, once as the
 * lookup key and once as the fallback, and stores the result back in the same field. Nothing in
 * the class writes a field after the constructor, so an instance keeps the values it was built
 * with. If a lookup throws JSONException, the exception propagates and no instance is created.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each text needs three matching pieces: a field whose initial literal is the JSON key, one
 * assignment in the constructor, and one getter. A field with no constructor line would keep
 * returning its raw key string.
 */
public class AddressTranslate {
    //region Address

        private String mobile_last_address_new_address = "mobile_last_address_new_address";


        //Add address
        private String mobile_new_address_my_location = "mobile_new_address_my_location";
        /**
         * The literal must stay equal to the key used in the JSON, because the constructor reads
         * this field's value as the key. Renaming the field is safe, but changing the string
         * changes which entry is looked up.
         */
        private String mobile_new_address_error_address = "mobile_new_address_error_address";
        private String mobile_new_address_place_holder_text_field = "mobile_new_address_place_holder_text_field";
        private String mobile_new_address_choose_new_address_from_map = "mobile_new_address_choose_new_address_from_map";
        private String mobile_new_address_didnt_find_choose_from_map = "mobile_new_address_didnt_find_choose_from_map";


        //Map
        private String mobile_new_map_address_error_address = "mobile_new_map_address_error_address";
        /**
         * Map screen keys. The confirm popup, confirm button and accuracy description are assigned
         * near the end of the constructor, not next to the other map keys, which makes no
         * difference since each assignment touches only its own field.
         */
        private String mobile_new_map_address_main_title = "mobile_new_map_address_main_title";
        private String mobile_new_map_address_confirm_popup = "mobile_new_map_address_confirm_popup";
        private String mobile_new_map_address_confirm_button = "mobile_new_map_address_confirm_button";
        private String mobile_new_map_address_accuracy_description = "mobile_new_map_address_accuracy_description";

        //Details
        private String mobile_address_details_title = "mobile_address_details_title";
        /**
         * Address-detail keys. The literal on each line is the key and also the fallback value
         * until the constructor replaces it.
         */
        private String mobile_address_details_number_title = "mobile_address_details_number_title";
        private String mobile_address_details_address_type = "mobile_address_details_address_type";
        private String mobile_address_details_apartment = "mobile_address_details_apartment";
        private String mobile_address_details_home = "mobile_address_details_home";
        private String mobile_address_details_office = "mobile_address_details_office";
        private String mobile_address_details_comment = "mobile_address_details_comment";
        private String mobile_address_details_btn_txt = "mobile_address_details_btn_txt";
        private String mobile_address_details_office_name = "mobile_address_details_office_name";
        private String mobile_address_details_exception = "mobile_address_details_exception";
        private String mobile_address_details_floor = "mobile_address_details_floor";
        private String mobile_address_details_apt_number = "mobile_address_details_apt_number";
        private String mobile_address_details_entrance = "mobile_address_details_entrance";

        //Errors
        private String mobile_address_details_error_phone_number = "mobile_address_details_error_phone_number";
        /**
         * Error-text keys for the detail form. They are stored and returned like every other key,
         * with no validation or formatting in this class.
         */
        private String mobile_address_details_error_apartment = "mobile_address_details_error_apartment";
        private String mobile_address_details_error_floor = "mobile_address_details_error_floor";
        private String mobile_address_details_error_office_name = "mobile_address_details_error_office_name";

        /**
         * These three keys sit outside the commented groups. The current-location key belongs to
         * the new-address family by name, and its getter is placed among those getters.
         */
        private String mobile_address_cell_meter = "mobile_address_cell_meter";
        private String mobile_address_cell_km = "mobile_address_cell_km";
        private String mobile_new_address_current_location = "mobile_new_address_current_location";

        /**
         * This key has no mobile_ prefix, unlike its neighbours. It is passed exactly as written,
         * so it must not be renamed to match the pattern unless the JSON key changes too.
         */
        private String map_input_placeholder = "map_input_placeholder";
        private String mobile_map_input_description = "mobile_map_input_description";
        private String mobile_address_details_other = "mobile_address_details_other";
        private String mobile_new_address_pinpoint_location_map_title = "mobile_new_address_pinpoint_location_map_title";
        private String mobile_address_details_number_place_holder = "mobile_address_details_number_place_holder";


        // popup
        private String free_text_input_warning_popup = "free_text_input_warning_popup";

        //Limit address notes
        private String mobile_limit_count_text_view_notes = "mobile_limit_count_text_view_notes";

        //Address map popup
        private String web_mobile_new_map_address_title_popup = "web_mobile_new_map_address_title_popup";
        /**
         * Keys with the web_mobile_ prefix are read from the same JSON object as the rest, and the
         * prefix is part of the key.
         */
        private String web_mobile_new_map_address_accuracy_popup = "web_mobile_new_map_address_accuracy_popup";
        private String web_mobile_new_map_address_button_error = "web_mobile_new_map_address_button_error";

        // Store of delivery
        private String mobile_delivery_store_time_open_store_txt = "mobile_delivery_store_time_open_store_txt";
        /**
         * Delivery-store keys. They are grouped with the address texts and read by the same
         * constructor.
         */
        private String mobile_delivery_store_popup_main_title = "mobile_delivery_store_popup_main_title";
        private String mobile_delivery_store_popup_empty_store_msg = "mobile_delivery_store_popup_empty_store_msg";

    //endregion

    public AddressTranslate(JSONObject json) throws JSONException {
        // Java evaluates the arguments before the assignment, so the call receives the field's
        // initial literal. Example: the field holds "mobile_last_address_new_address", so the call
        // is getTranslte(json, "mobile_last_address_new_address",
        // "mobile_last_address_new_address"), and whatever it returns overwrites the field.
        this.mobile_last_address_new_address = Translators.getTranslte(json,mobile_last_address_new_address,mobile_last_address_new_address);
        this.mobile_new_address_my_location = Translators.getTranslte(json,mobile_new_address_my_location,mobile_new_address_my_location);
        this.mobile_new_address_error_address = Translators.getTranslte(json,mobile_new_address_error_address,mobile_new_address_error_address);
        this.mobile_new_address_place_holder_text_field = Translators.getTranslte(json,mobile_new_address_place_holder_text_field,mobile_new_address_place_holder_text_field);
        this.mobile_new_address_choose_new_address_from_map = Translators.getTranslte(json,mobile_new_address_choose_new_address_from_map,mobile_new_address_choose_new_address_from_map);
        // The assignments do not follow declaration order. Each line reads and writes only its own
        // field, so the order does not matter, but every declared field must appear exactly once
        // in this constructor.
        this.mobile_new_map_address_error_address = Translators.getTranslte(json,mobile_new_map_address_error_address,mobile_new_map_address_error_address);
        this.mobile_new_map_address_main_title = Translators.getTranslte(json, mobile_new_map_address_main_title, mobile_new_map_address_main_title);
        this.mobile_address_details_title = Translators.getTranslte(json,mobile_address_details_title,mobile_address_details_title);
        this.mobile_address_details_number_title = Translators.getTranslte(json,mobile_address_details_number_title,mobile_address_details_number_title);
        this.mobile_address_details_address_type = Translators.getTranslte(json,mobile_address_details_address_type,mobile_address_details_address_type);
        this.mobile_address_details_apartment = Translators.getTranslte(json,mobile_address_details_apartment,mobile_address_details_apartment);
        this.mobile_address_details_home = Translators.getTranslte(json,mobile_address_details_home,mobile_address_details_home);
        this.mobile_address_details_office = Translators.getTranslte(json,mobile_address_details_office,mobile_address_details_office);
        this.mobile_address_details_comment = Translators.getTranslte(json,mobile_address_details_comment,mobile_address_details_comment);
        this.mobile_address_details_btn_txt = Translators.getTranslte(json,mobile_address_details_btn_txt,mobile_address_details_btn_txt);
        this.mobile_address_details_office_name = Translators.getTranslte(json,mobile_address_details_office_name,mobile_address_details_office_name);
        this.mobile_address_details_exception = Translators.getTranslte(json, mobile_address_details_exception, mobile_address_details_exception);
        this.mobile_address_details_floor = Translators.getTranslte(json, mobile_address_details_floor, mobile_address_details_floor);
        this.mobile_address_details_apt_number = Translators.getTranslte(json, mobile_address_details_apt_number, mobile_address_details_apt_number);
        this.mobile_address_details_entrance = Translators.getTranslte(json, mobile_address_details_entrance, mobile_address_details_entrance);
        // The error-text fields use the same key-as-fallback call as the detail labels above.
        this.mobile_address_details_error_phone_number = Translators.getTranslte(json, mobile_address_details_error_phone_number, mobile_address_details_error_phone_number);
        this.mobile_address_details_error_apartment = Translators.getTranslte(json, mobile_address_details_error_apartment, mobile_address_details_error_apartment);
        this.mobile_address_details_error_floor = Translators.getTranslte(json, mobile_address_details_error_floor, mobile_address_details_error_floor);
        this.mobile_address_details_error_office_name = Translators.getTranslte(json, mobile_address_details_error_office_name, mobile_address_details_error_office_name);
        // These two values are stored as returned. This class does no unit handling or number
        // formatting with them.
        this.mobile_address_cell_meter = Translators.getTranslte(json, mobile_address_cell_meter, mobile_address_cell_meter);
        this.mobile_address_cell_km = Translators.getTranslte(json, mobile_address_cell_km, mobile_address_cell_km);
        this.mobile_new_address_current_location = Translators.getTranslte(json, mobile_new_address_current_location, mobile_new_address_current_location);
        this.map_input_placeholder = Translators.getTranslte(json, map_input_placeholder, map_input_placeholder);
        this.mobile_map_input_description = Translators.getTranslte(json, mobile_map_input_description, mobile_map_input_description);
        this.mobile_address_details_other = Translators.getTranslte(json, mobile_address_details_other, mobile_address_details_other);
        // This field is declared in the add-address group but assigned here. Moving the line has
        // no effect on the result.
        this.mobile_new_address_didnt_find_choose_from_map = Translators.getTranslte(json, mobile_new_address_didnt_find_choose_from_map, mobile_new_address_didnt_find_choose_from_map);
        this.mobile_new_address_pinpoint_location_map_title = Translators.getTranslte(json, mobile_new_address_pinpoint_location_map_title, mobile_new_address_pinpoint_location_map_title);
        this.mobile_address_details_number_place_holder = Translators.getTranslte(json, mobile_address_details_number_place_holder, mobile_address_details_number_place_holder);
        // The popup and notes-limit keys are read in the same way, with the key doubling as the
        // fallback argument.
        this.free_text_input_warning_popup = Translators.getTranslte(json,free_text_input_warning_popup,free_text_input_warning_popup);
        this.mobile_limit_count_text_view_notes = Translators.getTranslte(json,mobile_limit_count_text_view_notes,mobile_limit_count_text_view_notes);
        this.web_mobile_new_map_address_title_popup = Translators.getTranslte(json,web_mobile_new_map_address_title_popup,web_mobile_new_map_address_title_popup);
        // These two map fields are assigned between the web popup keys. Like every line here, each
        // is independent of its neighbours.
        this.mobile_new_map_address_confirm_popup = Translators.getTranslte(json,mobile_new_map_address_confirm_popup,mobile_new_map_address_confirm_popup);
        this.mobile_new_map_address_confirm_button = Translators.getTranslte(json,mobile_new_map_address_confirm_button,mobile_new_map_address_confirm_button);
        this.mobile_new_map_address_accuracy_description = Translators.getTranslte(json,mobile_new_map_address_accuracy_description, mobile_new_map_address_accuracy_description);
        this.web_mobile_new_map_address_accuracy_popup = Translators.getTranslte(json,web_mobile_new_map_address_accuracy_popup,web_mobile_new_map_address_accuracy_popup);
        this.web_mobile_new_map_address_button_error = Translators.getTranslte(json,web_mobile_new_map_address_button_error,web_mobile_new_map_address_button_error);
        // The delivery-store texts are the last lookups. If any earlier lookup throws, these lines
        // never run.
        this.mobile_delivery_store_time_open_store_txt = Translators.getTranslte(json,mobile_delivery_store_time_open_store_txt,mobile_delivery_store_time_open_store_txt);
        this.mobile_delivery_store_popup_main_title = Translators.getTranslte(json,mobile_delivery_store_popup_main_title, mobile_delivery_store_popup_main_title);
        this.mobile_delivery_store_popup_empty_store_msg = Translators.getTranslte(json,mobile_delivery_store_popup_empty_store_msg, mobile_delivery_store_popup_empty_store_msg);
    }

    //region getters


    public String getMobile_last_address_new_address() {
        // Each getter returns the field as the constructor left it. That is whatever getTranslte
        // returned for this key and its fallback.
        return mobile_last_address_new_address;
    }

    public String getMobile_new_address_my_location() {
        return mobile_new_address_my_location;
    }

    public String getMobile_new_address_error_address() {
        return mobile_new_address_error_address;
    }

    public String getMobile_new_address_place_holder_text_field() {
        return mobile_new_address_place_holder_text_field;
    }

    public String getMobile_new_address_choose_new_address_from_map() {
        return mobile_new_address_choose_new_address_from_map;
    }

    public String getMobile_new_map_address_error_address() {
        return mobile_new_map_address_error_address;
    }

    /**
     * This getter is placed among the new-address getters but returns a field declared after the
     * detail-error group.
     */
    public String getMobile_new_address_current_location() {
        return mobile_new_address_current_location;
    }

    public String getMobile_new_map_address_main_title() {
        return mobile_new_map_address_main_title;
    }

    public String getMobile_address_details_title() {
        return mobile_address_details_title;
    }

    public String getMobile_address_details_number_title() {
        return mobile_address_details_number_title;
    }

    public String getMobile_address_details_address_type() {
        return mobile_address_details_address_type;
    }

    public String getMobile_address_details_apartment() {
        return mobile_address_details_apartment;
    }

    public String getMobile_address_details_home() {
        return mobile_address_details_home;
    }

    public String getMobile_address_details_office() {
        return mobile_address_details_office;
    }

    public String getMobile_address_details_comment() {
        return mobile_address_details_comment;
    }

    public String getMobile_address_details_btn_txt() {
        return mobile_address_details_btn_txt;
    }

    public String getMobile_address_details_office_name() {
        return mobile_address_details_office_name;
    }

    /**
     * Returns the value stored for the address-details exception key. Callers receive a plain
     * String and no exception object.
     */
    public String getMobile_address_details_exception() {
        return mobile_address_details_exception;
    }

    public String getMobile_address_details_floor() {
        return mobile_address_details_floor;
    }

    public String getMobile_address_details_apt_number() {
        return mobile_address_details_apt_number;
    }

    public String getMobile_address_details_entrance() {
        return mobile_address_details_entrance;
    }

    public String getMobile_address_details_error_phone_number() {
        return mobile_address_details_error_phone_number;
    }

    public String getMobile_address_details_error_apartment() {
        return mobile_address_details_error_apartment;
    }

    public String getMobile_address_details_error_floor() {
        return mobile_address_details_error_floor;
    }

    public String getMobile_address_details_error_office_name() {
        return mobile_address_details_error_office_name;
    }

    /**
     * The meter and kilometre getters return stored text only. Any distance value is combined with
     * this text outside this class.
     */
    public String getMobile_address_cell_meter() {
        return mobile_address_cell_meter;
    }

    public String getMobile_address_cell_km() {
        return mobile_address_cell_km;
    }

    public String getMap_input_placeholder() {
        return map_input_placeholder;
    }

    public String getMobile_map_input_description() {
        return mobile_map_input_description;
    }

    public String getMobile_address_details_other() {
        return mobile_address_details_other;
    }

    public String getMobile_new_address_didnt_find_choose_from_map() {
        return mobile_new_address_didnt_find_choose_from_map;
    }

    /**
     * This is a single-line getter, but it behaves the same as the others and returns the stored
     * pinpoint-map title.
     */
    public String getMobile_new_address_pinpoint_location_map_title() { return mobile_new_address_pinpoint_location_map_title; }

    public String getMobile_address_details_number_place_holder() {
        return mobile_address_details_number_place_holder;
    }

    public String getFree_text_input_warning_popup() {
        return free_text_input_warning_popup;
    }

    public String getMobile_limit_count_text_view_notes() {
        return mobile_limit_count_text_view_notes;
    }

    /**
     * The web_mobile_ getters return values read from the same JSON object as the mobile ones.
     * There is no separate source.
     */
    public String getWeb_mobile_new_map_address_title_popup() {
        return web_mobile_new_map_address_title_popup;
    }

    public String getMobile_new_map_address_confirm_popup() {
        return mobile_new_map_address_confirm_popup;
    }

    public String getMobile_new_map_address_confirm_button() {
        return mobile_new_map_address_confirm_button;
    }

    public String getMobile_new_map_address_accuracy_description() {
        return mobile_new_map_address_accuracy_description;
    }

    public String getWeb_mobile_new_map_address_accuracy_popup() {
        return web_mobile_new_map_address_accuracy_popup;
    }

    public String getWeb_mobile_new_map_address_button_error() {
        return web_mobile_new_map_address_button_error;
    }

    /**
     * The delivery-store getters follow the same pattern. The values are fixed once construction
     * finishes.
     */
    public String getMobile_delivery_store_time_open_store_txt() {
        return mobile_delivery_store_time_open_store_txt;
    }

    public String getMobile_delivery_store_popup_main_title() {
        return mobile_delivery_store_popup_main_title;
    }

    public String getMobile_delivery_store_popup_empty_store_msg() {
        // This is the last getter. A new text would need its getter added beside this one, plus a
        // field and a constructor line.
        return mobile_delivery_store_popup_empty_store_msg;
    }

    //endregion
}
