/*
 * Defines the setSettings request, which sends language, resolution, app version and either a
 * token or an OS version through ServerRequest. By default no progress dialog is shown. Callers
 * build the parameter array with the static createParams and pass it to one of the three
 * constructors, which chain down to the full form. buildResponse and getType tie the reply to
 * SetSettingsResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetSettingsResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetSettingsServerRequest extends ServerRequest {


    public static final String apiMethod = "setSettings";

    private OnServerRequestDoneListener serverRequestDoneListener;

    private static final boolean showProgressDialog = false;

    private static final Class<?> classForGson = null;

    /**
     * Sets showGeneralErrorMessage to false and the error message ID to 2003, then delegates to
     * the full constructor.
     */
    public SetSettingsServerRequest(BaseApplication baseApplication, String[] parameters, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener){
        this(baseApplication, parameters, showProgressDialog, false, 2003, serverRequestDoneListener);
    }

    /**
     * Uses the class default of false, so no progress dialog is shown.
     */
    public SetSettingsServerRequest(BaseApplication baseApplication, String[] parameters, OnServerRequestDoneListener serverRequestDoneListener){
        this(baseApplication, parameters, showProgressDialog, serverRequestDoneListener);
    }

    public SetSettingsServerRequest(BaseApplication baseApplication, String[] parameters, boolean showProgressDialog, boolean showGeneralErrorMessage, int generalErrorMessageID, OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                parameters,
                showProgressDialog,
                showGeneralErrorMessage,
                generalErrorMessageID,
                classForGson,
                serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
    }


    /**
     * Returns exactly five key=value strings in a fixed order. The last slot depends on gcm_token:
     * a non-null token is sent under the key email and versionSO is dropped. OS_Version is sent
     * only when the token is null. No other argument is checked, so a null value is concatenated
     * as the text null, for example lang_id=null.
     */
    public static String[] createParams(String lang, String lang_id, String resolution, String versionApk, String gcm_token, String versionSO) {

            String[] parameters = new String[5];


            parameters[0] = "lang" + "=" + lang;
            parameters[1] = "lang_id" + "=" + lang_id;
            parameters[2] = "resolution" + "=" + resolution;
            parameters[3] = "application_version" + "=" + versionApk;

            if(gcm_token != null)
                parameters[4] = "email" + "=" + gcm_token;
            else
                parameters[4] = "OS_Version" + "=" + versionSO;

        return parameters;

    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {

        SetSettingsResponse setSettingsResponse = new SetSettingsResponse();
        setSettingsResponse = setSettingsResponse.createResponse(response);

        return setSettingsResponse;
    }

    @Override
    protected Type getType() {

        // The anonymous TypeToken subclass captures SetSettingsResponse as a reflective Type for
        // Gson.
        Type type = new TypeToken<SetSettingsResponse>(){}.getType();

        return type;

    }
}
