/*
 * Holds thirteen labels for a user settings screen, resolved once by the constructor through
 * Translators.getTranslte from a JSON translations object. Each field starts as its lookup key,
 * and that key is passed as both the key and the third argument. The result then replaces the key,
 * and the getters return the stored values with no later lookup.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTranslate {

    private String title = "mobile_settings_title";
    private String edit = "mobile_settings_edit";
    private String save = "mobile_settings_save";
    private String firstName = "mobile_settings_first_name";
    private String lastName = "mobile_settings_last_name";
    /**
     * The key is spelled phone_namber here, so it only matches an entry with that exact spelling.
     */
    private String phoneNumber = "mobile_settings_phone_namber";
    private String acceptNewsLetter = "mobile_settings_accept_news_letter";
    private String acceptSoldier = "mobile_settings_accept_soldier";
    private String changePasword = "mobile_change_password_title";
    private String mobilePushSettingsExplanation = "mobile_push_settings_explanation";
    /**
     * This key is the same one used by the pinCodeBeforeCreditCard field in
     * SecuritySettingsTranslate, so both classes resolve it from the same entry.
     */
    private String pinCodeBeforeCreditCard = "mobile_security_settings_pib_code_before_creditcard";
    /**
     * The last two keys use a user_settings prefix instead of mobile_settings, which matters when
     * the source JSON is searched by prefix.
     */
    private String birthdayBtn = "user_settings_birthday_btn";
    private String birthDate = "user_settings_birthdate";

    /**
     * Each call reads its field while it still holds the key, because the right-hand side is
     * evaluated before the assignment, so the calls are independent and can be reordered. A
     * JSONException from any call stops construction, and no instance is returned.
     */
    public SettingsTranslate(JSONObject translations) throws JSONException {
        // The literal equals the title initializer, so changing that key means editing both
        // places.
        title = Translators.getTranslte(translations, "mobile_settings_title", title);
        edit = Translators.getTranslte(translations, edit, edit);
        save = Translators.getTranslte(translations, save, save);
        firstName = Translators.getTranslte(translations, firstName, firstName);
        lastName = Translators.getTranslte(translations, lastName, lastName);
        phoneNumber = Translators.getTranslte(translations, phoneNumber, phoneNumber);
        acceptNewsLetter = Translators.getTranslte(translations, acceptNewsLetter, acceptNewsLetter);
        acceptSoldier = Translators.getTranslte(translations, acceptSoldier, acceptSoldier);
        // changePasword reads a key under mobile_change_password, so it is found by that prefix
        // and not by mobile_settings.
        changePasword = Translators.getTranslte(translations, changePasword, changePasword);
        mobilePushSettingsExplanation = Translators.getTranslte(translations, mobilePushSettingsExplanation, mobilePushSettingsExplanation);
        pinCodeBeforeCreditCard = Translators.getTranslte(translations, pinCodeBeforeCreditCard, pinCodeBeforeCreditCard);
        birthdayBtn = Translators.getTranslte(translations, birthdayBtn, birthdayBtn);
        birthDate = Translators.getTranslte(translations, birthDate, birthDate);
    }

    /**
     * Every getter returns the value set in the constructor, unchanged afterwards because the
     * class has no setters.
     */
    public String getChangePasword() {
        return changePasword;
    }

    public String getSave() {
        return save;
    }

    public String getEdit() {
        return edit;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAcceptNewsLetter() {
        return acceptNewsLetter;
    }

    public String getAcceptSoldier() {
        return acceptSoldier;
    }

    public String getMobilePushSettingsExplanation() {
        return mobilePushSettingsExplanation;
    }

    public String getPinCodeBeforeCreditCard() {
        return pinCodeBeforeCreditCard;
    }

    public String getBirthdayBtn() {
        return birthdayBtn;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
