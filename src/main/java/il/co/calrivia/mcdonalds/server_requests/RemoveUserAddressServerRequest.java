/*
 * Asks the server, through "removeUserAddress", to delete one saved address by its id. The two
 * constructors funnel into the ServerRequest base with a single key-value parameter, the dialog
 * flag, a null Gson class and the listener. The reply JSON becomes a RemoveUserAddressResponse,
 * and getType names that same class.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RemoveUserAddressResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class RemoveUserAddressServerRequest extends ServerRequest {
    private static final String apiMethod = "removeUserAddress";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RemoveUserAddressServerRequest(final BaseApplication app, final String addressId,
                                          final OnServerRequestDoneListener serverRequestDoneListener) {
        // Delegates with the constant true, so callers that don't care get a progress dialog.
        this(app, addressId, showProgressDialog, serverRequestDoneListener);
    }

    public RemoveUserAddressServerRequest(final BaseApplication app, final String addressId,
                                          final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        super(app,
                apiMethod,
                getParams(addressId),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * For an id "17" this returns ["addressId=17"]. A null id is concatenated as "addressId=null".
     */
    private static String[] getParams(final String addressId) {
        // required key-value pairs
        return new String[]{
                "addressId" + "=" + addressId
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // Each reply is parsed by a new RemoveUserAddressResponse instance.
        return new RemoveUserAddressResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Gson's TypeToken gives the Type for RemoveUserAddressResponse.
        return new TypeToken<RemoveUserAddressResponse>() {
        }.getType();
    }
}
