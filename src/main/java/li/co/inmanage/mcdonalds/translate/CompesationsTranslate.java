/*
 * Loads six strings for the benefits screen from a JSON object. Each field begins as its key and
 * is overwritten in the constructor by Translators.getTranslte, which receives that key twice. The
 * getters then return the stored values. A JSONException from any call ends construction without
 * an instance.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class CompesationsTranslate {

    private String title = "mobile_my_benefits_title";
    private String implementsButton = "mobile_my_benefits_to_implements_button";
    private String refresh = "mobile_my_benefits_refresh_button";
    private String validUntil = "mobile_my_benefits_valid_until";
    private String time = "mobile_my_benefits_valid_time";
    private String validFrom = "mobile_my_benefits_valid_from";

    public CompesationsTranslate(JSONObject jsonObject) throws JSONException {
        title = Translators.getTranslte(jsonObject, title, title);
        implementsButton = Translators.getTranslte(jsonObject, implementsButton, implementsButton);
        refresh = Translators.getTranslte(jsonObject, refresh, refresh);
        validUntil = Translators.getTranslte(jsonObject, validUntil, validUntil);
        // validFrom is loaded before time even though it is declared after it. Each call touches
        // only its own field, so this order has no effect on the results.
        validFrom = Translators.getTranslte(jsonObject,validFrom, validFrom);
        time = Translators.getTranslte(jsonObject, time, time);
    }

    public String getRefresh() {
        return refresh;
    }

    public String getImplementsButton() {
        return implementsButton;
    }

    public String getTitle() {
        return title;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getTime() {
        return time;
    }
}
