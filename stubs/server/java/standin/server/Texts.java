// Stand-in for the app's backend: languages, translations and error ids of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;

/** texts.json: the languages (lang_id "1" he, "2" en, "3" ar) and one translation map per language. */
public final class Texts {
    public static final int ERROR_MISSING_PARAMETER = 1001;
    public static final int ERROR_BAD_VALUE = 1002;
    public static final int ERROR_NOT_LOGGED_IN = 153;
    public static final int ERROR_FIRST_NAME = 111;
    public static final int ERROR_LAST_NAME = 112;
    public static final int ERROR_WRONG_CODE = 1498;
    public static final int ERROR_CODE_EXPIRED = 1499;
    public static final int ERROR_SILENT_LOGIN = 1601;
    public static final int ERROR_USER_ALREADY_EXISTS = 4000;
    public static final int ERROR_MISSING_FIELDS = 4001;
    public static final int ERROR_LOGIN_CONFLICT = 4003;
    public static final int ERROR_STORE_NOT_FOUND = 301;
    public static final int ERROR_STORE_CLOSED = 302;
    public static final int ERROR_NO_STORE = 303;
    public static final int ERROR_ORDER_TYPE = 304;
    public static final int ERROR_ITEM_NOT_FOUND = 2001;
    public static final int ERROR_NOT_IN_CART = 2002;
    public static final int ERROR_REQUIRED_CHOICE = 2003;
    public static final int ERROR_BAD_OPTION = 2004;
    public static final int ERROR_AMOUNT = 2005;
    public static final int ERROR_CART_EMPTY = 2006;
    public static final int ERROR_CAR_NOT_FOUND = 2101;
    public static final int ERROR_UNKNOWN_METHOD = 9404;

    public static final String DEFAULT_LANG = "1";

    final JsonObject data;

    Texts(JsonObject data) {
        this.data = data;
    }

    /** The translations of a language; keys missing there come from the default language. */
    public Map<String, String> translations(String lang) {
        Map<String, String> m = new LinkedHashMap<>();
        JsonObject all = Json.obj(data, "translations");
        for (String l : new String[] {DEFAULT_LANG, lang}) {
            for (Map.Entry<String, JsonElement> e : Json.obj(all, l).entrySet()) {
                m.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return m;
    }

    /** A copy of a data tree where every text "@key" is that key's translation. */
    public JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), localize(x.getValue(), lang)));
            return o;
        }
        if (e.isJsonArray()) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(localize(x, lang)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            return new com.google.gson.JsonPrimitive(t(lang, e.getAsString().substring(1)));
        }
        return e;
    }

    /**
     * languagesArr: lang_id -> {id, title (the code the app keeps), name, is_rtl, and as the app's
     * language list reads them: description (the name shown) and direction ("rtl" or "ltr")}.
     */
    public Map<String, Object> languagesArr() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (JsonObject l : Json.objects(data, "languages")) {
            String id = Json.str(l, "id", "");
            m.put(id, Json.map("id", id, "title", Json.str(l, "code", ""), "name", Json.str(l, "name", ""),
                    "is_rtl", Json.bool(l, "rtl", false), "description", Json.str(l, "name", ""),
                    "direction", Json.bool(l, "rtl", false) ? "rtl" : "ltr"));
        }
        return m;
    }

    public String code(String lang) {
        for (JsonObject l : Json.objects(data, "languages")) {
            if (Json.str(l, "id", "").equals(lang)) {
                return Json.str(l, "code", "");
            }
        }
        return "he";
    }

    /** A translated text with {0}, {1} … replaced by args; the key itself when no language has it. */
    public String t(String lang, String key, Object... args) {
        String text = translations(lang).getOrDefault(key, key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
