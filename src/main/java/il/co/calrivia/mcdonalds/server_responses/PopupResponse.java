/*
 * Describes a popup with a key, title, subtitle, image, content and a list of ActionButton items.
 * createSortResponse builds a new PopupResponse from one JSON object by assigning its private
 * fields directly, and the getters expose them.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupResponse extends SortResponse {
    public static final String KEY_POPUP_RESPONSE = "popupResponse";
    private String key;
    private String title;
    private String subTitle;
    private String image;
    private String content;
    private List<ActionButton> actionBtnList;

    /**
     * Each string field falls back to Parser.createTempString when its key is absent. The instance
     * this is called on is not modified.
     */
    @Override
    protected SortResponse createSortResponse(JSONObject jsonObject) {
        PopupResponse popupResponse = new PopupResponse();
        popupResponse.key = Parser.jsonParse(jsonObject, "key", Parser.createTempString());
        popupResponse.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString());
        popupResponse.subTitle = Parser.jsonParse(jsonObject, "sub_title", Parser.createTempString());
        popupResponse.image = Parser.jsonParse(jsonObject, "image", Parser.createTempString());
        popupResponse.content = Parser.jsonParse(jsonObject, "content", Parser.createTempString());
        // Buttons come from the "buttonsArr" array and are turned into ActionButton objects by
        // Parser.createList, with a fresh ActionButton as the template. A missing key gives an
        // empty array.
        JSONArray jsonArray = Parser.jsonParse(jsonObject, "buttonsArr", new JSONArray());
        popupResponse.actionBtnList = (List<ActionButton>)Parser.createList(jsonArray, new ActionButton());

        return popupResponse;
    }

    public String getKey() { return key; }

    public String getTitle() { return title; }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public List<ActionButton> getActionBtnList() { return actionBtnList; }
}
