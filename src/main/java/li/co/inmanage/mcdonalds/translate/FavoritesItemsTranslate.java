/*
 * Holds the favorites screen's display strings, resolved once from a JSON object. Each field
 * starts out holding its lookup key. The constructor replaces each key with what
 * Translators.getTranslte returns, and the getters only hand back those stored strings.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesItemsTranslate {

    private String myFavorites = "mobile_my_favorites";
    private String edit = "mobile_edit";
    /**
     * This is the same key as LastOrdersTranslate.addToMyTray, so both classes look up one shared
     * entry.
     */
    private String addToTray = "mobile_my_order_add_to_tray";
    private String save = "mobile_save";
    private String explainAddToFavoriteMessage ="mobile_my_favorites_how_to_add_to_favorites";

    /**
     * Field initializers run before the constructor body, so each call below still sees the key
     * and passes it twice. A JSONException from any lookup stops construction.
     */
    public FavoritesItemsTranslate(JSONObject data) throws JSONException {

        myFavorites = Translators.getTranslte(data, myFavorites, myFavorites);
        edit = Translators.getTranslte(data, edit, edit);
        addToTray = Translators.getTranslte(data, addToTray, addToTray);
        save = Translators.getTranslte(data, save, save);
        explainAddToFavoriteMessage = Translators.getTranslte(data, explainAddToFavoriteMessage, explainAddToFavoriteMessage);
    }

    public String getMyFavorites() {
        return myFavorites;
    }

    public String getSave() {
        return save;
    }

    public String getEdit() {
        return edit;
    }

    public String getAddToTray() {
        return addToTray;
    }

    public String getExplainAddToFavoriteMessage() {
        return explainAddToFavoriteMessage;
    }
}
