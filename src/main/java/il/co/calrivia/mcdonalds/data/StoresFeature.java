/*
 * Describes one store filter feature: a numeric code, a title, a sort order, and image URLs for
 * its on and off toggle states. A feature is built either from a server JSON object or directly
 * from values. The constants IS_OPEN_FEATURE_CODE and IS_FAVORITE_FEATURE_CODE are negative, which
 * sets them apart from MC_DRIVE_FEATURE_CODE. createSortedAvailableFeatures orders features by
 * their sort order using compareTo, and reverses that order for right-to-left layouts.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class StoresFeature implements Comparable<StoresFeature>, Serializable {

    public static final String IS_OPEN_STORE_FEATURE_OFF_IMAGE = "isOpenStoreFeatureOffImage";
    public static final String IS_OPEN_STORE_FEATURE_ON_IMAGE = "isOpenStoreFeatureOnImage";
    public static final String IS_FAVORITE_STORE_FEATURE_ON_IMAGE = "isFavoriteStoreFeatureOnImage";
    public static final String IS_FAVORITE_STORE_FEATURE_OFF_IMAGE = "isFavoriteStoreFeatureOffImage";
    public static final int IS_OPEN_FEATURE_CODE = -100;
    public static final int IS_FAVORITE_FEATURE_CODE = -101;
    public static final int MC_DRIVE_FEATURE_CODE = 1;
    private static final long serialVersionUID = -537816768029501209L;
    private int featureCode;
    private String title;
    private int sortOrder;
    private String toggleOnImageUrl;
    private String toggleOffImageUrl;

    public StoresFeature(int featureCode, String title, int sortOrder, String toggleOnImageUrl, String toggleOffImageUrl) {

        this.featureCode = featureCode;
        this.title = title;
        this.sortOrder = sortOrder;
        this.toggleOnImageUrl = toggleOnImageUrl;
        this.toggleOffImageUrl = toggleOffImageUrl;
    }

    public StoresFeature(JSONObject featureAsJsonObject) {

        // Two keys here are capitalised ("FeaturesCode", "SortOrder") while the other three are
        // not, so a server rename on either side would leave the default of 0 or "".
        featureCode = Parser.jsonParse(featureAsJsonObject, "FeaturesCode", Integer.valueOf(0)).intValue();
        title = Parser.jsonParse(featureAsJsonObject, "title", "");
        sortOrder = Parser.jsonParse(featureAsJsonObject, "SortOrder", Integer.valueOf(0)).intValue();
        toggleOnImageUrl = Parser.jsonParse(featureAsJsonObject, "image_on", "");
        toggleOffImageUrl = Parser.jsonParse(featureAsJsonObject, "image_off", "");

    }

    /**
     * Sorts the caller's list in place, which is a side effect the caller sees, and then copies it
     * into a new list. For example, sort orders 3, 1, 2 leave the input as 1, 2, 3; with isLtr
     * true the result is 1, 2, 3, and with isLtr false it is 3, 2, 1. An empty input gives an
     * empty result.
     */
    public static List<StoresFeature> createSortedAvailableFeatures(List<StoresFeature> availableFeatures, boolean isLtr) {

        List<StoresFeature> reorderFeatures = new ArrayList<>();

        Collections.sort(availableFeatures);

        if (!isLtr) {

            for (int i = availableFeatures.size() - 1; i >= 0; i--) {

                reorderFeatures.add((availableFeatures.get(i)));
            }

        } else {

            reorderFeatures.addAll(availableFeatures);
        }

        return reorderFeatures;
    }

    public int getFeatureCode() {
        return featureCode;
    }

    public void setFeatureCode(int featureCode) {
        this.featureCode = featureCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compareTo(StoresFeature another) {
        // Equal sort orders return 0. Collections.sort is stable, so features that tie keep their
        // input order before any reversal.
        return Integer.valueOf(getSortOrder()).compareTo(another.getSortOrder());
    }

    public String getToggleOnImageUrl() {
        return toggleOnImageUrl;
    }

    public void setToggleOnImageUrl(String toggleOnImageUrl) {
        this.toggleOnImageUrl = toggleOnImageUrl;
    }

    public String getToggleOffImageUrl() {
        return toggleOffImageUrl;
    }

    public void setToggleOffImageUrl(String toggleOffImageUrl) {
        this.toggleOffImageUrl = toggleOffImageUrl;
    }
}
