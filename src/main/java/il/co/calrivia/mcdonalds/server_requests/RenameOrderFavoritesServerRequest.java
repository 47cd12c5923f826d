/*
 * Sends "renameOrderFavorites" to give a saved favorite a new title. Like the other
 * BaseServerRequest-based calls, the constructor passes the base the method name, the parameters
 * and dialog option wrapped by ServerRequestListenerAdapter helpers, and an adapter around the
 * listener. The reply is parsed into a RenameOrderFavoritesResponse, and getType declares that
 * type.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RenameOrderFavoritesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class RenameOrderFavoritesServerRequest extends BaseServerRequest {
    private static final String apiMethod = "renameOrderFavorites";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RenameOrderFavoritesServerRequest(final BaseApplication app, final String favoriteID,
                                             final String newName, final OnServerRequestDoneListener serverRequestDoneListener) {
        // Uses the constant, so the dialog shows unless the longer constructor is called with
        // false.
        this(app, favoriteID, newName, showProgressDialog, serverRequestDoneListener);
    }

    public RenameOrderFavoritesServerRequest(final BaseApplication app, final String favoriteID,
                                             final String newName, final boolean showProgressDialog,
                                             final OnServerRequestDoneListener serverRequestDoneListener) {
        // The app argument is not among the values handed to this base constructor; only the
        // method name, params, options and the adapter are.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(favoriteID, newName)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * For id "9" and name "Lunch" the result is ["favorite_id=9", "title=Lunch"]. The trailing
     * comma in the initializer is legal Java and adds no third entry. Null inputs are concatenated
     * as "null".
     */
    private static String[] getParams(final String favoriteID, final String newName) {
        return new String[]{
                "favorite_id=" + favoriteID,
                "title=" + newName,
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // A new RenameOrderFavoritesResponse parses the reply JSON.
        return new RenameOrderFavoritesResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Gson's TypeToken yields RenameOrderFavoritesResponse.
        return new TypeToken<RenameOrderFavoritesResponse>() {
        }.getType();
    }
}
