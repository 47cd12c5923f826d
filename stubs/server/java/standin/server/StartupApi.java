// Stand-in for the app's backend: the start-up methods of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getHostUrl, clearSession, applicationToken, setSettings, validateVersion, generalDeclaration,
 * registerPushNotification, keepAlive, errorReport: the start-up chain of BaseStartUpManager.
 */
public final class StartupApi implements Api {
    @Override
    public void register(Registry registry) {
        registry.on("getHostUrl", this::getHostUrl);
        registry.on("clearSession", r -> {
            r.session.clear();
            return Answer.ok(null);
        });
        registry.on("applicationToken", this::applicationToken);
        registry.on("setSettings", this::setSettings);
        registry.on("validateVersion", this::validateVersion);
        registry.on("generalDeclaration", this::generalDeclaration);
        registry.on("registerPushNotification", r -> {
            r.session.udid = r.opt("udid", r.session.udid);
            StandInServer.log("push token of " + r.session.udid + ": " + r.get("deviceToken"));
            return Answer.ok(null);
        });
        registry.on("keepAlive", r -> Answer.ok(null));
        registry.on("errorReport", r -> {
            StandInServer.log("app error report: " + r.opt("content", ""));
            return Answer.ok(null);
        });
    }

    /** The server's own address as both the POST and the GET host. */
    private Answer getHostUrl(Request r) {
        JsonObject s = r.state.settings;
        return Answer.ok(Json.map("url", r.origin, "get_url", r.origin,
                "color", Json.map("hex", Json.str(s, "header_color", "#264f36")),
                "first_time_message", r.t("server_first_time_message")));
    }

    private Answer applicationToken(Request r) {
        String udid = r.require("udid");
        String token = r.state.newToken();
        r.state.applicationTokens.put(token, udid);
        r.session.applicationToken = token;
        r.session.udid = udid;
        return Answer.ok(Json.map("token", token));
    }

    private Answer setSettings(Request r) {
        r.session.applicationVersion = r.opt("application_version", "");
        r.session.udid = r.opt("udid", r.session.udid);
        JsonObject s = r.state.settings;
        List<Object> getMethods = new ArrayList<>(Json.strings(s, "get_methods"));
        return Answer.ok(Json.map(
                "splash_background_base64", "",
                "remove_pupups_cacheArr", new LinkedHashMap<>(),
                "familiar_ip", "",
                "is_familiar_ip", false,
                "request_cache_hash", Integer.toHexString(r.state.general.hashCode() ^ r.state.menu.data.hashCode()),
                "cache_version", Json.str(s, "cache_version", "1"),
                "server_time", r.state.now() / 1000,
                // BaseSetSettingsResponse reads the list as an object keyed "0", "1", …
                "get_methodsArr", Json.indexed(getMethods),
                "should_perform_ssl_pinning", false));
    }

    /**
     * The version setSettings kept, against versions.json: at least "latest" is valid, at least
     * "minimum" is deprecated, anything older (or none) is not supported.
     */
    private Answer validateVersion(Request r) {
        JsonObject v = r.state.versions;
        String version = r.session.applicationVersion == null ? "" : r.session.applicationVersion;
        String state;
        if (compare(version, Json.str(v, "latest", "0")) >= 0) {
            state = "valid";
        } else if (compare(version, Json.str(v, "minimum", "0")) >= 0) {
            state = "deprecated";
        } else {
            state = "not_supported";
        }
        return Answer.ok(Json.map("versionState", state, "appStoreUrl", Json.str(v, "app_store_url", ""),
                "message", "valid".equals(state) ? "" : r.t("server_version_" + state)));
    }

    /** Compares dotted versions by their numbers ("8.7" = "8.7.0" < "8.10"); text without digits counts as lowest. */
    static int compare(String a, String b) {
        int[] x = numbers(a);
        int[] y = numbers(b);
        if (x.length == 0 || y.length == 0) {
            return Integer.compare(x.length, y.length);
        }
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int[] numbers(String v) {
        String head = v.trim().split("[^0-9.]", 2)[0];
        List<Integer> l = new ArrayList<>();
        for (String p : head.split("\\.")) {
            if (!p.isEmpty()) {
                l.add(Integer.parseInt(p));
            }
        }
        return l.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * general.json ("@key" texts translated to the request's language), plus what the server
     * computes: translations, languages, time, media server, stores and their features, home sales
     * and the error texts.
     */
    private Answer generalDeclaration(Request r) {
        State st = r.state;
        String lang = r.lang();
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject general = st.texts.localize(st.general, lang).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : general.entrySet()) {
            m.put(e.getKey(), e.getValue());
        }
        m.put("translationsArr", st.texts.translations(lang));
        m.put("languagesArr", st.texts.languagesArr());
        m.put("language", st.texts.code(lang));
        m.put("time_zone", st.stores.zone().getId());
        m.put("server_time", st.now() / 1000);
        m.put("media_server", r.origin + "/media/");
        List<Object> branches = new ArrayList<>();
        for (JsonObject store : st.stores.all()) {
            branches.add(st.stores.render(store, st.now()));
        }
        m.put("branchesArr", branches);
        m.put("featuresArr", st.stores.featuresArr());
        m.put("new_home_pages_salesArr", HomeApi.sales(st, lang));
        return Answer.ok(m);
    }
}
