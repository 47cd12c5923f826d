/*
 * Sends "setGrillOptions" with a parameter array that the caller builds in full. Nothing is added
 * or checked here. Both constructors reach the ServerRequest base with the method name, those
 * params, the dialog flag, a null Gson class and the listener. The reply becomes a
 * SetGrillOptionsResponse, and getType declares that same class.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetGrillOptionsResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetGrillOptionsServerRequest extends ServerRequest {
    private static final String CLASS_NAME = "SetGrillOptionsServerRequest";

    /**
     * Unlike the other method names in this package, this one is public, so outside code can read
     * the method name.
     */
    public static final String apiMethod = "setGrillOptions";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public SetGrillOptionsServerRequest(final BaseApplication app, final String[] params,
                                        final OnServerRequestDoneListener serverRequestDoneListener) {
        // The dialog flag comes from the constant true.
        this(app, params, showProgressDialog, serverRequestDoneListener);
    }

    public SetGrillOptionsServerRequest(final BaseApplication app, final String[] params,
                                        final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        super(app,
                apiMethod,
                params,
                showProgressDialog,
                null,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // A new SetGrillOptionsResponse parses each reply.
        return new SetGrillOptionsResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Gson's TypeToken yields SetGrillOptionsResponse.
        return new TypeToken<SetGrillOptionsResponse>() {
        }.getType();
    }
}
