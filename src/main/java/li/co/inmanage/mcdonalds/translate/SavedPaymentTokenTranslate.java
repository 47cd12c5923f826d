/*
 * Builds the labels for a saved payment accounts screen by passing each field's initial key to
 * Translators.getTranslte once, in the constructor, and storing what comes back. The same key
 * string serves as both the lookup key and the third argument. The getters then expose the stored
 * strings without any further lookup.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedPaymentTokenTranslate {

    private String paypalSavedAccounts = "mobile_paypal_saved_accounts";
    private String creditCardsSavedAccounts = "mobile_credit_cards_saved_accounts";
    private String addItems = "mobile_paypal_add_items";
    /**
     * These two keys are the same ones that SavedAddressesTranslate uses for its edit and save
     * fields.
     */
    private String edit = "mobile_credit_cards_saved_edit";
    private String save = "mobile_credit_cards_saved_save";
    private String paypalAddAccount = "mobile_paypal_add_account";
    private String mealCartMainTitle = "meal_cart_main_title";


    /**
     * The parameter name savedAddress is used as it stands; it is the JSON object that every call
     * in this class searches. The field on each right-hand side is read before the assignment, so
     * it still holds its key.
     */
    public SavedPaymentTokenTranslate(JSONObject savedAddress) throws JSONException {
        // This literal has to stay equal to the paypalSavedAccounts initializer, or the lookup key
        // and the starting value will differ.
        paypalSavedAccounts = Translators.getTranslte(savedAddress, "mobile_paypal_saved_accounts", paypalSavedAccounts);
        creditCardsSavedAccounts = Translators.getTranslte(savedAddress, creditCardsSavedAccounts, creditCardsSavedAccounts);
        addItems = Translators.getTranslte(savedAddress, addItems, addItems);
        edit = Translators.getTranslte(savedAddress, edit, edit);
        save = Translators.getTranslte(savedAddress, save, save);
        paypalAddAccount = Translators.getTranslte(savedAddress, paypalAddAccount, paypalAddAccount);
        mealCartMainTitle = Translators.getTranslte(savedAddress, mealCartMainTitle, mealCartMainTitle);
    }

    public String getPaypalSavedAccounts() {
        return paypalSavedAccounts;
    }

    public String getCreditCardsSavedAccounts() {
        return creditCardsSavedAccounts;
    }

    public String getAddItems() {
        return addItems;
    }

    public String getEdit() {
        return edit;
    }

    public String getSave() {
        return save;
    }

    public String getPaypalAddAccount() {
        return paypalAddAccount;
    }

    public String getMealCartMainTitle() {
        return mealCartMainTitle;
    }
}
