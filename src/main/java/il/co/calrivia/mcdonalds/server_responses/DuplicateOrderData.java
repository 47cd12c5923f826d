/*
 * Holds the content and two button labels read from JSON, each defaulting to "" when missing.
 * createResponse builds and returns a new instance rather than filling the receiver.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class DuplicateOrderData extends BaseResponse {

    private String content;
    private String leftBtnText;
    private String rightButtonText;

    public String getContent() {
        return this.content;
    }

    public String getLeftBtnText() {
        return this.leftBtnText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    @Override
    public BaseResponse createResponse(JSONObject jSONObject) {
        DuplicateOrderData dow = new DuplicateOrderData();
        dow.content = Parser.jsonParse(jSONObject, "content", "");
        dow.leftBtnText = Parser.jsonParse(jSONObject, "left_btn_text", "");
        // The JSON key right_btn_text fills the rightButtonText field.
        dow.rightButtonText = Parser.jsonParse(jSONObject, "right_btn_text", "");

        return dow;
    }

}
