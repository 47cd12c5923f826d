/*
 * Performs the silentLogin call without a progress dialog. It sends a login type, user ID and
 * silent-login token read from a SilentLoginData. The constructor keeps the application and
 * listener in fields because responseListener replaces the usual handling. That override hands the
 * raw JSON reply, the API method name, the application and the listener to the authentication
 * manager reached through App.getInstance(). buildResponse and getType still describe the reply as
 * a SilentLoginResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_request_data.SilentLoginData;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SilentLoginResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SilentLoginServerRequest extends ServerRequest {

private static final String apiMethod = "silentLogin";

/**
 * Kept for the response callback, which runs after the constructor has returned.
 */
private BaseApplication app;

private OnServerRequestDoneListener serverRequestDoneListener;

private static final boolean showProgressDialog = false;

private static final Class<?> classForGson = null;

    public SilentLoginServerRequest(BaseApplication baseApplication,SilentLoginData silentLoginData, OnServerRequestDoneListener serverRequestDoneListener) {

        super(baseApplication,
                apiMethod,
                getParams(silentLoginData),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = baseApplication;
    }

    /**
     * Always three entries in a fixed order. silentLoginData must be non-null, and any getter that
     * returns null is sent as the text null.
     */
    private static String[] getParams(SilentLoginData silentLoginData) {
        List<String> listParams = new ArrayList<>();

        listParams.add("loginType=" + silentLoginData.getLoginType());
        listParams.add("user_id=" + silentLoginData.getUserID());
        listParams.add("silent_login_token=" + silentLoginData.getSilentLoginToken());


        return listParams.toArray(new String[listParams.size()]);
    }

    @Override
    public Response.Listener<Object> responseListener() {

        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // The cast assumes the delivered response is a JSONObject; any other type throws
                // ClassCastException. The listener is handed on to the authentication manager
                // rather than called here.
                App.getInstance().getNewAuthenticationManager().doLoginUserResponse(apiMethod, (JSONObject)response, app, serverRequestDoneListener);

            }
        };

    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {

        SilentLoginResponse silentLoginResponse = new SilentLoginResponse();
        silentLoginResponse = silentLoginResponse.createResponse(response);

        return silentLoginResponse;
    }

    @Override
    protected Type getType() {

        Type type = new TypeToken<SilentLoginResponse>(){}.getType();

        return type;
    }
}
