/*
 * Sends removeFromFavorites with a type code and an item id, then parses the reply into a
 * RemoveFromFavoritesResponse, passing the same type along in a Bundle. The type is stored at
 * construction because buildResponse reads it to fill that Bundle. ITEM_TYPE and STORE_TYPE are
 * the public codes offered for the type argument.
 */
package il.co.calrivia.mcdonalds.server_requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RemoveFromFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class RemoveFromFavoritesServerRequest extends ServerRequest {
    public static final String ITEM_TYPE = "1";
    public static final String STORE_TYPE = "2";
    private static final String CLASS_NAME = "RemoveFromFavoritesServerRequest";
    private static final boolean showProgressDialog = true;
    private static final String apiMethod = "removeFromFavorites";
    public static final String KEY_REMOVE_FROM_FAVORITES_TYPE = "removeFromFavorites";
    private OnServerRequestDoneListener serverRequestDoneListener;

    private String type;

    public RemoveFromFavoritesServerRequest(BaseApplication app, String type, String itemId, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, type, itemId, showProgressDialog, onServerRequestDoneListener);
    }

    public RemoveFromFavoritesServerRequest(BaseApplication app, String type, String itemId, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, getParams(type, itemId), showProgressDialog, null, onServerRequestDoneListener);
        this.type = type;
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    /**
     * Produces ["type=<type>", "item_id=<itemId>"] in that order, so (STORE_TYPE, "7") gives
     * ["type=2", "item_id=7"]. A null value becomes the text "null".
     */
    private static String[] getParams(String type, String itemId) {
        ArrayList<String> params = new ArrayList<>();
        params.add("type=" + type);
        params.add("item_id=" + itemId);

        return params.toArray(new String[params.size()]);
    }

    @Override
    protected Type getType() {
        return new TypeToken<RemoveFromFavoritesResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        Bundle bundle = new Bundle();
        // The type goes under KEY_REMOVE_FROM_FAVORITES_TYPE, and since that key is public, the
        // same constant can be used to read the value back from the Bundle.
        bundle.putString(KEY_REMOVE_FROM_FAVORITES_TYPE, type);

        return new RemoveFromFavoritesResponse().createResponse(response, bundle);
    }
}
