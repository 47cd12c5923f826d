/*
 * Requests the user's favorite stores via getUserFavoritesStores with no parameters and parses the
 * JSON reply into a GetUserFavoritesStoresResponse. The API method name is public, so other code
 * can refer to it without an instance.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesStoresResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserFavoritesStoresServerRequest extends ServerRequest {
    public static final String apiMethod = "getUserFavoritesStores";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUserFavoritesStoresServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    /**
     * Null is passed directly for both the parameters and the Gson class, and the caller's
     * showProgressDialog shadows the static default of true.
     */
    public GetUserFavoritesStoresServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, null, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserFavoritesStoresResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Each call builds a new response object, so no parsed state is shared between replies.
        return new GetUserFavoritesStoresResponse().createResponse(response);
    }
}
