/*
 * Looks up two PIN prompts, the first entry and its verification. Each field's initial key is
 * passed to Translators.getTranslte, and the result is stored for the getters.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PinLockTranslate {
    private String enterSecurityPinCode = "mobile_enter_security_pin_code";
    private String enterSecurityPinCodeVerification = "mobile_enter_security_pin_code_verification";

    /**
     * An instance exists only if both fields resolve; a JSONException from either lookup
     * propagates to the caller.
     */
    public PinLockTranslate(JSONObject jsonObject) throws JSONException {
        enterSecurityPinCode = Translators.getTranslte(jsonObject, enterSecurityPinCode, enterSecurityPinCode);
        enterSecurityPinCodeVerification = Translators.getTranslte(jsonObject, enterSecurityPinCodeVerification, enterSecurityPinCodeVerification);
    }

    public String getEnterSecurityPinCode() {
        return enterSecurityPinCode;
    }

    public String getEnterSecurityPinCodeVerification() {
        return enterSecurityPinCodeVerification;
    }
}
