/*
 * Loads the single language-screen title from a JSON object: the constructor replaces the key in
 * title with the getTranslte result, which getTitle then returns.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanguageTranslate {

    private String title = "mobile_choose_language_title";


    public ChooseLanguageTranslate(JSONObject jsonObject) throws JSONException {
        title = Translators.getTranslte(jsonObject, title, title);
    }

    public String getTitle() {
        return title;
    }
}
