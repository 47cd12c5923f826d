/*
 * Requests one store's data through the getStore API method and parses the JSON reply into a
 * GetStoreResponse. Three constructors chain down to one. The shortest turns both progress and
 * message display on, the middle one uses its single flag for both, and only the longest sets them
 * apart. The store id is packed into a one-element parameter array before the superclass is built.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetStoreResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetStoreServerRequest extends ServerRequest {
    private static final String apiMethod = "getStore";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private static final String KEY_GET_STORE_ = "getStore";
    private OnServerRequestDoneListener serverRequestDoneListener;


    public GetStoreServerRequest(BaseApplication app, String storeId, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, storeId, true, onServerRequestDoneListener);
    }

    public GetStoreServerRequest(BaseApplication app, String storeId, boolean showProgress, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, storeId, showProgress, showProgress, onServerRequestDoneListener);
    }

    public GetStoreServerRequest(BaseApplication app, String storeId, boolean showProgress, boolean showMessage,
                                 OnServerRequestDoneListener onServerRequestDoneListener) {

        super(app, apiMethod, getParameters(storeId), showProgress, showMessage, classForGson, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    /**
     * Builds a single "key=value" entry, so "42" gives ["storeId=42"]. Through string
     * concatenation, a null storeId gives the text "storeId=null".
     */
    private static String[] getParameters(String storeId) {
        String[] requestParams = new String[]{"storeId=" + storeId};
        return requestParams;
    }


    @Override
    protected Type getType() {
        return new TypeToken<GetStoreResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Each reply is parsed by a new GetStoreResponse through createResponse, so parsed state
        // is not shared between calls.
        return new GetStoreResponse().createResponse(response);
    }
}
