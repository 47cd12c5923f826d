/*
 * Carries five labels for the store list screen. The constructor swaps each field's starting key
 * for the value Translators.getTranslte gives back from the JSON object, and the getters return
 * those values unchanged.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class StoresTranslate {

    private String filterBy = "mobile_restaurants_filter_by";
    private String cancelFilter = "mobile_restaurants_cancel_filter";
    private String search = "mobile_restaurants_search";
    private String detailsStore = "mobile_restaurants_details_restaurant";
    private String chooseStore = "mobile_restaurants_chose";

    /**
     * A JSONException from any of the five lookups propagates out of the constructor. No instance
     * is then created, so no caller ever sees a mix of resolved labels and raw keys.
     */
    public StoresTranslate(JSONObject translates) throws JSONException {
        filterBy = Translators.getTranslte(translates, filterBy, filterBy);
        cancelFilter = Translators.getTranslte(translates, cancelFilter, cancelFilter);
        search = Translators.getTranslte(translates, search, search);
        detailsStore = Translators.getTranslte(translates, detailsStore, detailsStore);
        chooseStore = Translators.getTranslte(translates, chooseStore, chooseStore);
    }

    public String getFilterBy() {
        return filterBy;
    }

    public String getCancelFilter() {
        return cancelFilter;
    }

    public String getSearch() {
        return search;
    }

    public String getDetailsStore() {
        return detailsStore;
    }

    public String getChooseStore() {
        return chooseStore;
    }

}
