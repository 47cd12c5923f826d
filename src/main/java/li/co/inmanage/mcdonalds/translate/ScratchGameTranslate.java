/*
 * Resolves three strings for a prize list from a JSON translations object during construction,
 * using each field's initial key as both the lookup key and the third argument to
 * Translators.getTranslte. The getters return those resolved strings.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchGameTranslate {
    private String compesationsTitle = "mobile_prizes_title";
    private String compesationTitle = "mobile_prize_title";
    private String compoesationValidUntil = "mobile_prizes_validUntil";

    public ScratchGameTranslate(JSONObject translations) throws JSONException {
        // The literal repeats the compesationsTitle initializer, so renaming the key means editing
        // both.
        compesationsTitle = Translators.getTranslte(translations, "mobile_prizes_title", compesationsTitle);
        compesationTitle = Translators.getTranslte(translations, compesationTitle, compesationTitle);
        compoesationValidUntil = Translators.getTranslte(translations, compoesationValidUntil, compoesationValidUntil);
    }

    public String getCompesationTitle() {
        return compesationTitle;
    }

    public String getCompesationsTitle() {
        return compesationsTitle;
    }

    public String getCompoesationValidUntil() {
        return compoesationValidUntil;
    }
}
