/*
 * Resolves the tab bar and account menu labels from a JSON object at construction. Each of the
 * nine fields is seeded with a key, looked up through Translators.getTranslte with that key in
 * both argument positions, and overwritten with the result. The getters return that result
 * unchanged.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionsMenuTranslate {
    private String main = "mobile_tabbar_main";
    private String menu = "mobile_tabbar_menu";
    private String restaurants = "mobile_tabbar_restaurants";
    private String myAccount = "mobile_tabbar_my_account";
    private String myBenefits = "mobile_my_account_my_benefits";
    private String myFavoritesProducts = "mobile_start_from_my_favorite";
    private String whatNew = "mobile_what_new";
    private String contact = "mobile_my_account_contact";
    private String faq = "mobile_faq_title";

    /**
     * Each line reads its own field's initializer value before overwriting it, so the lines are
     * independent of each other and their order does not matter. Any JSONException aborts
     * construction.
     */
    public OptionsMenuTranslate(JSONObject jsonObject) throws JSONException {
        main = Translators.getTranslte(jsonObject, main, main);
        menu = Translators.getTranslte(jsonObject, menu, menu);
        restaurants = Translators.getTranslte(jsonObject, restaurants, restaurants);
        myAccount = Translators.getTranslte(jsonObject, myAccount, myAccount);
        myBenefits = Translators.getTranslte(jsonObject, myBenefits, myBenefits);
        myFavoritesProducts = Translators.getTranslte(jsonObject, myFavoritesProducts, myFavoritesProducts);
        whatNew = Translators.getTranslte(jsonObject, whatNew, whatNew);
        contact = Translators.getTranslte(jsonObject, contact, contact);
        faq = Translators.getTranslte(jsonObject, faq, faq);
    }

    public String getFaq() {
        return faq;
    }

    public String getMain() {
        return main;
    }

    public String getMenu() {
        return menu;
    }

    /**
     * Returns the field named restaurants, whose key is mobile_tabbar_restaurants; the getter's
     * name does not match the field's name.
     */
    public String getStores() {
        return restaurants;
    }

    public String getMyAccount() {
        return myAccount;
    }

    public String getMyBenefits() {
        return myBenefits;
    }

    public String getMyFavoritesProducts() {
        return myFavoritesProducts;
    }

    public String getWhatNew() {
        return whatNew;
    }

    public String getContact() {
        return contact;
    }
}
