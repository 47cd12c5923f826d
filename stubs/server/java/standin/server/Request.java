// Stand-in for the app's backend: one API call as the stand-in server received it.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The method name, the session, and the parameters of the query string and the form body, both as
 * sent (flat, "a[b][0]" keys) and nested ("a" -> {"b" -> {"0" -> value}}; "a[]" appends to a list).
 */
public final class Request {
    public final String method;
    public final String httpMethod;
    public final Session session;
    public final State state;
    /** Scheme, host and port the app used to reach the server, e.g. "http://127.0.0.1:8080". */
    public final String origin;
    public final Map<String, String> flat = new LinkedHashMap<>();
    public final Map<String, Object> params;

    Request(String method, String httpMethod, Session session, State state, String origin, List<String[]> pairs) {
        this.method = method;
        this.httpMethod = httpMethod;
        this.session = session;
        this.state = state;
        this.origin = origin;
        for (String[] p : pairs) {
            flat.put(p[0], p[1]);
        }
        this.params = nest(pairs);
    }

    /** The value of a top-level or bracket path, e.g. get("servicePayload", "email"); null when absent. */
    public String get(String... path) {
        Object o = node(path);
        return o instanceof String ? (String) o : null;
    }

    /** A top-level value, or the fallback when absent. */
    public String opt(String key, String fallback) {
        String v = get(key);
        return v == null ? fallback : v;
    }

    /** Like get, but an absent or empty value is an error answer (missing parameter). */
    public String require(String key) {
        String v = get(key);
        if (v == null || v.isEmpty()) {
            throw Answer.fail(Texts.ERROR_MISSING_PARAMETER, this, "server_error_missing_parameter", key);
        }
        return v;
    }

    public int integer(String key, int fallback) {
        String v = get(key);
        try {
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw Answer.fail(Texts.ERROR_MISSING_PARAMETER, this, "server_error_missing_parameter", key);
        }
    }

    /** A nested group, e.g. map("additional_items", "bundle"); empty when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String... path) {
        Object o = node(path);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** The language the app asked for (lang_id), "1" (Hebrew) when absent. */
    public String lang() {
        String id = get("lang_id");
        return id == null || id.isEmpty() ? "1" : id;
    }

    public User user() {
        return session.userId == null ? null : state.users.get(session.userId);
    }

    /** The signed-in user, or the not-signed-in error answer. */
    public User requireUser() {
        User u = user();
        if (u == null) {
            throw Answer.fail(Texts.ERROR_NOT_LOGGED_IN, this, "server_error_not_logged_in");
        }
        return u;
    }

    public String t(String key, Object... args) {
        return state.texts.t(lang(), key, args);
    }

    @SuppressWarnings("unchecked")
    private Object node(String... path) {
        Object o = params;
        for (String p : path) {
            if (!(o instanceof Map)) {
                return null;
            }
            o = ((Map<String, Object>) o).get(p);
        }
        return o;
    }

    /** Parses "a=1&b%5Bc%5D=2" into its key/value pairs, in order. */
    static List<String[]> parseForm(String body) {
        List<String[]> m = new ArrayList<>();
        if (body == null || body.isEmpty()) {
            return m;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.add(new String[] {URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
        return m;
    }

    /** Splits each "a[b][0]" key into its parts and builds the nested maps; "a[]" appends to a list; a repeated key keeps its last value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> nest(List<String[]> pairs) {
        Map<String, Object> root = new LinkedHashMap<>();
        for (String[] e : pairs) {
            List<String> parts = keyParts(e[0]);
            Map<String, Object> node = root;
            for (int i = 0; i < parts.size(); i++) {
                String p = parts.get(i);
                boolean last = i == parts.size() - 1;
                if (p.isEmpty() && i > 0) {
                    // "a[]": the list lives in the parent under the previous part, handled below
                    continue;
                }
                String next = last ? null : parts.get(i + 1);
                if (last) {
                    node.put(p, e[1]);
                } else if (next.isEmpty() && i + 1 == parts.size() - 1) {
                    Object l = node.get(p);
                    if (!(l instanceof List)) {
                        l = new ArrayList<Object>();
                        node.put(p, l);
                    }
                    ((List<Object>) l).add(e[1]);
                    break;
                } else {
                    Object child = node.get(p);
                    if (!(child instanceof Map)) {
                        child = new LinkedHashMap<String, Object>();
                        node.put(p, child);
                    }
                    node = (Map<String, Object>) child;
                }
            }
        }
        return root;
    }

    private static List<String> keyParts(String key) {
        List<String> parts = new ArrayList<>();
        int open = key.indexOf('[');
        if (open <= 0 || !key.endsWith("]")) {
            parts.add(key);
            return parts;
        }
        parts.add(key.substring(0, open));
        int i = open;
        while (i < key.length() && key.charAt(i) == '[') {
            int close = key.indexOf(']', i);
            if (close < 0) {
                break;
            }
            parts.add(key.substring(i + 1, close));
            i = close + 1;
        }
        return parts;
    }
}
