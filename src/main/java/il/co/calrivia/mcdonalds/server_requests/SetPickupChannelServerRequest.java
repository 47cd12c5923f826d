/*
 * Sends "setPickupChannel" to record how an order will be collected, passing the channel as one
 * string. Both constructors reach the ServerRequest base with the method name, the single
 * parameter, the dialog flag, a null Gson class and the listener. The reply is parsed into a
 * SetPickupChannelServerResponse, and getType declares that same class.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetPickupChannelServerResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetPickupChannelServerRequest extends ServerRequest {
    public static final String NAME = "SetPickupChannelServerRequest";

    private static final String apiMethod = "setPickupChannel";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public SetPickupChannelServerRequest(final BaseApplication app, final String pickupChannel,
                                         final OnServerRequestDoneListener serverRequestDoneListener) {
        // The short form shows the progress dialog, since the constant is true.
        this(app, pickupChannel, showProgressDialog, serverRequestDoneListener);
    }

    public SetPickupChannelServerRequest(final BaseApplication app, final String pickupChannel, final boolean showProgressDialog,
                                         final OnServerRequestDoneListener serverRequestDoneListener) {
        // The caller's flag shadows the constant of the same name, so an explicit false does reach
        // the base.
        super(app,
                apiMethod,
                getParams(pickupChannel),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * The channel string is sent exactly as given. For "drive" the array is
     * ["pickupChannel=drive"], and null becomes "pickupChannel=null".
     */
    private static String[] getParams(final String pickupChannel) {
        // required key-value pairs
        return new String[]{
                "pickupChannel" + "=" + pickupChannel
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // Each reply is parsed by a fresh SetPickupChannelServerResponse.
        return new SetPickupChannelServerResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Gson's TypeToken yields SetPickupChannelServerResponse as the result type.
        return new TypeToken<SetPickupChannelServerResponse>() {
        }.getType();
    }
}
