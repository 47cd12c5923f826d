/*
 * Holds the flags and texts for a kosher-store popup, read once in the constructor and afterwards
 * only exposed through getters. The two display flags sit at the top level of the JSON. The kosher
 * flag, the title and both button texts come from the nested kosher_store_popupArr object.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class KosherPopupData implements Serializable {
    private boolean isShowKosherStoreOptionPopup;
    private boolean isShowKosherStoreAlert;
    private boolean isKosher;

    private String title;
    private String rightBtnText;
    private String leftBtnText;

    public KosherPopupData(JSONObject jsonObject) {
        // This one boxed false is the default passed to all three flag reads.
        Boolean defValue = false;
        isShowKosherStoreOptionPopup = Parser.jsonParse(jsonObject, "show_kosher_store_option_popup", defValue);
        isShowKosherStoreAlert = Parser.jsonParse(jsonObject, "show_kosher_store_alert", defValue);
        // An empty JSONObject is the default here, so the four reads below still run against an
        // object when the nested key is absent.
        JSONObject kosherData = Parser.jsonParse(jsonObject, "kosher_store_popupArr", new JSONObject());

        isKosher = Parser.jsonParse(kosherData, "kosher", defValue);

        String defEmptyValue = "";
        title = Parser.jsonParse(kosherData, "title", defEmptyValue);
        rightBtnText = Parser.jsonParse(kosherData, "right_btn_text", defEmptyValue);
        leftBtnText = Parser.jsonParse(kosherData, "left_btn_text", defEmptyValue);
    }

    public boolean isShowKosherStoreOptionPopup() {
        return isShowKosherStoreOptionPopup;
    }

    public String getTitle() {
        return title;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public boolean isShowKosherStoreAlert() {
        return isShowKosherStoreAlert;
    }

    public boolean isKosher() {
        return isKosher;
    }
}
