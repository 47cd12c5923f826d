/*
 * Fetches the user's favorites through getUserFavorites, sending no parameters, and parses each
 * JSON reply into a GetUserFavoritesResponse. The two-argument constructor defaults to showing the
 * progress dialog, while the three-argument one lets the caller turn it off. Both give the
 * listener to the superclass.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserFavoritesServerRequest extends ServerRequest {
    public static final String NAME = "GetUserFavoritesServerRequest";
    private static final String apiMethod = "getUserFavorites";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUserFavoritesServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    /**
     * Null goes in both the parameter slot and the class slot (classForGson), as in the other
     * parameterless requests here.
     */
    public GetUserFavoritesServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, classForGson, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserFavoritesResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Parsing is left to the response object's createResponse.
        return new GetUserFavoritesResponse().createResponse(response);
    }
}
