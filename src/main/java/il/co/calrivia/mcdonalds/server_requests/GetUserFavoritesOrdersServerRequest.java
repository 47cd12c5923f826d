/*
 * Requests the user's favorite orders through getUserFavoritesOrders and parses the JSON reply
 * into a GetUserFavoritesOrdersResponse. It extends BaseServerRequest from the shared package
 * instead of ServerRequest, so the application is not passed to the superclass. Parameters,
 * options and the listener are each converted by ServerRequestListenerAdapter helpers first.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserFavoritesOrdersResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserFavoritesOrdersServerRequest extends BaseServerRequest {
    public static final String NAME = "GetUserFavoritesOrdersServerRequest";
    private static final String apiMethod = "getUserFavoritesOrders";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUserFavoritesOrdersServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    /**
     * A null parameter list goes through ServerRequestListenerAdapter.params and the progress flag
     * through options. The app-level listener is wrapped in a new ServerRequestListenerAdapter
     * before BaseServerRequest receives it.
     */
    public GetUserFavoritesOrdersServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(apiMethod, ServerRequestListenerAdapter.params(null), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(onServerRequestDoneListener));
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserFavoritesOrdersResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new GetUserFavoritesOrdersResponse().createResponse(response);
    }
}
