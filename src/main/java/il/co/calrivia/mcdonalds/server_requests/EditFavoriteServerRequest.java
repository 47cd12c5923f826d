/*
 * Builds the request that renames a saved favorite. It sends the favorite's id and new title to
 * the editUserFavorites call and reads the reply as an EditFavoriteResponse. No progress dialog is
 * shown by default, and the second constructor lets the caller choose. The listener is also kept
 * in a field here after the base constructor has received it.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.EditFavoriteResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class EditFavoriteServerRequest extends ServerRequest {

    private static final String apiMethod = "editUserFavorites";
    private static final boolean showProgressDialog   = false;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;


    public EditFavoriteServerRequest(BaseApplication app, String favoriteId, String favoriteNewName, OnServerRequestDoneListener serverRequestDoneListener) {
        this(app, favoriteId, favoriteNewName, showProgressDialog, serverRequestDoneListener);
    }

    public EditFavoriteServerRequest(BaseApplication app, String favoriteId, String favoriteNewName, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(favoriteId, favoriteNewName),  showProgressDialog, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    private static String[] getParams(String favoriteId, String favoriteNewName) {

        // Both entries are always sent in this order, with values joined as given. For example, id
        // "12" and name "Lunch" give ["favorite_id=12", "title=Lunch"], and a null name becomes
        // "title=null".
        return new String[]{
                "favorite_id=" + favoriteId,
                "title=" + favoriteNewName
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new EditFavoriteResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<EditFavoriteResponse>() {
        }.getType();
    }
}
