/*
 * Builds the request that duplicates a cart item, identified by its key. The reply is parsed as an
 * AddItemResponse, the same type the add-item flow uses. The MenuItem given at construction is
 * passed along in a Bundle, so that response is built around that item.
 */
package il.co.calrivia.mcdonalds.server_requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.MenuItem;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class DuplicateItemServerRequest extends ServerRequest {

    private static final String apiMethod = "duplicateItem";
    private static final boolean showProgressDialog   = true;
    private static final Class<?> classForGson = null;

    /**
     * Assigned after the base constructor returns, and read only in buildResponse.
     */
    private MenuItem addedStoreMenuItem;

    private OnServerRequestDoneListener serverRequestDoneListener;
    private final static String CLASS_NAME = DuplicateItemServerRequest.class.getSimpleName();


    public DuplicateItemServerRequest(BaseApplication app, String itemKey, MenuItem addedStoreMenuItem, OnServerRequestDoneListener serverRequestDoneListener) {
        this(app, itemKey, addedStoreMenuItem, showProgressDialog, serverRequestDoneListener);
    }

    public DuplicateItemServerRequest(BaseApplication app, String itemKey, MenuItem addedStoreMenuItem, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(itemKey), showProgressDialog, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.addedStoreMenuItem = addedStoreMenuItem;
    }


    /**
     * Only the key is sent and the MenuItem stays on the client; for example, "k3" gives
     * ["itemKey=k3"].
     */
    private static String[] getParams(String itemKey) {
        return new String[]{

                "itemKey=" + itemKey

        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Both flags are fixed to false for a duplicate. putSerializable accepts only a
        // Serializable, so MenuItem must implement it; a null item is stored as null.
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu_item", addedStoreMenuItem);
        bundle.putBoolean("is_from_choose_size", false);
        bundle.putBoolean("is_mcmoney_response", false);
        return new AddItemResponse().createResponse(response, bundle);
    }

    @Override
    protected Type getType() {
        return new TypeToken<AddItemResponse>() {
        }.getType();
    }

}
