// Stand-in for the app's backend: the kids' library methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getBookCatalog, selectBook, getUserLibrary, getBook, getBookWordBank, favoriteBook
 * (library.json). A tray with an item of "book_with_items" may take one free book, chosen at
 * checkout from the books the user doesn't own yet; only an owned book opens, shows its word bank
 * or becomes a favourite (another is unavailable).
 */
public final class LibraryApi implements Api {
    public static final int ERROR_BOOK_NOT_FOUND = 7301;
    public static final int ERROR_BOOK_UNAVAILABLE = 7302;
    public static final int ERROR_NO_BOOK_TO_CHOOSE = 7303;

    static final int NOT_SELECTABLE = 0;
    static final int SELECTABLE = 1;
    static final int ALL_OWNED = 2;

    @Override
    public void register(Registry registry) {
        registry.on("getBookCatalog", this::getBookCatalog);
        registry.on("selectBook", this::selectBook);
        registry.on("getUserLibrary", this::getUserLibrary);
        registry.on("getBook", this::getBook);
        registry.on("getBookWordBank", this::getBookWordBank);
        registry.on("favoriteBook", this::favoriteBook);
    }

    static JsonObject data(State st) {
        return st.loyalty.data("library");
    }

    static List<JsonObject> books(State st) {
        return Json.objects(data(st), "books");
    }

    private static JsonObject texts(Request r, String group) {
        return r.state.texts.localize(Json.obj(Json.obj(data(r.state), "translations"), group), r.lang()).getAsJsonObject();
    }

    static Map<String, Object> bookItem(JsonObject book, Loyalty.Account a) {
        String id = Json.str(book, "id", "");
        return Json.map("book_id", Integer.parseInt(id), "book_name", Json.str(book, "name", ""), "book_cover", Json.str(book, "cover", ""),
                "is_favorite", a.favoriteBooks.contains(id));
    }

    /** The catalogue's case for the session's tray: a book may be chosen, all are owned already, or none. */
    private static int catalogCase(Request r, Loyalty.Account a) {
        boolean qualifies = false;
        List<String> items = Json.strings(data(r.state), "book_with_items");
        for (Cart.Line line : r.session.cart.verified()) {
            MenuModel.Item item = r.state.menu.item(line);
            qualifies |= item != null && Cart.Line.KIND_ITEM.equals(line.kind) && items.contains(item.code);
        }
        if (!qualifies || r.state.loyalty.bookForCart.containsKey(r.session.cart)) {
            return NOT_SELECTABLE;
        }
        return a.books.size() >= books(r.state).size() ? ALL_OWNED : SELECTABLE;
    }

    /** An owned book, or the not-found / unavailable error answer. */
    private static JsonObject ownedBook(Request r, Loyalty.Account a) {
        String id = r.require("book_id");
        for (JsonObject b : books(r.state)) {
            if (Json.str(b, "id", "").equals(id)) {
                if (!a.books.contains(id)) {
                    throw Answer.fail(ERROR_BOOK_UNAVAILABLE, r, "server_error_book_unavailable", Json.str(b, "name", ""));
                }
                return b;
            }
        }
        throw Answer.fail(ERROR_BOOK_NOT_FOUND, r, "server_error_book_not_found");
    }

    private Answer getBookCatalog(Request r) {
        Loyalty.Account a = r.state.loyalty.account(r.requireUser().id);
        List<Object> available = new ArrayList<>();
        List<Object> owned = new ArrayList<>();
        for (JsonObject b : books(r.state)) {
            (a.books.contains(Json.str(b, "id", "")) ? owned : available).add(bookItem(b, a));
        }
        return Answer.ok(Json.map("case", catalogCase(r, a), "translations", texts(r, "catalog"),
                "media", Json.map("main_image", ""), "available_books", available, "owned_books", owned));
    }

    private Answer selectBook(Request r) {
        Loyalty.Account a = r.state.loyalty.account(r.requireUser().id);
        if (catalogCase(r, a) != SELECTABLE) {
            throw Answer.fail(ERROR_NO_BOOK_TO_CHOOSE, r, "server_error_no_book_to_choose");
        }
        String id = r.require("book_id");
        JsonObject book = null;
        for (JsonObject b : books(r.state)) {
            book = Json.str(b, "id", "").equals(id) ? b : book;
        }
        if (book == null || a.books.contains(id)) {
            throw Answer.fail(ERROR_BOOK_NOT_FOUND, r, "server_error_book_not_found");
        }
        a.books.add(id);
        r.state.loyalty.bookForCart.put(r.session.cart, id);
        return Answer.ok(null);
    }

    private Answer getUserLibrary(Request r) {
        Loyalty.Account a = r.state.loyalty.account(r.requireUser().id);
        List<Object> owned = new ArrayList<>();
        List<Object> notOwned = new ArrayList<>();
        for (JsonObject b : books(r.state)) {
            (a.books.contains(Json.str(b, "id", "")) ? owned : notOwned).add(bookItem(b, a));
        }
        return Answer.ok(Json.map("translations", texts(r, "library"), "media", Json.map("popup_not_owned_main_image", ""),
                "owned_books", owned, "not_owned_books", notOwned));
    }

    private Answer getBook(Request r) {
        Loyalty.Account a = r.state.loyalty.account(r.requireUser().id);
        JsonObject b = ownedBook(r, a);
        String id = Json.str(b, "id", "");
        Map<String, Object> t = Json.map();
        texts(r, "book").entrySet().forEach(e -> t.put(e.getKey(), e.getValue().getAsString()));
        t.put("book_name", Json.str(b, "name", ""));
        t.put("author", Json.str(b, "author", ""));
        t.put("reading_time", r.t("server_book_reading_time", Json.integer(b, "reading_minutes", 0)));
        t.put("paging_info", r.t("server_book_paging", 1, Json.integer(b, "pages", 1)));
        return Answer.ok(Json.map("book_id", id, "is_favorite", a.favoriteBooks.contains(id), "translations", t,
                "media", Json.map("book_cover", Json.str(b, "cover", ""), "book_video", Json.str(b, "video", ""))));
    }

    private Answer getBookWordBank(Request r) {
        JsonObject b = ownedBook(r, r.state.loyalty.account(r.requireUser().id));
        List<Object> words = new ArrayList<>();
        for (JsonObject w : Json.objects(b, "word_bank")) {
            words.add(Json.map("word", Json.str(w, "word", ""), "synonyms", Json.str(w, "synonyms", "")));
        }
        return Answer.ok(Json.map("translations", texts(r, "word_bank"), "media", Json.map("main_image", ""), "word_bank", words));
    }

    /** mode 1 adds an owned book to the favourites, 0 takes it off. */
    private Answer favoriteBook(Request r) {
        Loyalty.Account a = r.state.loyalty.account(r.requireUser().id);
        String id = Json.str(ownedBook(r, a), "id", "");
        String mode = r.require("mode");
        if ("1".equals(mode)) {
            a.favoriteBooks.add(id);
        } else if ("0".equals(mode)) {
            a.favoriteBooks.remove(id);
        } else {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_bad_value", "mode");
        }
        return Answer.ok(null);
    }
}
