/*
 * Gathers the seventeen strings used on the forgot-password screens from one JSON object. Every
 * private field is seeded with its key. The constructor replaces each key, one by one, with what
 * Translators.getTranslte returns for that key. No setters exist, so after construction the values
 * stay fixed and the getters just return them. Adding a string means three matching edits: a field
 * holding the key, a constructor line for that same field, and a getter.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordTranslate {

    /**
     * The first seven keys use the forgot_pass spelling, and the later ones use forget_password.
     * Keep each key exactly as written, since it is the lookup name.
     */
    private String title = "mobile_forgot_pass_title";
    private String subTitle = "mobile_forgot_pass_subtitle";
    private String email = "mobile_forgot_pass_email";
    private String emailButton = "mobile_forgot_pass_email_btn";
    private String phone = "mobile_forgot_pass_phone";
    private String phoneButton = "mobile_forgot_pass_phone_btn";
    private String mainTitle = "mobile_forgot_pass_screen_title";
    /**
     * The five keys below share the forget_password_sms prefix. The five after the blank line
     * cover the same flow without that prefix.
     */
    private String mobileForgetPasswordSmsMainTitle = "mobile_forget_password_sms_main_title";
    private String mobileForgetPasswordSmsTitle = "mobile_forget_password_sms_title";
    private String mobileForgetPasswordSmsPlaceholderButton = "mobile_forget_password_sms_placeholder_button";
    private String mobileForgetPasswordSmsContent = "mobile_forget_password_sms_content";
    private String mobileForgetPasswordSmsConfirmButton = "mobile_forget_password_sms_confirm_button";

    private String mobileForgetPasswordMainTitle = "mobile_forget_password_main_title";
    private String mobileForgetPasswordTitle = "mobile_forget_password_title";
    private String mobileForgetPasswordContent = "mobile_forget_password_content";
    private String mobileForgetPasswordSmsButton = "mobile_forget_password_sms_button";
    private String mobileForgetPasswordMailButton = "mobile_forget_password_mail_button";

    /**
     * Every line follows one pattern: field = lookup(data, field, field). Copying a line without
     * renaming all three references would store one key's result in another field. If any lookup
     * throws JSONException, no instance is returned.
     */
    public ForgotPasswordTranslate(JSONObject data) throws JSONException {

        title = Translators.getTranslte(data, title, title);
        subTitle = Translators.getTranslte(data, subTitle, subTitle);
        email = Translators.getTranslte(data, email, email);
        emailButton = Translators.getTranslte(data, emailButton, emailButton);
        phone = Translators.getTranslte(data, phone, phone);
        phoneButton = Translators.getTranslte(data, phoneButton, phoneButton);
        mainTitle = Translators.getTranslte(data, mainTitle, mainTitle);
        // Each line reads its own field before overwriting it. The order between lines does not
        // matter, because no line reads another field.
        mobileForgetPasswordSmsMainTitle = Translators.getTranslte(data, mobileForgetPasswordSmsMainTitle, mobileForgetPasswordSmsMainTitle);
        mobileForgetPasswordSmsTitle = Translators.getTranslte(data, mobileForgetPasswordSmsTitle, mobileForgetPasswordSmsTitle);
        mobileForgetPasswordSmsPlaceholderButton = Translators.getTranslte(data, mobileForgetPasswordSmsPlaceholderButton, mobileForgetPasswordSmsPlaceholderButton);
        mobileForgetPasswordSmsContent = Translators.getTranslte(data, mobileForgetPasswordSmsContent, mobileForgetPasswordSmsContent);
        mobileForgetPasswordSmsConfirmButton = Translators.getTranslte(data, mobileForgetPasswordSmsConfirmButton, mobileForgetPasswordSmsConfirmButton);
        mobileForgetPasswordMainTitle = Translators.getTranslte(data, mobileForgetPasswordMainTitle, mobileForgetPasswordMainTitle);
        mobileForgetPasswordTitle = Translators.getTranslte(data, mobileForgetPasswordTitle, mobileForgetPasswordTitle);
        mobileForgetPasswordContent = Translators.getTranslte(data, mobileForgetPasswordContent, mobileForgetPasswordContent);
        mobileForgetPasswordSmsButton = Translators.getTranslte(data, mobileForgetPasswordSmsButton, mobileForgetPasswordSmsButton);
        mobileForgetPasswordMailButton = Translators.getTranslte(data, mobileForgetPasswordMailButton, mobileForgetPasswordMailButton);
    }

    /**
     * All getters return the value stored by the constructor, never the raw JSON.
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

    public String getMobileForgetPasswordSmsMainTitle() {
        return mobileForgetPasswordSmsMainTitle;
    }

    public String getMobileForgetPasswordSmsTitle() {
        return mobileForgetPasswordSmsTitle;
    }

    public String getMobileForgetPasswordSmsPlaceholderButton() {
        return mobileForgetPasswordSmsPlaceholderButton;
    }

    public String getMobileForgetPasswordSmsContent() {
        return mobileForgetPasswordSmsContent;
    }

    public String getMobileForgetPasswordSmsConfirmButton() {
        return mobileForgetPasswordSmsConfirmButton;
    }

    public String getMobileForgetPasswordMainTitle() {
        return mobileForgetPasswordMainTitle;
    }

    public String getMobileForgetPasswordTitle() {
        return mobileForgetPasswordTitle;
    }

    public String getMobileForgetPasswordContent() {
        return mobileForgetPasswordContent;
    }

    public String getMobileForgetPasswordSmsButton() {
        return mobileForgetPasswordSmsButton;
    }

    public String getMobileForgetPasswordMailButton() {
        return mobileForgetPasswordMailButton;
    }
}
