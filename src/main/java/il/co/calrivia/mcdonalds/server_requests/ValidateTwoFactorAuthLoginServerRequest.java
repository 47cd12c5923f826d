/*
 * Completes a two-factor login by sending a token, a code and the device udid to the
 * validateTwoFactorAuthLogin API method, with a progress dialog. Like SilentLoginServerRequest, it
 * overrides responseListener to pass the raw JSON reply, the method name, the application and the
 * listener to the authentication manager. For that reason it ties no typed response class to the
 * request.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.Response;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.DeviceUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValidateTwoFactorAuthLoginServerRequest extends ServerRequest {

    private static final String apiMethod = "validateTwoFactorAuthLogin";

    public static final String NAME = "ValidateTwoFactorAuthLoginServerRequest";

    /**
     * Stored for the response callback, which runs after the constructor has returned.
     */
    private BaseApplication app;

    private OnServerRequestDoneListener serverRequestDoneListener;

    private static final boolean showProgressDialog = true;

    private static final Class<?> classForGson = null;

    public ValidateTwoFactorAuthLoginServerRequest(BaseApplication baseApplication, String token, String code, OnServerRequestDoneListener serverRequestDoneListener) {
        super(baseApplication, apiMethod, getParam(token, code), showProgressDialog, classForGson, serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
        app = baseApplication;
    }

    /**
     * Three entries in fixed order. The udid comes from DeviceUtils and the App singleton, the
     * same derivation StartTwoFactorAuthLoginServerRequest uses.
     */
    private static String[] getParam(String token, String code) {

        return new String[] {"token=" + token, "code=" + code, "udid=" + DeviceUtils.getUuid(App.getInstance())};
    }

    @Override
    public Response.Listener<Object> responseListener() {

        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // The cast assumes a JSONObject reply; any other object throws ClassCastException.
                App.getInstance().getNewAuthenticationManager().doLoginUserResponse(apiMethod, (JSONObject)response, app, serverRequestDoneListener);

            }
        };

    }

    /**
     * Returns null. The responseListener above forwards the raw reply without calling this method.
     */
    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {


        return null;
    }

    /**
     * Also null, because no response type is associated with this request.
     */
    @Override
    protected Type getType() {

        return null;

    }
}
