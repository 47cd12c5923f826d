/*
 * Calls getUserCompensation with no parameters and parses the reply into a
 * GetUserCompnstionsResponse. When the application is an App, it copies the compensations onto the
 * current session's user before returning the response. The application reference is kept in a
 * field so that buildResponse can reach the session data.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserCompnstionsResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserCompenstionsServerRequest extends ServerRequest {
    public static final String NAME = "GetUserCompenstionsServerRequest";
    private static final String apiMethod = "getUserCompensation";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private BaseApplication app;

    public GetUserCompenstionsServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    public GetUserCompenstionsServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, classForGson, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
        this.app=app;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserCompnstionsResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // The cast assumes createResponse on a new GetUserCompnstionsResponse returns that same
        // type; any other type would throw ClassCastException here.
        GetUserCompnstionsResponse getUserCompnstionsResponse=(GetUserCompnstionsResponse)new GetUserCompnstionsResponse().createResponse(response);
        // The session update runs only for App instances. With any other BaseApplication the
        // response is still returned, but the user's compensations are left as they were.
        if(app instanceof App) {
            ((App) app).getCurrentSessionData().getUser().setCompensations(getUserCompnstionsResponse.getCompensations());
        }
        return getUserCompnstionsResponse;
    }
}
