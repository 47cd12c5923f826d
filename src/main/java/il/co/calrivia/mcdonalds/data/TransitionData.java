/*
 * One transition screen item built from JSON through SortResponse's createSortResponse hook. It
 * carries content text, a text color, an image, a background color, a URL and a background type.
 * The id and type fields are not parsed here; they stay null until setId and setType are called.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.server_responses.SortResponse;

import org.json.JSONObject;

public class TransitionData extends SortResponse {

    private String content;
    private String id;
    private String color;
    private String backgroundColor;
    private String image;
    private String type;
    private String url;
    private String backgroundType;

    @Override
    protected SortResponse createSortResponse(JSONObject sortInformationAsJsonObject) {

        TransitionData transitionData = new TransitionData();

        transitionData.content = Parser.jsonParse(sortInformationAsJsonObject, "content", Parser.createTempString());
        transitionData.color = Parser.jsonParse(sortInformationAsJsonObject, "color", Parser.createTempString());
        transitionData.image = Parser.jsonParse(sortInformationAsJsonObject, "image", Parser.createTempString());
        transitionData.backgroundColor = Parser.jsonParse(sortInformationAsJsonObject, "background_color", Parser.createTempString());
        transitionData.url = Parser.jsonParse(sortInformationAsJsonObject, "url", Parser.createTempString());
        transitionData.backgroundType = Parser.jsonParse(sortInformationAsJsonObject, "background_type", Parser.createTempString());


        return transitionData;

    }


    public String getBackgroundType() {
        return backgroundType;
    }


    public String getContent() {
        return content;
    }


    public String getColor() {
        return color;
    }


    public String getImage() {
        return image;
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }


    public String getUrl() {
        return url;
    }

    /**
     * Null unless setId has been called, since createSortResponse never sets it.
     */
    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }

}
