/*
 * Turns one server answer into this object in two stages. readEnvelope first fills the status,
 * message, error and popup fields, and only on success does the subclass's parseData then get the
 * "data" object. The bundle overload keeps the same order and passes the bundle to parseData(data,
 * bundle), which by default ignores it. The results are stored on this instance, so createResponse
 * returns this rather than a new object.
 */
package il.co.calrivia.server_responses;

import android.os.Bundle;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server answer. createResponse reads the envelope every method answers with:
 * {"status": true, "message": "", "data": {...}, "error": {...}, "popups": [...]}. The method's
 * own fields are under "data" and go to parseData; "error" is read only when status is false.
 */
public abstract class BaseServerRequestResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Shared preferences file holding each method's last answer, keyed by method name.
     */
    public static final String FILE_NAME = "server_request_response";

    private boolean isSuccess;
    private String responseMessage;
    private ServerRequestFailureResponse serverRequestFailureResponse;
    private List<PopupResponse> popupResponse;

    /**
     * Receives only the "data" object, never the envelope. It is not called for a failed answer,
     * so a subclass's fields then keep their initial values.
     */
    protected abstract void parseData(JSONObject data);

    protected void parseData(JSONObject data, Bundle bundle) {
        parseData(data);
    }

    @Override
    public BaseServerRequestResponse createResponse(JSONObject jsonObject) {
        // The envelope must be read first, because isSuccess decides whether parseData runs.
        readEnvelope(jsonObject);
        if (isSuccess) {
            parseData(getData(jsonObject));
        }
        return this;
    }

    @Override
    public BaseServerRequestResponse createResponse(JSONObject jsonObject, Bundle bundle) {
        readEnvelope(jsonObject);
        if (isSuccess) {
            parseData(getData(jsonObject), bundle);
        }
        return this;
    }

    private JSONObject getData(JSONObject jsonObject) {
        // A missing or null "data" becomes an empty object, so parseData never receives null from
        // here.
        return Parser.jsonParse(jsonObject, "data", Parser.createTempJsonObject());
    }

    @SuppressWarnings("unchecked")
    private void readEnvelope(JSONObject jsonObject) {
        // A missing or unconvertible status counts as failure. Through Parser, "true", "1" or any
        // non-zero number count as success.
        isSuccess = Parser.jsonParse(jsonObject, "status", false);
        responseMessage = Parser.jsonParse(jsonObject, "message", Parser.createTempString());
        // On success the failure field is not touched, so for a fresh object it stays null.
        if (!isSuccess) {
            serverRequestFailureResponse = new ServerRequestFailureResponse(
                    Parser.jsonParse(jsonObject, "error", Parser.createTempJsonObject()));
        }
        // Popups are read whatever the status is. A missing array gives an empty list, and entries
        // that are not JSON objects or arrays are left out.
        JSONArray popups = Parser.jsonParse(jsonObject, "popups", Parser.createTempJsonArray());
        popupResponse = (List<PopupResponse>) (List<?>) Parser.createList(popups, new PopupResponse());
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public ServerRequestFailureResponse getServerRequestFailureResponse() {
        return serverRequestFailureResponse;
    }

    public void setServerRequestFailureResponse(ServerRequestFailureResponse serverRequestFailureResponse) {
        this.serverRequestFailureResponse = serverRequestFailureResponse;
    }

    public List<PopupResponse> getPopupResponse() {
        return popupResponse;
    }

    /**
     * The "error" object of a failed answer. A transport failure (no answer, not JSON) is built
     * with errorId -1 by GeneralFailureResponse.
     */
    public static class ServerRequestFailureResponse implements Serializable {

        private static final long serialVersionUID = 1L;

        private int errorId;
        private String title = "";
        private String content = "";
        private String icon = "";
        private String itemKey = "";
        private boolean isExpired;
        private boolean shouldRefreshPage;
        private List<String> missingFields = new ArrayList<>();

        public ServerRequestFailureResponse() {
        }

        /**
         * Every missing field falls back to its default: 0, an empty string, false or an empty
         * list. Parser also converts values, so {"error_id":"12","refresh_page":1} gives errorId
         * 12 and shouldRefreshPage true.
         */
        public ServerRequestFailureResponse(JSONObject error) {
            errorId = Parser.jsonParse(error, "error_id", 0);
            title = Parser.jsonParse(error, "title", Parser.createTempString());
            content = Parser.jsonParse(error, "content", Parser.createTempString());
            icon = Parser.jsonParse(error, "icon", Parser.createTempString());
            itemKey = Parser.jsonParse(error, "item_key", Parser.createTempString());
            isExpired = Parser.jsonParse(error, "is_expired", false);
            shouldRefreshPage = Parser.jsonParse(error, "refresh_page", false);
            // Each entry is kept as a string, while nested objects or arrays in the list are left
            // out.
            missingFields = Parser.createList(Parser.jsonParse(error, "missing_fields", Parser.createTempJsonArray()));
        }

        public int getErrorId() {
            return errorId;
        }

        public void setErrorId(int errorId) {
            this.errorId = errorId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIcon() {
            return icon;
        }

        public String getItemKey() {
            return itemKey;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public boolean getShouldRefreshPage() {
            return shouldRefreshPage;
        }

        public List<String> getMissingFields() {
            return missingFields;
        }
    }
}
