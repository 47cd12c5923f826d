package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves three security-settings labels in the constructor through Translators.getTranslte, with
 * each field's starting key passed as both the lookup key and the third argument. The getters then
 * return the stored results.
 */
public class SecuritySettingsTranslate {

    private String securitySettings = "mobile_security_settings_security_settings";
    private String pinCode = "mobile_security_settings_pin_code";
    /**
     * SettingsTranslate uses this same key for its own pinCodeBeforeCreditCard field, so both
     * classes read one shared entry.
     */
    private String pinCodeBeforeCreditCard = "mobile_security_settings_pib_code_before_creditcard";

    public SecuritySettingsTranslate(JSONObject toTranslate ) throws JSONException {
        // The literal is the same as the securitySettings initializer and must be kept in step
        // with it.
        securitySettings = Translators.getTranslte(toTranslate,"mobile_security_settings_security_settings",securitySettings);
        pinCode = Translators.getTranslte(toTranslate,pinCode,pinCode);
        pinCodeBeforeCreditCard = Translators.getTranslte(toTranslate,pinCodeBeforeCreditCard,pinCodeBeforeCreditCard);
    }

    public String getSecuritySettings() {
        return securitySettings;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPinCodeBeforeCreditCard() {
        return pinCodeBeforeCreditCard;
    }
}
