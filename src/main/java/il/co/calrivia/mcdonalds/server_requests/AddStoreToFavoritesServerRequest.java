/*
 * Sends the "addStoreToFavorites" call with a single storeId parameter through ServerRequest. The
 * shorter constructor defaults to showing a progress dialog, while the longer one passes the
 * caller's flag to the base class. The JSON reply becomes an AddStoreToFavoritesResponse, and
 * getType gives the same type for Gson.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.AddStoreToFavoritesResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles "addStoreToFavorites" server call.
 */
public class AddStoreToFavoritesServerRequest extends ServerRequest {

    //region Members

    private static final boolean showProgressDialog = true;
    private static final String apiMethod = "addStoreToFavorites";

    //endregion

    //region CTOR

    public AddStoreToFavoritesServerRequest(BaseApplication app,
                                            String storeId,
                                            OnServerRequestDoneListener serverRequestDoneListener) {
        // Delegates with the class default of true for the progress dialog.
        this(app,
                storeId,
                showProgressDialog,
                serverRequestDoneListener);
    }

    public AddStoreToFavoritesServerRequest(BaseApplication app,
                                            String storeId,
                                            boolean showProgressDialog,
                                            OnServerRequestDoneListener serverRequestDoneListener) {

        // getParams is static because it runs inside the super(...) arguments, where Java allows
        // no use of the instance.
        super(app, apiMethod, getParams(storeId), showProgressDialog, null, serverRequestDoneListener);
    }

    //endregion

    //region Util
    private static String[] getParams(String storeId) {
        List<String> params = new ArrayList<>();
        // The id is sent under the camelCase name storeId, and a null storeId becomes the text
        // "null".
        params.add("storeId" + "=" + storeId);
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        return new AddStoreToFavoritesResponse().createResponse(jsonObject);
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddStoreToFavoritesResponse>() {
        }.getType();
    }

    //endregion
}
