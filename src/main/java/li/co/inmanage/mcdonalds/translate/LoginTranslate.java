/*
 * Resolves the six strings for the existing-user login screen from a JSON object. Each field is
 * seeded with its key. The constructor overwrites it with what Translators.getTranslte returns,
 * and the getters return the stored value.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTranslate {


    private String mcdonaldsCustomer = "mobile_existing_user_mcdonalds_customer";
    private String email = "mobile_existing_user_email";
    private String password = "mobile_existing_user_password";
    private String forgotPassword = "mobile_existing_user_forgot_password";
    private String continueButton = "mobile_existing_user_continue";
    private String btnNewUser = "mobile_existing_user_new_user";

    /**
     * The lookups depend on the field initializers having run first, so each field passes its own
     * key as both the second and the third argument. A JSONException leaves no object constructed.
     */
    public LoginTranslate(JSONObject data) throws JSONException {

        mcdonaldsCustomer = Translators.getTranslte(data, mcdonaldsCustomer, mcdonaldsCustomer);
        email = Translators.getTranslte(data, email, email);
        password = Translators.getTranslte(data, password, password);
        forgotPassword = Translators.getTranslte(data, forgotPassword, forgotPassword);
        continueButton = Translators.getTranslte(data, continueButton, continueButton);
        btnNewUser = Translators.getTranslte(data, btnNewUser, btnNewUser);
    }

    /**
     * Like the other getters, this returns the value stored by the constructor. No setter exists,
     * so the value cannot change afterwards.
     */
    public String getMcdonaldsCustomer() {
        return mcdonaldsCustomer;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getForgotPassword() {
        return forgotPassword;
    }

    public String getContinueButton() {
        return continueButton;
    }

    public String getBtnNewUser() {
        return btnNewUser;
    }
}
