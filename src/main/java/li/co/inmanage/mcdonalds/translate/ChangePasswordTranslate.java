/*
 * Loads six change-password screen strings from a JSON object. Each field starts as its key, the
 * constructor swaps it for what Translators.getTranslte returns for that key, and the getters
 * return the stored strings. A JSONException from any lookup stops construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordTranslate {
    private String  title = "mobile_change_password_title",
    currentPassword = "mobile_change_password_current_password",
    newPasswordEditText = "mobile_change_password_new_password",
    confirmPasswordEditText = "mobile_change_password_confirm_password",
    forgotPasswordButton = "mobile_change_password_forgot_password",
    continueButton = "mobile_change_password_continue";

    /**
     * The key in each field is passed as both the second and third argument, and the result
     * overwrites that same field.
     */
    public ChangePasswordTranslate(JSONObject jsonObject) throws JSONException {
        title = Translators.getTranslte(jsonObject, title, title);
        currentPassword = Translators.getTranslte(jsonObject,currentPassword, currentPassword);
        newPasswordEditText = Translators.getTranslte(jsonObject,newPasswordEditText, newPasswordEditText);
        confirmPasswordEditText = Translators.getTranslte(jsonObject,confirmPasswordEditText, confirmPasswordEditText);
        forgotPasswordButton = Translators.getTranslte(jsonObject,forgotPasswordButton, forgotPasswordButton);
        continueButton = Translators.getTranslte(jsonObject,continueButton, continueButton);
    }

    public String getTitle() {
        return title;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    /**
     * Four getter names drop their field's EditText or Button suffix: getNewPassword reads
     * newPasswordEditText, and the same pattern holds for getConfirmPassword, getForgotPassword
     * and getContinue.
     */
    public String getNewPassword() {
        return newPasswordEditText;
    }

    public String getConfirmPassword() {
        return confirmPasswordEditText;
    }

    public String getForgotPassword() {
        return forgotPasswordButton;
    }

    public String getContinue() {
        return continueButton;
    }
}
