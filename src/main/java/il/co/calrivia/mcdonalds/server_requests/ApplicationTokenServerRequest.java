/*
 * Builds the request that asks the server for an application token. It sends the device identifier
 * as its only parameter and adds a header whose value comes from native code. The constructors
 * pass the parameter array and listener to the shared base request. The overrides supply the extra
 * header, the builder that turns a reply into an ApplicationTokenResponse, and the matching Gson
 * type.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.AuthFailureError;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.ApplicationTokenResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class ApplicationTokenServerRequest extends ServerRequest {

    static {
        // The native library is loaded when the class is initialized, before applicationToken can
        // run. Without it, the native call fails with UnsatisfiedLinkError.
        System.loadLibrary("ndkMethods");
    }

    private static final boolean showProgressDialog           = false;
    public static final  String  apiMethod                    = "applicationToken";


    public ApplicationTokenServerRequest(BaseApplication app, String udid, OnServerRequestDoneListener serverRequestDoneListener) {
        // Defaults to no progress dialog.
        this(app, udid, showProgressDialog, serverRequestDoneListener);
    }

    public ApplicationTokenServerRequest(BaseApplication app, String udid, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(udid), showProgressDialog, null, serverRequestDoneListener);
    }

    private static String[] getParams(String udid) {

        // The value is joined as given, so a null udid is sent as the text "udid=null".
        return new String[]{
                "udid=" + udid
        };
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The TOKEN header is added to the map the base request returns, so any headers the base
        // already sets are kept.
        Map<String, String> headers = super.getHeaders();
        headers.put("TOKEN", applicationToken());
        return headers;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ApplicationTokenResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ApplicationTokenResponse>() {
        }.getType();
    }

    /*
 * Native method implemented by the 'ndkMethods' library loaded above.
 */
    public static native String             applicationToken();
}
