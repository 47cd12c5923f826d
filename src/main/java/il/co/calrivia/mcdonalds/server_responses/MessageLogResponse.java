/*
 * Describes one message with title, content, images, up to two buttons and mall targeting, built
 * from a JSON object by createSortResponse. That method makes a new instance and fills every field
 * through its setters, using a default for each missing key. The order-number and id setters come
 * from SortResponse. The getters and setters then only read and write these fields, and isOfe
 * changes only through setOfe.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageLogResponse extends SortResponse {

    /**
     * Button action codes for buttonAction and buttonAction2. NO_ACTION (-1) is stored when the
     * reply lacks button_action or button_action2.
     */
    public static int ACTION_HIDE = 1;
    public static final int ACTION_SHARE = 2;
    public static final int NO_ACTION = -1;
    /**
     * Values for the type field. NORMAL_TYPE (0) is the default when type is absent.
     */
    public static final int BEACON_TYPE = 1;
    public static final int NORMAL_TYPE = 0;

    public static String KEY_PARKING_POPUP_ID = "38";

    private String title;
    private String content;
    private String buttonText;
    private int buttonAction;
    private String deepLink;
    /**
     * Expiry in milliseconds: the reply's active_until_ts seconds multiplied by 1000.
     */
    private long activeUntil;
    private String imageUrl;
    private String buttonImageUrl;
    private boolean allMalls;
    /**
     * Mall ids from "malls_idArr". allMalls is a separate flag read from "all_malls" and defaults
     * to false.
     */
    private List<String> mallsIdList;
    private int type;
    private String buttonText2;
    private int buttonAction2;
    private String deepLink2;
    private String buttonImageUrl2;
    /**
     * Defaults to true when display_again is missing, unlike the two ignore flags, which default
     * to false.
     */
    private boolean displayAgain;
    private boolean ignoreBackgroundImage;
    private boolean ignorePopupTitle;

    /**
     * Not read from JSON: createSortResponse leaves it false, and only setOfe changes it.
     */
    private boolean isOfe = false;

    /**
     * Returns a new MessageLogResponse built from one message object and leaves this instance
     * unchanged. This instance's own activeUntil serves as the fallback for active_until_ts, and
     * the fallback is multiplied too. A reply value of 3600 becomes 3600000, and a missing key on
     * an instance whose activeUntil is still 0 gives 0.
     */
    @Override
    protected SortResponse createSortResponse(JSONObject jsonmsg) {
        MessageLogResponse msg = new MessageLogResponse();
        // Order number and id default to 0 and are stored through setters inherited from
        // SortResponse.
        msg.setOrderNum(Parser.jsonParse(jsonmsg, "order_num", 0));
        msg.setIdNum(Parser.jsonParse(jsonmsg, "id", 0));
        msg.setTitle(Parser.jsonParse(jsonmsg, "title", Parser.createTempString()));
        msg.setContent(Parser.jsonParse(jsonmsg, "content", Parser.createTempString()));
        msg.setButtonText(Parser.jsonParse(jsonmsg, "button_text", Parser.createTempString()));
        msg.setButtonAction(Parser.jsonParse(jsonmsg, "button_action", NO_ACTION));
        msg.setDeepLink(Parser.jsonParse(jsonmsg, "deeplink", Parser.createTempString()));
        // server sends seconds, stored as milliseconds
        msg.setActiveUntil(Parser.jsonParse(jsonmsg, "active_until_ts", activeUntil) * 1000);
        msg.setImageUrl(Parser.jsonParse(jsonmsg, "image", Parser.createTempString()));
        msg.setButtonImageUrl(Parser.jsonParse(jsonmsg, "button_image", Parser.createTempString()));
        // Ids come from a JSONArray through Parser.createList; a missing key passes an empty array
        // to convert.
        JSONArray mallsIdArr = Parser.jsonParse(jsonmsg, "malls_idArr", new JSONArray());
        msg.setMallsIdList((List<String>)Parser.createList(mallsIdArr));
        msg.setAllMalls(Parser.jsonParse(jsonmsg, "all_malls", false));
        msg.setType(Parser.jsonParse(jsonmsg, "type", NORMAL_TYPE));
        msg.setButtonText2(Parser.jsonParse(jsonmsg, "button_text2", Parser.createTempString()));
        msg.setButtonAction2(Parser.jsonParse(jsonmsg, "button_action2", NO_ACTION));
        msg.setDeepLink2(Parser.jsonParse(jsonmsg, "deeplink2", Parser.createTempString()));
        msg.setButtonImageUrl2(Parser.jsonParse(jsonmsg, "button_image2", Parser.createTempString()));
        msg.setDisplayAgain(Parser.jsonParse(jsonmsg, "display_again", true));
        msg.setIgnoreBackgroundImage(Parser.jsonParse(jsonmsg, "ignore_background_image", false));
        msg.setIgnorePopupTitle(Parser.jsonParse(jsonmsg, "ignore_popup_title", false));

        return msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {

        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public int getButtonAction() {
        return buttonAction;
    }

    public void setButtonAction(int buttonAction) {
        this.buttonAction = buttonAction;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public long getActiveUntil() {
        return activeUntil;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getButtonImageUrl() {
        return buttonImageUrl;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isAllMalls() {
        return allMalls;
    }

    public List<String> getMallsIdList() {
        return mallsIdList;
    }

    public int getType() {
        return type;
    }

    public String getButtonText2() {
        return buttonText2;
    }

    public int getButtonAction2() {
        return buttonAction2;
    }

    public String getDeepLink2() {
        return deepLink2;
    }

    public String getButtonImageUrl2() {
        return buttonImageUrl2;
    }

    public boolean isDisplayAgain() {
        return displayAgain;
    }

    public void setAllMalls(boolean allMalls) {
        this.allMalls = allMalls;
    }
    public boolean isIgnoreBackgroundImage() {
        return ignoreBackgroundImage;
    }

    public boolean isIgnorePopupTitle() {
        return ignorePopupTitle;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * Expects milliseconds, as produced by createSortResponse.
     */
    public void setActiveUntil(long activeUntil) {
        this.activeUntil = activeUntil;
    }

    public void setButtonImageUrl(String buttonImageUrl) {
        this.buttonImageUrl = buttonImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setButtonText2(String buttonText2) {
        this.buttonText2 = buttonText2;
    }

    public void setButtonAction2(int buttonAction2) {
        this.buttonAction2 = buttonAction2;
    }

    public void setDeepLink2(String deepLink2) {
        this.deepLink2 = deepLink2;
    }

    public void setButtonImageUrl2(String buttonImageUrl2) {
        this.buttonImageUrl2 = buttonImageUrl2;
    }

    public void setMallsIdList(List<String> mallsIdList) {
        this.mallsIdList = mallsIdList;
    }

    public void setDisplayAgain(boolean displayAgain) {
        this.displayAgain = displayAgain;
    }

    public void setIgnoreBackgroundImage(boolean ignoreBackgroundImage) {
        this.ignoreBackgroundImage = ignoreBackgroundImage;
    }

    public void setIgnorePopupTitle(boolean ignorePopupTitle) {
        this.ignorePopupTitle = ignorePopupTitle;
    }

    public void setOfe(boolean ofe) {
        isOfe = ofe;
    }

    public boolean isOfe() {
        return isOfe;
    }
}
