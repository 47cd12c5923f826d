/*
 * Loads the favorite-orders screen strings from a JSON object, including the add-to-tray label.
 * The constructor passes each field's initial string to Translators.getTranslte as both the second
 * and third argument and stores the result back in that field. Fields are set only there, so the
 * getters return fixed values, and a JSONException from any call ends construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteOrdersTranslate {

    private String title = "favorites_order_screen_title" ,
    edit = "favorites_order_button_edit",
    close = "",
    save = "favorites_order_button_save",
    addToTray = "mobile_my_order_add_to_tray";


    public FavoriteOrdersTranslate(JSONObject jsonObject) throws JSONException {
        title = Translators.getTranslte(jsonObject, title, title);
        edit = Translators.getTranslte(jsonObject, edit, edit);
        close = Translators.getTranslte(jsonObject, close, close);
        save = Translators.getTranslte(jsonObject, save, save);
        addToTray = Translators.getTranslte(jsonObject, addToTray, addToTray);

    }

    public String getAddToTray() {
        return addToTray;
    }

    public String getClose() {
        return close;
    }

    public String getSave() {
        return save;
    }

    public String getTitle() {
        return title;
    }

    public String getEdit() {
        return edit;
    }
}
