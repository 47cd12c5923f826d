/*
 * Sends "restorePassword" with a parameter array that the caller builds in full. Nothing is added
 * or checked here. The constructor wraps those params, the dialog option and the listener through
 * ServerRequestListenerAdapter for the BaseServerRequest base. The reply is parsed into a
 * RestorePasswordResponse, though getType returns null.
 */
package il.co.calrivia.mcdonalds.server_requests;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RestorePasswordResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class RestorePasswordServerRequest extends BaseServerRequest {
    public static final String NAME = "RestorePasswordServerRequest";

    private static final String apiMethod = "restorePassword";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RestorePasswordServerRequest(final BaseApplication app, final String[] params,
                                        final OnServerRequestDoneListener serverRequestDoneListener) {
        // The dialog defaults to the constant true.
        this(app, params, showProgressDialog, serverRequestDoneListener);
    }

    public RestorePasswordServerRequest(final BaseApplication app, final String[] params,
                                        final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        // params is passed through ServerRequestListenerAdapter.params as given, so its entries
        // must already be in the key=value form the other requests build themselves.
        super(apiMethod, ServerRequestListenerAdapter.params(params), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // The reply is parsed by a new RestorePasswordResponse even though no Type is declared
        // below.
        return new RestorePasswordResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // No Type is declared here. Only buildResponse produces the parsed reply.
        return null;
    }
}
