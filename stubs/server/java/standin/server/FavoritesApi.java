// Stand-in for the app's backend: the favourites methods of the stand-in server.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * removeFromFavorites for the type the stores screen sends ("2", a store; its favourites are added
 * by StoresApi's addStoreToFavorites). Item favourites (type "1", addToFavorites, getUserFavorites,
 * loadFromFavorites) belong here too and are not served yet.
 */
public final class FavoritesApi implements Api {
    static final String TYPE_ITEM = "1";
    static final String TYPE_STORE = "2";

    @Override
    public void register(Registry registry) {
        registry.on("removeFromFavorites", this::removeFromFavorites);
    }

    private Answer removeFromFavorites(Request r) {
        User user = r.requireUser();
        String type = r.require("type");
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
