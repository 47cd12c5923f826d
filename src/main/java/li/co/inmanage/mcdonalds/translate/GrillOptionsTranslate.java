/*
 * Resolves the strings for the special-requests or grill-options panel from a JSON object. Each
 * field is seeded with its key, and the constructor replaces it with the value from
 * Translators.getTranslte. The getters return those stored values unchanged.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class GrillOptionsTranslate {

    /**
     * The field is called title, but its key is the sidebar's special-requests entry. getTitle
     * returns the result of that lookup.
     */
    private String title = "mobile_items_sidebar_special_requests";
    private String extraIngedients = "mobile_items_sidebar_extra_ingredients";
    private String grillOptionsResetButton = "mobile_grill_options_reset_button";
    private String grillOptionsCancelButton = "mobile_grill_options_cancel_button";
    private String grillOptionsAccept = "mobile_grill_options_accept_button";

    /**
     * Each lookup passes the key as both the second and third argument. Field initializers have
     * already run, so every field still holds its key here. A JSONException from any line aborts
     * construction.
     */
    public GrillOptionsTranslate(JSONObject data) throws JSONException {

        title = Translators.getTranslte(data, title, title);
        extraIngedients = Translators.getTranslte(data, extraIngedients, extraIngedients);
        grillOptionsResetButton = Translators.getTranslte(data, grillOptionsResetButton, grillOptionsResetButton);
        grillOptionsCancelButton = Translators.getTranslte(data, grillOptionsCancelButton, grillOptionsCancelButton);
        grillOptionsAccept = Translators.getTranslte(data, grillOptionsAccept, grillOptionsAccept);
    }

    public String getTitle() {
        return title;
    }

    public String getExtraIngedients() {
        return extraIngedients;
    }

    public String getGrillOptionsAccept() {
        return grillOptionsAccept;
    }

    public String getGrillOptionsCancelButton() {
        return grillOptionsCancelButton;
    }

    public String getGrillOptionsResetButton() {
        return grillOptionsResetButton;
    }
}
