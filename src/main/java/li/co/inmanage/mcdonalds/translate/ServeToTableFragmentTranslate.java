/*
 * Resolves four strings for a serve-to-table screen in the constructor, with each field's starting
 * key passed to Translators.getTranslte as both the lookup key and the third argument. The getters
 * return the stored results, and nothing else in the class assigns these fields.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeToTableFragmentTranslate {

    private String serveToTableMainContent = "serve_to_table_main_content";
    private String serveToTableApproveButton = "serve_to_table_approve_button";
    private String serveToTableGoBack = "serve_to_table_go_back";
    /**
     * Unlike the other three keys, this one starts with mobile_, so a search by the serve_to_table
     * prefix alone will not find it.
     */
    private String serveToTableError = "mobile_serve_to_table_error";

    public ServeToTableFragmentTranslate(JSONObject translations) throws JSONException {
        // This literal matches the serveToTableMainContent initializer and must change together
        // with it.
        serveToTableMainContent = Translators.getTranslte(translations, "serve_to_table_main_content", serveToTableMainContent);
        serveToTableApproveButton = Translators.getTranslte(translations, serveToTableApproveButton, serveToTableApproveButton);
        serveToTableGoBack = Translators.getTranslte(translations, serveToTableGoBack, serveToTableGoBack);
        serveToTableError = Translators.getTranslte(translations, serveToTableError, serveToTableError);
    }

    public String getServeToTableMainContent() {
        return serveToTableMainContent;
    }

    public String getServeToTableApproveButton() {
        return serveToTableApproveButton;
    }

    public String getServeToTableGoBack() {
        return serveToTableGoBack;
    }

    public String getServeToTableError() {
        return serveToTableError;
    }
}
