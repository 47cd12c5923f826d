/*
 * Builds the request that clears the session on the server, sending no parameters and reading the
 * reply as a ClearSessionResponse. The three constructors form a chain of defaults: first no
 * progress dialog, then no message and tag type 2003. The chain ends in the constructor that calls
 * the base request. The listener and application are also kept in fields of this class after the
 * base receives them.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ClearSessionResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ClearSessionServerRequest extends ServerRequest {

    public static final String apiMethod = "clearSession";
    private static final boolean showProgressDialog   = false;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    private BaseApplication app;


    public ClearSessionServerRequest(BaseApplication app, OnServerRequestDoneListener serverRequestDoneListener) {
        this(app, showProgressDialog, serverRequestDoneListener);
    }

    public ClearSessionServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        // Fixes showMessage to false and tagType to 2003 for callers that do not choose them.
        this(app, showProgressDialog, false, 2003, serverRequestDoneListener);
    }

    public ClearSessionServerRequest(BaseApplication app, boolean showProgressDialog, boolean showMessage, int tagType, OnServerRequestDoneListener serverRequestDoneListener) {
        // Passes null as the parameter list because the call carries no data.
        super(app, apiMethod, null, showProgressDialog, showMessage, tagType, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = app;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ClearSessionResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ClearSessionResponse>() {
        }.getType();
    }
}
