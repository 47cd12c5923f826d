/*
 * Resolves two presentation-screen button labels in the constructor by handing each field's key,
 * with the JSON object, to Translators.getTranslte. The getters return the stored results, and
 * nothing changes them afterwards.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentationTranslate {
    private String btnSkipDontShowAgain = "presentation_btn_skip_dont_show_again";
    private String btnContinue = "presentation_btn_continue";




    public PresentationTranslate(JSONObject obj) throws JSONException {
        btnSkipDontShowAgain = Translators.getTranslte(obj, btnSkipDontShowAgain, btnSkipDontShowAgain);
        btnContinue = Translators.getTranslte(obj, btnContinue, btnContinue);
    }




    public String getBtnContinue() {
        return btnContinue;
    }

    public String getBtnSkipDontShowAgain() {
        return btnSkipDontShowAgain;
    }
}
