/*
 * Starts a two-factor login by sending an email, a password and a device udid to the
 * startTwoFactorAuthLogin API method, with no progress dialog. buildResponse and getType parse the
 * reply into a StartTwoFactorAuthLoginResponse. ValidateTwoFactorAuthLoginServerRequest later
 * sends a udid derived the same way, from DeviceUtils and the App singleton.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.StartTwoFactorAuthLoginResponse;
import il.co.calrivia.mcdonalds.utils.android.DeviceUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class StartTwoFactorAuthLoginServerRequest extends ServerRequest {

    private static final String apiMethod = "startTwoFactorAuthLogin";

    public static final String NAME = "StartTwoFactorAuthLoginServerRequest";
    private OnServerRequestDoneListener serverRequestDoneListener;

    private static final boolean showProgressDialog = false;

    private static final Class<?> classForGson = null;

    public StartTwoFactorAuthLoginServerRequest(BaseApplication baseApplication, String email, String pass, OnServerRequestDoneListener serverRequestDoneListener) {
        super(baseApplication, apiMethod, getParam(email,pass), showProgressDialog, classForGson, serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Returns three entries in fixed order. The udid is computed from App.getInstance() rather
     * than from the baseApplication the constructor received. A null email or password is sent as
     * the text null.
     */
    private static String[] getParam(String email, String pass) {

        return new String[] {"email=" + email, "pass=" + pass, "udid=" + DeviceUtils.getUuid(App.getInstance())};
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {

        StartTwoFactorAuthLoginResponse startTwoFactorAuthLoginResponse = new StartTwoFactorAuthLoginResponse();
        startTwoFactorAuthLoginResponse = startTwoFactorAuthLoginResponse.createResponse(response);

        return startTwoFactorAuthLoginResponse;
    }

    @Override
    protected Type getType() {

        // The anonymous TypeToken subclass captures StartTwoFactorAuthLoginResponse as a
        // reflective Type for Gson.
        Type type = new TypeToken<StartTwoFactorAuthLoginResponse>(){}.getType();

        return type;

    }
}
