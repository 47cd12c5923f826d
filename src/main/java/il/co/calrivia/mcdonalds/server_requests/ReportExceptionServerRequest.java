/*
 * Posts an error text to the server through "errorReport". It does not parse the reply into
 * anything: both buildResponse and getType return null. The default shows no progress dialog,
 * unlike the other requests here.
 */
package il.co.calrivia.mcdonalds.server_requests;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ReportExceptionServerRequest extends ServerRequest {
    public static final String NAME = "ReportExceptionServerRequest";

    private static final String apiMethod = "errorReport";
    private static final boolean showProgressDialog = false;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public ReportExceptionServerRequest(final BaseApplication app, final String message,
                                        final OnServerRequestDoneListener serverRequestDoneListener) {
        // The short form fills in false for the dialog. In this class the flag comes before the
        // message, unlike the other requests, where the flag follows the data.
        this(app, showProgressDialog, message, serverRequestDoneListener);
    }

    public ReportExceptionServerRequest(final BaseApplication app, final boolean showProgressDialog, final String message,
                                        final OnServerRequestDoneListener serverRequestDoneListener) {
        super(app,
                apiMethod,
                getParam(message),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * The whole message goes into one "content" entry. For "boom" that is ["content=boom"], and a
     * null message becomes "content=null".
     */
    private static String[] getParam(final String message) {
        // required key-value pairs
        return new String[]{
                "content" + "=" + message
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // No response object is built from the reply, so a listener cannot get a typed result from
        // this method.
        return null;
    }

    @Override
    protected Type getType() {
        // No result type is declared, which matches the null from buildResponse.
        return null;
    }
}
