/*
 * Sends the logout API method with no parameters and parses the JSON reply into a LogoutResponse.
 * The two-argument constructor shows the progress dialog by default, and the three-argument one
 * takes the caller's choice. Both store the application reference and listener after the
 * superclass is built.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.LogoutResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LogoutUserServerRequest extends ServerRequest {
    public static final String NAME = "LogoutUserServerRequest";
    private static final String apiMethod = "logout";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private BaseApplication app;

    public LogoutUserServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    /**
     * The parameter showProgressDialog shadows the static default, so the superclass receives the
     * caller's flag, not the constant.
     */
    public LogoutUserServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, classForGson, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
        this.app=app;
    }

    @Override
    protected Type getType() {
        return new TypeToken<LogoutResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // Parsing needs only the JSON; neither the stored app nor the listener is read here.
        return new LogoutResponse().createResponse(response);
    }
}
