// Stand-in for the app's backend: the older version's favourite orders methods of the stand-in server.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getUserFavoritesOrders, renameOrderFavorites, removeOrderFromFavorites: the user's orders that
 * are favourites (Order.favoriteId set), listed as the older favourite orders screen reads them
 * (id is the favourite's id, title its name). A favourite is reordered by its order id through
 * loadFromUserLastOrder.
 */
public final class FavoriteOrdersApi implements Api {
    public static final int ERROR_FAVORITE_NOT_FOUND = 2301;

    @Override
    public void register(Registry registry) {
        registry.on("getUserFavoritesOrders", r -> Answer.ok(Json.map("itemsArr", favorites(r))));
        registry.on("renameOrderFavorites", this::renameOrderFavorites);
        registry.on("removeOrderFromFavorites", this::removeOrderFromFavorites);
    }

    private static List<Object> favorites(Request r) {
        List<Object> l = new ArrayList<>();
        for (Order o : OrdersApi.userOrders(r.state, r.requireUser())) {
            if (!o.favoriteId.isEmpty()) {
                l.add(favoriteJson(r, o, l.size() + 1));
            }
        }
        return l;
    }

    private static Map<String, Object> favoriteJson(Request r, Order o, int sort) {
        Map<String, Object> m = OrdersApi.orderJson(r, o, sort);
        m.put("id", o.favoriteId);
        return m;
    }

    private static Order favorite(Request r) {
        String id = r.require("favorite_id");
        for (Order o : OrdersApi.userOrders(r.state, r.requireUser())) {
            if (o.favoriteId.equals(id)) {
                return o;
            }
        }
        throw Answer.fail(ERROR_FAVORITE_NOT_FOUND, r, "server_error_favorite_not_found");
    }

    /** Answers the favourites as an object keyed by order id, as RenameOrderFavoritesResponse reads them. */
    private Answer renameOrderFavorites(Request r) {
        Order o = favorite(r);
        o.favoriteTitle = r.require("title").trim();
        Map<String, Object> items = Json.map();
        int sort = 0;
        for (Order f : OrdersApi.userOrders(r.state, r.requireUser())) {
            if (!f.favoriteId.isEmpty()) {
                items.put(f.id, favoriteJson(r, f, ++sort));
            }
        }
        return Answer.ok(Json.map("itemsArr", items));
    }

    private Answer removeOrderFromFavorites(Request r) {
        Order o = favorite(r);
        o.favoriteId = "";
        o.favoriteTitle = "";
        return Answer.ok(Json.map("itemsArr", favorites(r)));
    }
}
