/*
 * Holds seven display strings for a password-reset screen, each resolved once in the constructor
 * from a JSON translations object through Translators.getTranslte and then read through plain
 * getters. Every field starts out holding its own lookup key, and that key string is what each
 * call both looks up and passes as its third argument.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordTranslate {
    private String title = "mobile_reset_pass_title";
    private String subTitle = "mobile_reset_pass_subtitle";
    private String email = "mobile_reset_pass_email";
    private String emailButton = "mobile_reset_pass_email_btn";
    private String phone = "mobile_forgot_pass_phone";
    private String phoneButton = "mobile_forgot_pass_phone_btn";
    private String mainTitle = "reset_pass_by_email";

    /**
     * Java evaluates the right-hand side before assigning, so each call reads the field while it
     * still holds its key. Any JSONException can only come from these getTranslte calls, and a
     * throw means no instance is returned.
     */
    public ResetPasswordTranslate(JSONObject translations) throws JSONException {
        // The key is written as a literal equal to the title initializer, so changing that
        // initializer alone leaves this lookup key as it is.
        title = Translators.getTranslte(translations, "mobile_reset_pass_title", title);
        subTitle = Translators.getTranslte(translations, subTitle, subTitle);
        email = Translators.getTranslte(translations, email, email);
        emailButton = Translators.getTranslte(translations, emailButton, emailButton);
        phone = Translators.getTranslte(translations, phone, phone);
        phoneButton = Translators.getTranslte(translations, phoneButton, phoneButton);
        mainTitle = Translators.getTranslte(translations, mainTitle, mainTitle);
    }

    /**
     * Every getter returns the value fixed in the constructor, because no other code in the class
     * assigns these fields.
     */
    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailButton() {
        return emailButton;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneButton() {
        return phoneButton;
    }

    public String getMainTitle() {
        return mainTitle;
    }
}
