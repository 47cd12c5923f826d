/*
 * Sends "removeOrderFromFavorites" for one saved favorite, identified by its id. This class
 * extends BaseServerRequest instead of ServerRequest. Its constructor hands the base only the
 * method name, the parameters and options wrapped by ServerRequestListenerAdapter's static
 * helpers, and the listener wrapped in a new adapter. The reply is parsed into a
 * RemoveOrderFromFavoritesResponse, and getType declares that same type.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RemoveOrderFromFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoveOrderFromFavoritesServerRequest extends BaseServerRequest {
    private static final String CLASS_NAME = "RemoveOrderFromFavoritesServerRequest";

    private static final String apiMethod = "removeOrderFromFavorites";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RemoveOrderFromFavoritesServerRequest(final BaseApplication app, final String favoriteId,
                                              final OnServerRequestDoneListener serverRequestDoneListener) {
        // Fills in the dialog flag from the constant, which is true.
        this(app, favoriteId, showProgressDialog, serverRequestDoneListener);
    }

    public RemoveOrderFromFavoritesServerRequest(final BaseApplication app, final String favoriteId,
                                              final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        // The base receives the adapter, not the raw listener. The raw listener is still kept in
        // the field on the next line.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(favoriteId)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * This gives a one-entry array. The id is joined by string concatenation, so a null id becomes
     * the text "favorite_id=null" and is not dropped.
     */
    private static String[] getParams(final String favoriteId) {
        final List<String> params = new ArrayList<>();
        params.add("favorite_id=" + favoriteId);
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        return new RemoveOrderFromFavoritesResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Declares RemoveOrderFromFavoritesResponse as the result type through Gson's TypeToken.
        return new TypeToken<RemoveOrderFromFavoritesResponse>() {
        }.getType();
    }
}
