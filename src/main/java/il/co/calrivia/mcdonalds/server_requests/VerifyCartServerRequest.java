/*
 * Sets up the verifyCart call. Every constructor ends in the four-argument one, which always sends
 * the single parameter "itemKey=0" with a null Gson class. The default form shows a progress
 * dialog. getType and buildResponse make VerifyCartResponse the reply type. The listener is passed
 * to the base and also kept in a field here.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VerifyCartServerRequest extends ServerRequest {

    private static final String CLASS_NAME = VerifyCartServerRequest.class.getSimpleName();
    private static final String apiMethod = "verifyCart";
    private OnServerRequestDoneListener verifyCartServerRequestDoneListener;

    /**
     * Default used by the one-flag constructor, so callers that pass no flag get a progress
     * dialog.
     */
    private static final boolean showProgressDialog = true;

    public VerifyCartServerRequest(BaseApplication baseApplication, OnServerRequestDoneListener verifyCartServerRequestDoneListener) {
        this(baseApplication, showProgressDialog, verifyCartServerRequestDoneListener);
    }

    public VerifyCartServerRequest(BaseApplication baseApplication, boolean showProgressDialog, OnServerRequestDoneListener verifyCartServerRequestDoneListener) {
        // The same flag is passed twice, so reportErrors equals showProgressDialog. The default
        // constructor therefore both shows progress and reports errors.
        this(baseApplication, showProgressDialog, showProgressDialog, verifyCartServerRequestDoneListener);
    }

    public VerifyCartServerRequest(BaseApplication baseApplication, boolean showProgressDialog, boolean reportErrors, OnServerRequestDoneListener verifyCartServerRequestDoneListener) {
        // The item key is hard-coded as "0", so the params are always {"itemKey=0"}, whatever the
        // caller does.
        super(baseApplication, apiMethod, getParams("0"), showProgressDialog, reportErrors, null, verifyCartServerRequestDoneListener);
        this.verifyCartServerRequestDoneListener = verifyCartServerRequestDoneListener;
    }

    /**
     * Builds "name=value" strings. For example, "0" gives a one-element array {"itemKey=0"}.
     * Because toArray receives an array of the exact size, it fills that array and returns it.
     */
    private static String[] getParams(String itemKey){
        List<String> paramsList = new ArrayList<>();
        paramsList.add("itemKey=" + itemKey);

        String[] params = new String[paramsList.size()];
        params = paramsList.toArray(params);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject reponseJSONObject) {
        return new VerifyCartResponse().createResponse(reponseJSONObject);
    }

    @Override
    protected Type getType() {
        return new TypeToken<VerifyCartResponse>(){}.getType();
    }
}
