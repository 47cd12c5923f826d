// Stand-in for the app's backend: the answer envelope of the stand-in server (README "Server protocol").
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {"status", "message", "data", "error" (only when status is false), "popups" (when any)}. A handler
 * returns one with ok(data); an error answer is thrown as an Answer.Failure from anywhere below it.
 */
public final class Answer {
    final boolean status;
    final String message;
    final Object data;
    final Map<String, Object> error;
    final List<Map<String, Object>> popups = new ArrayList<>();

    private Answer(boolean status, String message, Object data, Map<String, Object> error) {
        this.status = status;
        this.message = message;
        this.data = data;
        this.error = error;
    }

    public static Answer ok(Object data) {
        return new Answer(true, "", data == null ? new LinkedHashMap<>() : data, null);
    }

    /** A success whose message the app shows when the request asks for messages. */
    public static Answer ok(Object data, String message) {
        return new Answer(true, message == null ? "" : message, data == null ? new LinkedHashMap<>() : data, null);
    }

    public static Answer error(int errorId, String title, String content, List<String> missingFields) {
        Map<String, Object> error = Json.map(
                "error_id", errorId,
                "title", title == null ? "" : title,
                "content", content == null ? "" : content,
                "icon", "",
                "is_expired", false,
                "missing_fields", missingFields == null ? new ArrayList<>() : missingFields);
        return new Answer(false, "", new LinkedHashMap<>(), error);
    }

    /** The error answer with a translated text (texts.json) as its content. */
    public static Failure fail(int errorId, Request r, String textKey, Object... args) {
        return new Failure(error(errorId, "", r.t(textKey, args), null));
    }

    public static Failure fail(Answer answer) {
        return new Failure(answer);
    }

    /** Adds a PopupResponse entry (key, title, sub_title, image, content, buttonsArr). */
    public Answer popup(String key, String title, String subTitle, String content) {
        popups.add(Json.map("key", key, "title", title, "sub_title", subTitle, "image", "", "content", content,
                "buttonsArr", new ArrayList<>()));
        return this;
    }

    Map<String, Object> envelope() {
        Map<String, Object> m = Json.map("status", status, "message", message, "data", data);
        if (error != null) {
            m.put("error", error);
        }
        if (!popups.isEmpty()) {
            m.put("popups", popups);
        }
        return m;
    }

    /** Thrown by handlers and models to answer with an error envelope. */
    public static final class Failure extends RuntimeException {
        public final Answer answer;

        Failure(Answer answer) {
            super("error " + answer.error.get("error_id") + ": " + answer.error.get("content"), null, false, false);
            this.answer = answer;
        }
    }
}
