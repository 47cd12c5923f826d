/*
 * Builds the request that empties the cart, sending a single force flag and reading the reply as
 * an EmptyCartResponse. There is only one constructor, so each caller must choose both the force
 * flag and whether a progress dialog appears.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.EmptyCartResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class EmptyCartServerRequest extends ServerRequest {
    public final static String NAME = "EmptyCartServerRequest";
    private static final String apiMethod = "emptyCart";
    private static final boolean showProgressDialog   = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;


    public EmptyCartServerRequest(BaseApplication app, boolean force, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParam(force), showProgressDialog, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    private static String[] getParam(boolean isForceRequest) {
        // The flag is always present and is sent as a digit: true gives ["force=1"] and false
        // gives ["force=0"].
        return new String[]{"force=" + (isForceRequest ? "1" : "0")};
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new EmptyCartResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<EmptyCartResponse>() {
        }.getType();
    }
}
