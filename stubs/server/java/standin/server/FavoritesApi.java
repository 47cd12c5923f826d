// Stand-in for the app's backend: the favourites methods of the stand-in server.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Item favourites (type "1": addToFavorites, getUserFavorites, loadFromFavorites, removeFromFavorites)
 * are copies of tray lines kept per user; removeFromFavorites also serves the type the stores screen
 * sends ("2", a store; its favourites are added by StoresApi's addStoreToFavorites).
 */
public final class FavoritesApi implements Api {
    static final String TYPE_ITEM = "1";
    static final String TYPE_STORE = "2";

    @Override
    public void register(Registry registry) {
        registry.on("addToFavorites", this::addToFavorites);
        registry.on("getUserFavorites", r -> Answer.ok(Json.map("itemsArr", itemsArr(r, r.requireUser()))));
        registry.on("loadFromFavorites", this::loadFromFavorites);
        registry.on("removeFromFavorites", this::removeFromFavorites);
    }

    /** The user's favourite items as the app's FavoriteItem reads them (the saved line under the key ""). */
    static List<Object> itemsArr(Request r, User user) {
        MenuModel menu = r.state.menu;
        List<Object> l = new ArrayList<>();
        int sort = 0;
        for (Map.Entry<String, Cart.Line> e : user.favoriteItems.entrySet()) {
            Cart.Line line = e.getValue();
            MenuModel.Item item = menu.item(line);
            Map<String, Object> saved = Json.map("meal_key", "", "item_type", "item", "title", item.title,
                    "ex_title", String.join(",", menu.choiceTitles(line, item)), "image", "",
                    "price", Json.money(item.price + MenuModel.sizeExtra(item, line.sizeKey)), "favorite_id", e.getKey(),
                    "category_title", item.category.title, "sub_itemsArr", new ArrayList<>(), "show_action_buttons", false);
            l.add(Json.map("id", e.getKey(), "title", item.title, "image", "", "sort", ++sort, "itemsArr", Json.map("", saved)));
        }
        return l;
    }

    private Answer addToFavorites(Request r) {
        User user = r.requireUser();
        String type = r.require("type");
        if (!TYPE_ITEM.equals(type)) {
            StandInServer.log("UNSERVED favourite type " + type);
            throw Answer.fail(Texts.ERROR_UNKNOWN_METHOD, r, "server_error_unknown_method", "addToFavorites type " + type);
        }
        Cart.Line line = CartApi.line(r, r.require("item_id"));
        String id = r.state.nextId();
        user.favoriteItems.put(id, line.copy(id));
        return Answer.ok(Json.map("favorite_id", id, "itemsArr", itemsArr(r, user)));
    }

    /** A new unit of the favourite in the tray, answered as duplicateItem answers. */
    private Answer loadFromFavorites(Request r) {
        User user = r.requireUser();
        Cart.Line favorite = user.favoriteItems.get(r.require("item_id"));
        if (favorite == null) {
            throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", r.get("item_id"));
        }
        Cart.Line line = favorite.copy(r.state.nextId());
        line.verified = true;
        r.session.cart.add(line);
        Map<String, Object> data = r.state.menu.builderData(line);
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    private Answer removeFromFavorites(Request r) {
        User user = r.requireUser();
        String type = r.require("type");
        if (TYPE_ITEM.equals(type)) {
            if (user.favoriteItems.remove(r.require("item_id")) == null) {
                throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", r.get("item_id"));
            }
            return Answer.ok(Json.map("itemsArr", itemsArr(r, user)));
        }
        if (!TYPE_STORE.equals(type)) {
            StandInServer.log("UNSERVED favourite type " + type);
            throw Answer.fail(Texts.ERROR_UNKNOWN_METHOD, r, "server_error_unknown_method", "removeFromFavorites type " + type);
        }
        if (!user.favoriteStores.remove(r.require("item_id"))) {
            throw Answer.fail(Texts.ERROR_STORE_NOT_FOUND, r, "server_error_store_not_found");
        }
        List<Object> ids = new ArrayList<>(user.favoriteStores);
        return Answer.ok(Json.map("itemsArr", ids));
    }
}
