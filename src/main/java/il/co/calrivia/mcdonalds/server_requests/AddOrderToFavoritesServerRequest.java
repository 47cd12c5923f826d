/*
 * Sends the "addOrderToFavorites" call with a single order_id parameter, through
 * BaseServerRequest. The parameters and progress option are wrapped by static
 * ServerRequestListenerAdapter helpers, and the caller's listener is adapted by a
 * ServerRequestListenerAdapter instance. The shorter constructor defaults to showing a progress
 * dialog. The JSON reply becomes an AddOrderToFavoritesResponse, and getType gives the same type
 * for Gson.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.AddOrderToFavoritesResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles "addOrderToFavorites" server call.
 */
public class AddOrderToFavoritesServerRequest extends BaseServerRequest {

    //region Members

    private static final boolean showProgressDialog = true;
    private static final String apiMethod = "addOrderToFavorites";

    //endregion

    //region CTOR

    public AddOrderToFavoritesServerRequest(BaseApplication app,
                                            String orderId,
                                            OnServerRequestDoneListener serverRequestDoneListener) {
        // Delegates with the class default of true for the progress dialog.
        this(app,
                orderId,
                showProgressDialog,
                serverRequestDoneListener);
    }

    public AddOrderToFavoritesServerRequest(BaseApplication app,
                                            String orderId,
                                            boolean showProgressDialog,
                                            OnServerRequestDoneListener serverRequestDoneListener) {

        // Unlike the one-argument variant, the caller's progress flag is passed through
        // options(...) here.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(orderId)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
    }

    //endregion

    //region Util
    private static String[] getParams(String orderId) {
        List<String> params = new ArrayList<>();
        // The id is sent under the snake_case name order_id, and a null orderId becomes the text
        // "null".
        params.add("order_id" + "=" + orderId);
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        return new AddOrderToFavoritesResponse().createResponse(jsonObject);
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddOrderToFavoritesResponse>() {}.getType();
    }

    //endregion

}
