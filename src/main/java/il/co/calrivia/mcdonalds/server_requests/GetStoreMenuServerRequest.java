/*
 * Sends the getStoreMenu API call with caller-supplied parameters, then hands the raw JSON reply
 * to a ResponseBuilderTask instead of building a response object itself. The task also gets the
 * stored order type, icon map and listener. The listener is kept in this class and the superclass
 * receives null in its last constructor slot, so delivery of the menu rests on the task.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetStoreMenuResponse;
import il.co.calrivia.mcdonalds.server_responses.ResponseBuilderTask;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreMenuServerRequest extends ServerRequest {
    public static final String CLASS_NAME = "GetStoreMenuServerRequest";
    private static final String apiMethod = "getStoreMenu";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private App app;
    private int selectedOrderType;
    private HashMap<String, String> menuItemIcons;

    /**
     * The fields are assigned after super returns, and buildResponse reads menuItemIcons,
     * selectedOrderType and the listener, so they must be set here.
     */
    public GetStoreMenuServerRequest(App app, String[] parameters, OnServerRequestDoneListener onServerRequestDoneListener, int selectedOrderType, HashMap<String, String> menuItemIcons) {
        super(app, apiMethod, parameters, showProgressDialog, classForGson, null);
        this.serverRequestDoneListener = onServerRequestDoneListener;
        this.menuItemIcons = menuItemIcons;
        this.selectedOrderType = selectedOrderType;
        this.app = app;
        LoggingHelper.dWithMili("after send store menu");
    }


    @Override
    protected Type getType() {
        return new TypeToken<GetStoreMenuResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // The task builds the menu response and reports to the listener itself
        new ResponseBuilderTask(response, true, "", menuItemIcons, selectedOrderType, serverRequestDoneListener);

        // The superclass gets null instead of a response object from this request; besides the
        // stored fields, the task is given true and an empty string.
        return null;
    }
}
