/*
 * Resolves the content text and the two answer labels of a serve-to-table popup from a JSON object
 * in the constructor, one Translators.getTranslte call per field, with the field's initial key as
 * both the key and the third argument. The getters expose the results unchanged.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeToTableDialogTranslate {

    private String serveToTablePopupContent = "serve_to_table_popup_content";
    private String serveToTableYesOption = "serve_to_table_yes_option";
    private String serveToTableNoOption = "serve_to_table_no_option";

    public ServeToTableDialogTranslate(JSONObject translations) throws JSONException {
        // The key literal repeats the field initializer, so the two must stay identical.
        serveToTablePopupContent = Translators.getTranslte(translations, "serve_to_table_popup_content", serveToTablePopupContent);
        serveToTableYesOption = Translators.getTranslte(translations, serveToTableYesOption, serveToTableYesOption);
        serveToTableNoOption = Translators.getTranslte(translations, serveToTableNoOption, serveToTableNoOption);
    }

    public String getServeToTablePopupContent() {
        return serveToTablePopupContent;
    }

    public String getServeToTableYesOption() {
        return serveToTableYesOption;
    }

    public String getServeToTableNoOption() {
        return serveToTableNoOption;
    }
}
