/*
 * Fetches upsale data through the getUpsale API method, which is sent a null parameter array, and
 * turns the JSON reply into a GetUpsalesResponse. The two-argument constructor defaults to showing
 * the progress dialog, and both constructors hand the listener to the superclass.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUpsalesResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUpsalesServerRequest extends ServerRequest {
    private static final String apiMethod = "getUpsale";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUpsalesServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    /**
     * The parameter named showProgressDialog shadows the static constant of the same name, so the
     * caller's value, not true, reaches the superclass.
     */
    public GetUpsalesServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, classForGson, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUpsalesResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // A new response object parses every reply.
        return new GetUpsalesResponse().createResponse(response);
    }
}
