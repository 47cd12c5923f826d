/*
 * Resolves eleven strings for a saved-addresses screen from one JSON object, calling
 * Translators.getTranslte once per field inside the constructor. Each field's initializer is its
 * lookup key and is also passed as the third argument, and the result then replaces that key.
 * After construction the object only answers getters, so every value stays as the constructor left
 * it.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedAddressesTranslate {

    private String lastAddresses = "mobile_last_address_title";
    private String choose = "mobile_last_address_choose";
    private String newAddress = "mobile_last_address_new_address";
    private String remove = "mobile_my_account_my_addresses_delete";
    private String address = "mobile_my_account_my_addresses_title";
    /**
     * The edit and save keys are the same as those of the fields with the same names in
     * SavedPaymentTokenTranslate, so both classes read the same entries when they are built from
     * the same JSON object.
     */
    private String edit = "mobile_credit_cards_saved_edit";
    private String save = "mobile_credit_cards_saved_save";
    private String close = "mobile_close_button";


    /**
     * These three fields use the same resolve-once pattern as the address fields above, so a new
     * string is added by declaring a field whose initializer is its key and adding a matching call
     * in the constructor.
     */
    private String mobileDeliveryStoreKosherTitle = "mobile_delivery_store_kosher_title";
    private String mobileDeliveryStoreTitle = "mobile_delivery_store_title";
    private String fromKosherStore = "mobile_order_from_kosher_branch";


    /**
     * Each assignment reads the field before overwriting it, so the order of the lines does not
     * matter: no call depends on the result of another. A JSONException from any call stops
     * construction at that point.
     */
    public SavedAddressesTranslate(JSONObject savedAddress) throws JSONException {
        // The literal here matches the lastAddresses initializer, so both places must change
        // together if the key is renamed.
        lastAddresses = Translators.getTranslte(savedAddress, "mobile_last_address_title", lastAddresses);
        choose = Translators.getTranslte(savedAddress, choose, choose);
        newAddress = Translators.getTranslte(savedAddress, newAddress, newAddress);
        remove = Translators.getTranslte(savedAddress, remove, remove);
        address = Translators.getTranslte(savedAddress, address, address);
        edit = Translators.getTranslte(savedAddress, edit, edit);
        save = Translators.getTranslte(savedAddress, save, save);
        close = Translators.getTranslte(savedAddress, close, close);
        mobileDeliveryStoreKosherTitle = Translators.getTranslte(savedAddress, mobileDeliveryStoreKosherTitle, mobileDeliveryStoreKosherTitle);
        mobileDeliveryStoreTitle = Translators.getTranslte(savedAddress, mobileDeliveryStoreTitle, mobileDeliveryStoreTitle);
        fromKosherStore = Translators.getTranslte(savedAddress, fromKosherStore, fromKosherStore);
    }

    public String getEdit() {
        return edit;
    }

    public String getSave() {
        return save;
    }

    public String getLastAddresses() {
        return lastAddresses;
    }

    public String getChoose() {
        return choose;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getRemove() {
        return remove;
    }

    public String getClose() {
        return close;
    }

    /**
     * This getter and the two after it return the delivery-store strings resolved at the end of
     * the constructor.
     */
    public String getMobileDeliveryStoreKosherTitle() {
        return mobileDeliveryStoreKosherTitle;
    }
    public String getMobileDeliveryStoreTitle() {
        return mobileDeliveryStoreTitle;
    }

    public String getFromKosherStore() {
        return fromKosherStore;
    }
}
