/*
 * Reads one text from a JSON object through Translators.getTranslte, using the key
 * "bit_mobile_animation_text" as both lookup key and fallback, and exposes it through one getter.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class BitTranslate {
    //region Add your screen here
    private String bitMobileAnimationText = "bit_mobile_animation_text";
    //endregion

    public BitTranslate(JSONObject json) throws JSONException {
        this.bitMobileAnimationText = Translators.getTranslte(json,
                bitMobileAnimationText,
                bitMobileAnimationText);
    }

    public String getBitMobileAnimationText() {
        return bitMobileAnimationText;
    }
}
