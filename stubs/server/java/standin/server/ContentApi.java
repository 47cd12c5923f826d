// Stand-in for the app's backend: the FAQ and content page methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.Map;

/**
 * getFaqs and getContentPage (content.json). A page is found by id in content.json, then in the
 * general declaration's content_pagesArr (the More menu's pages); its title comes from the menu's
 * entry when it has one.
 */
public final class ContentApi implements Api {
    public static final int ERROR_PAGE_NOT_FOUND = 7501;

    @Override
    public void register(Registry registry) {
        registry.on("getFaqs", this::getFaqs);
        registry.on("getContentPage", this::getContentPage);
    }

    static JsonObject data(State st) {
        return st.loyalty.data("content");
    }

    /** itemsArr: an object keyed by FAQ id. */
    private Answer getFaqs(Request r) {
        Map<String, Object> items = Json.map();
        for (JsonObject f : Json.objects(data(r.state), "faqs")) {
            JsonObject faq = r.state.texts.localize(f, r.lang()).getAsJsonObject();
            String id = Json.str(faq, "id", "");
            items.put(id, Json.map("id", id, "title", Json.str(faq, "title", ""), "content", Json.str(faq, "content", "")));
        }
        return Answer.ok(Json.map("itemsArr", items));
    }

    private Answer getContentPage(Request r) {
        String id = r.require("pageId");
        JsonObject page = null;
        JsonObject menuEntry = null;
        for (JsonObject p : Json.objects(data(r.state), "pages")) {
            page = Json.str(p, "id", "").equals(id) ? p : page;
        }
        for (JsonObject p : Json.objects(r.state.general, "content_pagesArr")) {
            menuEntry = Json.str(p, "id", "").equals(id) ? p : menuEntry;
        }
        if (page == null && menuEntry == null) {
            throw Answer.fail(ERROR_PAGE_NOT_FOUND, r, "server_error_page_not_found");
        }
        JsonObject p = r.state.texts.localize(page != null ? page : menuEntry, r.lang()).getAsJsonObject();
        String title = Json.str(menuEntry != null ? r.state.texts.localize(menuEntry, r.lang()).getAsJsonObject() : p, "title", "");
        return Answer.ok(Json.map("title", title, "content", Json.str(p, "content", ""), "url", Json.str(p, "url", "")));
    }
}
