/*
 * Resolves the labels for the menu screen. Each field starts as a key; the constructor replaces it
 * with whatever Translators.getTranslte returns for that key from the given JSON object, and the
 * getters return the stored values unchanged. The fields are assigned only in the constructor, so
 * later changes to the JSONObject do not reach an existing instance, and a JSONException from any
 * lookup ends construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMenuTranslate {

    private String breakfast = "mobile_menu_breakfast";
    private String kidsMeal = "mobile_menu_kids_meal";
    private String saladMeal = "mobile_menu_salad_meal";
    /**
     * This key lacks the mobile_menu_ prefix the others share. It is passed exactly as written.
     */
    private String desserts = "mobile_desserts";
    private String sandwich = "mobile_menu_sandwich";
    private String chips = "mobile_menu_chips";
    private String drinks = "mobile_menu_drinks";
    /**
     * The field names and key strings here do not line up one to one. Some keys are shared:
     * "mobile_menu_salad_meal" is read for two fields, and "mobile_menu_sandwich_drinks" is also
     * read for two. Change a key only together with every getter that relies on it.
     */
    private String salads = "mobile_menu_salad_meal";
    private String funShops = "mobile_menu_fun_shop";
    private String sauces = "mobile_menu_sauces";
    private String sandwichDrinks = "mobile_menu_sandwich_drinks";
    private String breakfastPastry = "mobile_menu_sandwich_drinks";
    private String mccafe = "mobile_menu_mccafe";
    private String timeSaleValidUntil = "mobile_time_sale_valid_until";
    private String timeSaleValidFrom = "mobile_time_sale_valid_from";
    private String favoriteTitle = "moble_menu_categories_favorites_title";
    /**
     * The two price-per-unit fields read weight-type title keys. Nothing here inserts a number or
     * unit into the returned text, so any formatting around it falls to the caller.
     */
    private String pricePer100Grams = "mobile_menu_weight_type_gram_title";
    private String pricePer100ml = "mobile_menu_weight_type_milliliter_title";

    /**
     * Each assignment hands the field's key to Translators.getTranslte twice and overwrites the
     * field, so by the end of construction the fields hold lookup results rather than keys. Every
     * field needs its own line here; one left out keeps its key as its value.
     */
    public StoreMenuTranslate(JSONObject translates) throws JSONException {
        breakfast = Translators.getTranslte(translates, breakfast, breakfast);
        kidsMeal = Translators.getTranslte(translates, kidsMeal, kidsMeal);
        saladMeal = Translators.getTranslte(translates, saladMeal, saladMeal);
        desserts = Translators.getTranslte(translates, desserts, desserts);
        sandwich = Translators.getTranslte(translates, sandwich, sandwich);
        chips = Translators.getTranslte(translates, chips, chips);
        drinks = Translators.getTranslte(translates, drinks, drinks);
        salads = Translators.getTranslte(translates, salads, salads);
        funShops = Translators.getTranslte(translates, funShops, funShops);
        sauces = Translators.getTranslte(translates, sauces, sauces);
        sandwichDrinks = Translators.getTranslte(translates, sandwichDrinks, sandwichDrinks);
        breakfastPastry = Translators.getTranslte(translates, breakfastPastry, breakfastPastry);
        mccafe = Translators.getTranslte(translates, mccafe, mccafe);
        timeSaleValidUntil = Translators.getTranslte(translates, timeSaleValidUntil, timeSaleValidUntil);
        timeSaleValidFrom = Translators.getTranslte(translates, timeSaleValidFrom, timeSaleValidFrom);
        favoriteTitle = Translators.getTranslte(translates, favoriteTitle, favoriteTitle);
        pricePer100Grams = Translators.getTranslte(translates, pricePer100Grams, pricePer100Grams);
        pricePer100ml = Translators.getTranslte(translates, pricePer100ml, pricePer100ml);
    }

    public String getBreakfast() {
        return breakfast;
    }

    public String getKidsMeal() {
        return kidsMeal;
    }

    public String getSaladMeal() {
        return saladMeal;
    }

    public String getDesserts() {
        return desserts;
    }

    public String getSandwich() {
        return sandwich;
    }

    public String getChips() {
        return chips;
    }

    public String getDrinks() {
        return drinks;
    }

    public String getSalads() {
        return salads;
    }

    public String getFunShops() {
        return funShops;
    }

    public String getSauces() {
        return sauces;
    }

    public String getSandwichDrinks() {
        return sandwichDrinks;
    }

    public String getBreakfastPastry() {
        return breakfastPastry;
    }

    public String getMccafe() {
        return mccafe;
    }

    public String getTimeSaleValidFrom() {
        return timeSaleValidFrom;
    }

    public String getTimeSaleValidUntil() {
        return timeSaleValidUntil;
    }

    public String getFavoriteTitle() {
        return favoriteTitle;
    }

    public String getPricePer100Grams() {
        return pricePer100Grams;
    }

    /**
     * This getter returns the milliliter variant and getPricePer100Grams the gram variant.
     * Choosing between them for a given item is up to the caller.
     */
    public String getPricePer100ml() {
        return pricePer100ml;
    }

}
