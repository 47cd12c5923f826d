/*
 * Resolves five startup-screen strings in the constructor by calling Translators.getTranslte once
 * per field, passing the field's initial key as both the lookup key and the third argument. The
 * results replace the keys and are read through the getters. The constructor parameter is named
 * menuTranslate, but it is simply the JSON object that all five calls search.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupTranslate {

    private String updating_menu = "mobile_splash_updating_menu";
    private String downloading_images = "mobile_splash_downloading_images";
    private String updating_images = "mobile_splash_updating_images";
    /**
     * noInternetConnection is the only key here with a mobile_startup prefix; the other four use
     * mobile_splash.
     */
    private String noInternetConnection = "mobile_startup_no_internet_connection";
    private String choolseLanguage = "mobile_splash_choose_language";


    public StartupTranslate(JSONObject menuTranslate) throws JSONException {
        // The literal repeats the updating_menu initializer, so a key rename has to update both.
        updating_menu = Translators.getTranslte(menuTranslate, "mobile_splash_updating_menu", updating_menu);
        downloading_images = Translators.getTranslte(menuTranslate, downloading_images, downloading_images);
        updating_images = Translators.getTranslte(menuTranslate, updating_images, updating_images);
        noInternetConnection = Translators.getTranslte(menuTranslate, noInternetConnection, noInternetConnection);
        choolseLanguage = Translators.getTranslte(menuTranslate, choolseLanguage, choolseLanguage);
    }


    /**
     * The getter names keep the underscores and spellings of their fields, so callers must use
     * them exactly as written.
     */
    public String getUpdating_menu() {
        return updating_menu;
    }

    public String getDownloading_images() {
        return downloading_images;
    }

    public String getUpdating_images() {
        return updating_images;
    }

    public String getNoInternetConnection() {
        return noInternetConnection;
    }

    public String getChoolseLanguage() {
        return choolseLanguage;
    }
}
