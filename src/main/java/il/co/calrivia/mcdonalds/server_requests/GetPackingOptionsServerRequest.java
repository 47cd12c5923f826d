/*
 * Gets the ways an order can be packed for one store from the getPackingOptions API method,
 * sending the store as "storeId=<index>", and turns the reply into a GetPackingOptionsResponse.
 * Three constructors chain down to the last one. The shorter forms show the progress dialog by
 * default and reuse the progress flag as the response-message flag. The base ServerRequest
 * performs the call and reports to the listener.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetPackingOptionsResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * The class will give us what are the "ways" the customer can get his meal.
 */
public class GetPackingOptionsServerRequest extends ServerRequest{

    public static final String NAME = GetPackingOptionsServerRequest.class.getSimpleName();

    private static final String apiMethod = "getPackingOptions";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetPackingOptionsServerRequest(BaseApplication app,
                                          String storeIndex,
                                          OnServerRequestDoneListener serverRequestDoneListener){
        this(app,storeIndex,showProgressDialog,serverRequestDoneListener);
    }

    public GetPackingOptionsServerRequest(BaseApplication app,
                                          String storeIndex,
                                          boolean showProgressDialog,
                                          OnServerRequestDoneListener serverRequestDoneListener){
        // The progress flag is passed twice, so in this form hiding the progress dialog also hides
        // the response message: false gives false and false. Use the five-argument form to set the
        // two apart.
        this(app,storeIndex,showProgressDialog,showProgressDialog,serverRequestDoneListener);
    }

    public GetPackingOptionsServerRequest(BaseApplication app,
                                          String storeIndex,
                                          boolean showProgressDialog,
                                          boolean showResponseMessage,
                                          OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(storeIndex), showProgressDialog,showResponseMessage,classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Logs the store index and wraps it in a one-element array, so index "12" gives
     * {"storeId=12"}. It is static because it runs inside the super(...) call, before the object
     * exists.
     */
    private static String[] getParams(String storeIndex){
        String[] params;
        LoggingHelper.d("StoreIndex:" + storeIndex);
        params = new String[]{"storeId="+storeIndex};
       return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        // A new GetPackingOptionsResponse is made per reply and fills itself from the JSON.
        return new GetPackingOptionsResponse().createResponse(serverResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetPackingOptionsResponse>(){}.getType();
    }
}
