/*
 * Sets up the validateVersion call to the server. The constructors fill in default flags and pass
 * the API method name, the caller's params and the listener to the ServerRequest base. getType and
 * buildResponse both give ValidateVersionResponse as the reply type. The listener is also stored
 * in a field of this class. shouldReportRequestError is overridden to answer false for every
 * instance.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ValidateVersionResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ValidateVersionServerRequest extends ServerRequest{

    public static final String NAME = "ValidateVersionServerRequest";
    public static final String apiMethod = "validateVersion";
    private OnServerRequestDoneListener validateVersionServerRequestDoneListener;

    /**
     * Null here, and passed to the base constructor as its Gson class argument.
     */
    private static final Class<?> classForGson=null;
    private static final boolean showProgressDialog = false;

    /**
     * Shortest form: uses the class default, so no progress dialog is shown unless another
     * constructor is called.
     */
    public ValidateVersionServerRequest(BaseApplication baseApplication, String[] params,
                                        OnServerRequestDoneListener validateVersionServerRequestDoneListener) {
     this(baseApplication, params, showProgressDialog, validateVersionServerRequestDoneListener);
    }

    public ValidateVersionServerRequest(BaseApplication baseApplication, String[] params, boolean showProgressDialog,  OnServerRequestDoneListener validateVersionServerRequestDoneListener) {
        // Fixes reportErrors to false and dialogType to 2003, then falls through to the full
        // constructor.
        this(baseApplication, params, showProgressDialog,false,
                2003, validateVersionServerRequestDoneListener);
    }

    public ValidateVersionServerRequest(BaseApplication baseApplication, String[] params,
                                        boolean showProgressDialog, boolean reportErrors,
                                        int dialogType, OnServerRequestDoneListener validateVersionServerRequestDoneListener) {

        super(baseApplication, apiMethod, params, showProgressDialog, reportErrors,
                classForGson, validateVersionServerRequestDoneListener);
        this.validateVersionServerRequestDoneListener = validateVersionServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass captures the generic type so it is available at
        // runtime.
        return new TypeToken<ValidateVersionResponse>() {}.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject reponseJSONObject) {
        return new ValidateVersionResponse().createResponse(reponseJSONObject);
    }

    @Override
    protected boolean shouldReportRequestError() {
        // Answers false whatever reportErrors the constructor received.
        return false;
    }
}
