/*
 * Looks up three strings for a serve-to-table confirmation dialog once, when the object is built,
 * passing each field's initial key to Translators.getTranslte as both the key and the third
 * argument. The resolved values replace those keys and are then read through the getters.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeToTableConfirmDialogTranslate {
    private String serveToTableConfirmationText = "serve_to_table_confirmation_text";
    private String serveToTableConfirmationConfirm = "serve_to_table_confirmation_confirm";
    private String serveToTableConfirmationChangeTable = "serve_to_table_confirmation_change_table";

    /**
     * Every right-hand side reads its field before the assignment, so each call gets the key, not
     * an earlier result. A JSONException from any call ends construction.
     */
    public ServeToTableConfirmDialogTranslate(JSONObject translations) throws JSONException {
        // This literal matches the serveToTableConfirmationText initializer, so a rename has to
        // change both.
        serveToTableConfirmationText = Translators.getTranslte(translations, "serve_to_table_confirmation_text", serveToTableConfirmationText);
        serveToTableConfirmationConfirm = Translators.getTranslte(translations, serveToTableConfirmationConfirm, serveToTableConfirmationConfirm);
        serveToTableConfirmationChangeTable = Translators.getTranslte(translations, serveToTableConfirmationChangeTable, serveToTableConfirmationChangeTable);
    }

    public String getServeToTableConfirmationText() {
        return serveToTableConfirmationText;
    }

    public String getServeToTableConfirmationConfirm() {
        return serveToTableConfirmationConfirm;
    }

    public String getServeToTableConfirmationChangeTable() {
        return serveToTableConfirmationChangeTable;
    }
}
