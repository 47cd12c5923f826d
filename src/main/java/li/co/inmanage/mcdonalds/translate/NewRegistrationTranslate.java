/*
 * Holds the user-facing text for the sign-in, sign-up, verification-code, address and account
 * screens, filled from a JSON object when an instance is created. Each private String field starts
 * out holding its own name as text. The constructor passes that text to Translators.getTranslte,
 * with the JSON object, as both the second and the third argument, and stores the returned string
 * back into the same field. After construction, the getters only hand out the stored strings, and
 * no method in the class writes a field again. Any JSONException raised during these lookups
 * propagates out of the constructor, and no instance is produced.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegistrationTranslate {

    /**
     * The initial values in this block and the ones below are not display text but lookup keys.
     * Field initialisers run before the constructor body, so each constructor line can read its
     * field's key before replacing it. Changing one of these strings changes which JSON entry is
     * looked up for that field.
     */
    private String mobile_signin_popup_main_title = "mobile_signin_popup_main_title";
    private String mobile_signin_popup_button = "mobile_signin_popup_button";
    private String mobile_signup_popup_main_title = "mobile_signup_popup_main_title";
    private String mobile_signup_popup_button = "mobile_signup_popup_button";

    /**
     * Each key string matches its field name exactly, and every constructor line relies on that.
     * If a field is renamed without its initial string, or the reverse, the lookup still uses the
     * string and not the identifier.
     */
    private String mobile_signin_main_title = "mobile_signin_main_title";
    private String mobile_signin_second_title = "mobile_signin_second_title";
    private String mobile_signin_place_holder_txt_field = "mobile_signin_place_holder_txt_field";
    private String mobile_signin_error_txt = "mobile_signin_error_txt";

    /**
     * These two fields are looked up together in the constructor, but no shown line makes one
     * depend on the other. Each assignment reads and writes only its own field.
     */
    private String mobile_signin_quick_signin_first_title = "mobile_signin_quick_signin_first_title";
    private String mobile_signin_quick_signin_second_title = "mobile_signin_quick_signin_second_title";

    /**
     * A third field of this verification group is declared further down and looked up separately
     * in the constructor. Where a field is declared has no effect on the key it uses, because the
     * key is its own initial string.
     */
    private String mobile_verification_code_first_title = "mobile_verification_code_first_title";
    private String mobile_verification_code_second_title = "mobile_verification_code_second_title";
    private String mobile_verification_code_not_accept_sms = "mobile_verification_code_not_accept_sms";
    private String mobile_verification_code_error_txt = "mobile_verification_code_error_txt";

    /**
     * Title keys for the details screen. Each field holds its key only until its constructor line
     * runs, and from then on holds whatever Translators.getTranslte returned.
     */
    private String mobile_signup_completion_details_first_title = "mobile_signup_completion_details_first_title";
    private String mobile_signup_completion_details_second_title = "mobile_signup_completion_details_second_title";
    private String mobile_signup_completion_details_third_title = "mobile_signup_completion_details_third_title";

    /**
     * As with every field here, the same string goes in as both the key argument and the third
     * argument of the lookup call, so the two cannot drift apart for these fields.
     */
    private String mobile_signup_completion_details_phone_number = "mobile_signup_completion_details_phone_number";
    private String mobile_signup_completion_details_place_holder_mail = "mobile_signup_completion_details_place_holder_mail";
    private String mobile_signup_completion_details_confirm_marketing_content = "mobile_signup_completion_details_confirm_marketing_content";
    private String mobile_signup_completion_details_button = "mobile_signup_completion_details_button";

    /**
     * Address-related keys. They are looked up in the constructor in the same order they are
     * declared here.
     */
    private String mobile_last_address_new_address = "mobile_last_address_new_address";
    private String mobile_new_address_my_location = "mobile_new_address_my_location";
    private String mobile_new_address_error_address = "mobile_new_address_error_address";
    private String mobile_new_address_place_holder_text_field = "mobile_new_address_place_holder_text_field";
    private String mobile_new_address_choose_new_address_from_map = "mobile_new_address_choose_new_address_from_map";

    /**
     * Keys for the map-based address screen, assigned in the constructor right after the address
     * block above.
     */
    private String mobile_new_map_address_error_address = "mobile_new_map_address_error_address";
    private String mobile_new_map_address_main_title = "mobile_new_map_address_main_title";

    /**
     * The floor field in this group is not looked up next to its neighbours but later in the
     * constructor. The result is the same because each assignment touches only its own field.
     */
    private String mobile_payment_details_appartment = "mobile_payment_details_appartment";
    private String mobile_payment_details_floor = "mobile_payment_details_floor";
    private String mobile_payment_details_home = "mobile_payment_details_home";

    /**
     * These declarations are interleaved with related fields elsewhere in the class, such as the
     * error and second-name keys further down. Grouping them differently would not change any
     * lookup.
     */
    private String mobile_signup_completion_details_place_holder_first_name = "mobile_signup_completion_details_place_holder_first_name";
    private String mobile_terms_of_user = "mobile_terms_of_user";
    private String mobile_signup_completion_details_place_holder_cellphone = "mobile_signup_completion_details_place_holder_cellphone";
    private String mobile_signup_completion_details_what_is_your_email = "mobile_signup_completion_details_what_is_your_email";

    /**
     * Declared apart from the other verification-code keys, but handled the same way in the
     * constructor.
     */
    private String mobile_verification_code_third_title = "mobile_verification_code_third_title";

    /**
     * Validation error keys and the second-name placeholder key for the completion step. Each one
     * is resolved once in the constructor, in the same way as every other field.
     */
    private String mobile_signup_completion_details_error_phone = "mobile_signup_completion_details_error_phone";
    private String mobile_signup_completion_details_error_mail = "mobile_signup_completion_details_error_mail";
    private String mobile_signup_completion_details_error_first_name = "mobile_signup_completion_details_error_first_name";
    private String mobile_signup_completion_terms_of_service_error = "mobile_signup_completion_terms_of_service_error";
    private String mobile_signup_completion_details_place_holder_second_name = "mobile_signup_completion_details_place_holder_second_name";
    private String mobile_signup_completion_details_error_second_name = "mobile_signup_completion_details_error_second_name";

    /**
     * Apartment and floor keys for the account's address list. They are separate fields from the
     * payment-details apartment and floor keys, so each pair is looked up under its own key.
     */
    private String mobile_my_account_my_addresses_apartment = "mobile_my_account_my_addresses_apartment";
    private String mobile_my_account_my_addresses_floor = "mobile_my_account_my_addresses_floor";

    /**
     * These identifiers are also the exact key strings sent to the lookup, so their spelling must
     * match the JSON data as written.
     */
    private String login_with_existing_btn_text = "login_with_existing_btn_text";
    private String loigin_popup_new_account_btn = "loigin_popup_new_account_btn";

    /**
     * Last field resolved by the constructor.
     */
    private String override_user_notice = "override_user_notice";

    /**
     * Runs one Translators.getTranslte call per field and overwrites the field with the result.
     * Each call receives the JSON object, the field's current value as the key, and that same
     * value again as the third argument. Worked example: mobile_signin_error_txt starts as
     * "mobile_signin_error_txt", so its line calls getTranslte(jsonObject,
     * "mobile_signin_error_txt", "mobile_signin_error_txt") and stores whatever comes back.
     * Because the method declares JSONException, a failing lookup aborts construction and leaves
     * no partly filled instance reachable to the caller.
     */
    public NewRegistrationTranslate(JSONObject jsonObject) throws JSONException {
        // Passes literals instead of the field, but the literals equal the field's initial value,
        // so the call is the same as on the following lines. This line will not follow an edit to
        // the field's initialiser, unlike the others.
        mobile_signin_popup_main_title = Translators.getTranslte(jsonObject, "mobile_signin_popup_main_title", "mobile_signin_popup_main_title");
        // Java evaluates the right-hand side before assigning, so the call receives the key name
        // still held in the field and only then replaces it with the result.
        mobile_signin_popup_button = Translators.getTranslte(jsonObject, mobile_signin_popup_button, mobile_signin_popup_button);
        mobile_signup_popup_main_title = Translators.getTranslte(jsonObject, mobile_signup_popup_main_title, mobile_signup_popup_main_title);
        mobile_signup_popup_button = Translators.getTranslte(jsonObject, mobile_signup_popup_button, mobile_signup_popup_button);

        mobile_signin_main_title = Translators.getTranslte(jsonObject, mobile_signin_main_title, mobile_signin_main_title);
        mobile_signin_second_title = Translators.getTranslte(jsonObject, mobile_signin_second_title, mobile_signin_second_title);
        mobile_signin_place_holder_txt_field = Translators.getTranslte(jsonObject, mobile_signin_place_holder_txt_field, mobile_signin_place_holder_txt_field);
        mobile_signin_error_txt = Translators.getTranslte(jsonObject, mobile_signin_error_txt, mobile_signin_error_txt);

        mobile_signin_quick_signin_first_title = Translators.getTranslte(jsonObject, mobile_signin_quick_signin_first_title, mobile_signin_quick_signin_first_title);
        mobile_signin_quick_signin_second_title = Translators.getTranslte(jsonObject, mobile_signin_quick_signin_second_title, mobile_signin_quick_signin_second_title);

        // Verification-code keys, resolved in declaration order. The third-title field is handled
        // further down, on its own line.
        mobile_verification_code_first_title = Translators.getTranslte(jsonObject, mobile_verification_code_first_title, mobile_verification_code_first_title);
        mobile_verification_code_second_title = Translators.getTranslte(jsonObject, mobile_verification_code_second_title, mobile_verification_code_second_title);
        mobile_verification_code_not_accept_sms = Translators.getTranslte(jsonObject, mobile_verification_code_not_accept_sms, mobile_verification_code_not_accept_sms);
        mobile_verification_code_error_txt = Translators.getTranslte(jsonObject, mobile_verification_code_error_txt, mobile_verification_code_error_txt);

        mobile_signup_completion_details_first_title = Translators.getTranslte(jsonObject, mobile_signup_completion_details_first_title, mobile_signup_completion_details_first_title);
        mobile_signup_completion_details_second_title = Translators.getTranslte(jsonObject, mobile_signup_completion_details_second_title, mobile_signup_completion_details_second_title);
        mobile_signup_completion_details_third_title = Translators.getTranslte(jsonObject, mobile_signup_completion_details_third_title, mobile_signup_completion_details_third_title);

        mobile_signup_completion_details_phone_number = Translators.getTranslte(jsonObject, mobile_signup_completion_details_phone_number, mobile_signup_completion_details_phone_number);
        mobile_signup_completion_details_place_holder_mail = Translators.getTranslte(jsonObject, mobile_signup_completion_details_place_holder_mail, mobile_signup_completion_details_place_holder_mail);
        mobile_signup_completion_details_confirm_marketing_content = Translators.getTranslte(jsonObject, mobile_signup_completion_details_confirm_marketing_content, mobile_signup_completion_details_confirm_marketing_content);
        mobile_signup_completion_details_button = Translators.getTranslte(jsonObject, mobile_signup_completion_details_button, mobile_signup_completion_details_button);

        // Address lookups. Each line still holds only the key name when its call is made, because
        // no earlier line writes these fields.
        mobile_last_address_new_address = Translators.getTranslte(jsonObject, mobile_last_address_new_address, mobile_last_address_new_address);
        mobile_new_address_my_location = Translators.getTranslte(jsonObject, mobile_new_address_my_location, mobile_new_address_my_location);
        mobile_new_address_error_address = Translators.getTranslte(jsonObject, mobile_new_address_error_address, mobile_new_address_error_address);
        mobile_new_address_place_holder_text_field = Translators.getTranslte(jsonObject, mobile_new_address_place_holder_text_field, mobile_new_address_place_holder_text_field);
        mobile_new_address_choose_new_address_from_map = Translators.getTranslte(jsonObject, mobile_new_address_choose_new_address_from_map, mobile_new_address_choose_new_address_from_map);

        mobile_new_map_address_error_address = Translators.getTranslte(jsonObject, mobile_new_map_address_error_address, mobile_new_map_address_error_address);
        mobile_new_map_address_main_title = Translators.getTranslte(jsonObject, mobile_new_map_address_main_title, mobile_new_map_address_main_title);

        // Only the apartment and home fields are resolved here. The floor field from the same
        // declaration group is resolved near the end of the constructor.
        mobile_payment_details_appartment = Translators.getTranslte(jsonObject, mobile_payment_details_appartment, mobile_payment_details_appartment);
        mobile_payment_details_home = Translators.getTranslte(jsonObject, mobile_payment_details_home, mobile_payment_details_home);

        mobile_signup_completion_details_place_holder_first_name = Translators.getTranslte(jsonObject, mobile_signup_completion_details_place_holder_first_name, mobile_signup_completion_details_place_holder_first_name);
        mobile_terms_of_user = Translators.getTranslte(jsonObject, mobile_terms_of_user, mobile_terms_of_user);

        mobile_signup_completion_details_place_holder_cellphone = Translators.getTranslte(jsonObject, mobile_signup_completion_details_place_holder_cellphone, mobile_signup_completion_details_place_holder_cellphone);
        mobile_signup_completion_details_what_is_your_email = Translators.getTranslte(jsonObject, mobile_signup_completion_details_what_is_your_email, mobile_signup_completion_details_what_is_your_email);

        // Resolved separately from the other verification-code fields. The position is harmless,
        // because no earlier constructor line reads or writes this field.
        mobile_verification_code_third_title = Translators.getTranslte(jsonObject, mobile_verification_code_third_title, mobile_verification_code_third_title);

        mobile_signup_completion_details_error_phone = Translators.getTranslte(jsonObject, mobile_signup_completion_details_error_phone, mobile_signup_completion_details_error_phone);
        mobile_signup_completion_details_error_mail = Translators.getTranslte(jsonObject, mobile_signup_completion_details_error_mail, mobile_signup_completion_details_error_mail);

        mobile_signup_completion_details_error_first_name = Translators.getTranslte(jsonObject, mobile_signup_completion_details_error_first_name, mobile_signup_completion_details_error_first_name);
        mobile_signup_completion_terms_of_service_error = Translators.getTranslte(jsonObject, mobile_signup_completion_terms_of_service_error, mobile_signup_completion_terms_of_service_error);

        mobile_signup_completion_details_place_holder_second_name = Translators.getTranslte(jsonObject, mobile_signup_completion_details_place_holder_second_name, mobile_signup_completion_details_place_holder_second_name);
        mobile_signup_completion_details_error_second_name = Translators.getTranslte(jsonObject, mobile_signup_completion_details_error_second_name, mobile_signup_completion_details_error_second_name);

        // The floor key is resolved here and not beside its apartment and home neighbours. The
        // outcome is unchanged, since the call depends only on the JSON object and this field's
        // own initial string.
        mobile_payment_details_floor = Translators.getTranslte(jsonObject, mobile_payment_details_floor, mobile_payment_details_floor);

        // The account-address apartment and floor fields use their own keys, distinct from the
        // payment-details keys resolved above.
        mobile_my_account_my_addresses_apartment = Translators.getTranslte(jsonObject, mobile_my_account_my_addresses_apartment, mobile_my_account_my_addresses_apartment);
        mobile_my_account_my_addresses_floor = Translators.getTranslte(jsonObject, mobile_my_account_my_addresses_floor, mobile_my_account_my_addresses_floor);

        login_with_existing_btn_text = Translators.getTranslte(jsonObject, login_with_existing_btn_text, login_with_existing_btn_text);
        loigin_popup_new_account_btn = Translators.getTranslte(jsonObject, loigin_popup_new_account_btn, loigin_popup_new_account_btn);

        // Final lookup. When the constructor returns normally, every declared field has been
        // replaced by the result of its getTranslte call.
        override_user_notice = Translators.getTranslte(jsonObject, override_user_notice, override_user_notice);
    }

    /**
     * Returns the value stored by the constructor. No method in the class writes this field
     * afterwards, so repeated calls on one instance return the same reference.
     */
    public String getMobile_signin_popup_main_title() {
        return mobile_signin_popup_main_title;
    }

    public String getMobile_signin_popup_button() {
        return mobile_signin_popup_button;
    }

    public String getMobile_signup_popup_main_title() {
        return mobile_signup_popup_main_title;
    }

    public String getMobile_signup_popup_button() {
        return mobile_signup_popup_button;
    }

    public String getMobile_signin_main_title() {
        return mobile_signin_main_title;
    }

    public String getMobile_signin_second_title() {
        return mobile_signin_second_title;
    }

    public String getMobile_signin_place_holder_txt_field() {
        return mobile_signin_place_holder_txt_field;
    }

    /**
     * Returns the resolved sign-in error text. The value is fixed when the instance is built, so
     * text loaded later requires a new instance.
     */
    public String getMobile_signin_error_txt() {
        return mobile_signin_error_txt;
    }

    public String getMobile_signin_quick_signin_first_title() {
        return mobile_signin_quick_signin_first_title;
    }

    public String getMobile_signin_quick_signin_second_title() {
        return mobile_signin_quick_signin_second_title;
    }

    public String getMobile_verification_code_first_title() {
        return mobile_verification_code_first_title;
    }

    public String getMobile_verification_code_second_title() {
        return mobile_verification_code_second_title;
    }

    public String getMobile_verification_code_not_accept_sms() {
        return mobile_verification_code_not_accept_sms;
    }

    /**
     * Returns the string stored for the verification-code error key during construction.
     */
    public String getMobile_verification_code_error_txt() {
        return mobile_verification_code_error_txt;
    }

    public String getMobile_signup_completion_details_first_title() {
        return mobile_signup_completion_details_first_title;
    }

    public String getMobile_signup_completion_details_second_title() {
        return mobile_signup_completion_details_second_title;
    }

    public String getMobile_signup_completion_details_third_title() {
        return mobile_signup_completion_details_third_title;
    }

    public String getMobile_signup_completion_details_phone_number() {
        return mobile_signup_completion_details_phone_number;
    }

    public String getMobile_signup_completion_details_place_holder_mail() {
        return mobile_signup_completion_details_place_holder_mail;
    }

    public String getMobile_signup_completion_details_confirm_marketing_content() {
        return mobile_signup_completion_details_confirm_marketing_content;
    }

    public String getMobile_signup_completion_details_button() {
        return mobile_signup_completion_details_button;
    }

    /**
     * Like every getter here, this returns the stored field directly, with no further lookup or
     * fallback at call time.
     */
    public String getMobile_last_address_new_address() {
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

    public String getMobile_new_map_address_main_title() {
        return mobile_new_map_address_main_title;
    }

    public String getMobile_payment_details_appartment() {
        return mobile_payment_details_appartment;
    }

    /**
     * Returns the floor text even though the constructor resolved it out of declaration order.
     * That order does not affect the stored value.
     */
    public String getMobile_payment_details_floor() {
        return mobile_payment_details_floor;
    }

    public String getMobile_payment_details_home() {
        return mobile_payment_details_home;
    }

    public String getMobile_signup_completion_details_place_holder_first_name() {
        return mobile_signup_completion_details_place_holder_first_name;
    }

    public String getMobile_terms_of_user() {
        return mobile_terms_of_user;
    }

    public String getMobile_signup_completion_details_place_holder_cellphone() {
        return mobile_signup_completion_details_place_holder_cellphone;
    }

    public String getMobile_signup_completion_details_what_is_your_email() {
        return mobile_signup_completion_details_what_is_your_email;
    }

    /**
     * Returns the third verification-code title, resolved on its own line in the constructor.
     */
    public String getMobile_verification_code_third_title() {
        return mobile_verification_code_third_title;
    }

    public String getMobile_signup_completion_details_error_phone() {
        return mobile_signup_completion_details_error_phone;
    }

    public String getMobile_signup_completion_details_error_mail() {
        return mobile_signup_completion_details_error_mail;
    }

    public String getMobile_signup_completion_details_error_first_name() {
        return mobile_signup_completion_details_error_first_name;
    }

    public String getMobile_signup_completion_terms_of_service_error() {
        return mobile_signup_completion_terms_of_service_error;
    }

    public String getMobile_signup_completion_details_place_holder_second_name() {
        return mobile_signup_completion_details_place_holder_second_name;
    }

    public String getMobile_signup_completion_details_error_second_name() {
        return mobile_signup_completion_details_error_second_name;
    }

    /**
     * Returns the account-address apartment text, which is separate from the payment-details
     * apartment text returned by getMobile_payment_details_appartment.
     */
    public String getMobile_my_account_my_addresses_apartment() {
        return mobile_my_account_my_addresses_apartment;
    }

    public String getMobile_my_account_my_addresses_floor() {
        return mobile_my_account_my_addresses_floor;
    }

    public String getLogin_with_existing_btn_text() {
        return login_with_existing_btn_text;
    }

    /**
     * The getter name repeats the field's spelling, so callers must use it exactly as written.
     */
    public String getLoigin_popup_new_account_btn() {
        return loigin_popup_new_account_btn;
    }

    /**
     * Last getter. It returns the value from the constructor's final lookup, unchanged since
     * construction.
     */
    public String getOverride_user_notice() {
        return override_user_notice;
    }
}
