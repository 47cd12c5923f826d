/*
 * Sends "setPackingOptions" to choose one packing option by its id. Three constructors chain down
 * to a ServerRequest base overload that also takes a showMessage flag. That flag defaults to the
 * same value as the progress dialog flag. The reply is parsed into a
 * SetPackingOptionsServerResponse, which getType also declares.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetPackingOptionsServerResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetPackingOptionsServerRequest extends ServerRequest {
    public static final String NAME = "SetPackingOptionsServerRequest";

    private static final String apiMethod = "setPackingOptions";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public SetPackingOptionsServerRequest(final BaseApplication app, final String packingOptionId,
                                          final OnServerRequestDoneListener serverRequestDoneListener) {
        // For (app, "3", listener), the chain ends with the dialog on, showMessage on and params
        // ["packingId=3"].
        this(app, packingOptionId, showProgressDialog, serverRequestDoneListener);
    }

    public SetPackingOptionsServerRequest(final BaseApplication app, final String packingOptionId,
                                          final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        // The one dialog value is passed twice, so it also sets showMessage. Passing false here
        // turns off both the dialog and the message.
        this(app, packingOptionId, showProgressDialog, showProgressDialog, serverRequestDoneListener);
    }

    public SetPackingOptionsServerRequest(final BaseApplication app, final String packingOptionId,
                                          final boolean showProgressDialog, final boolean showMessage, final OnServerRequestDoneListener serverRequestDoneListener) {
        // This is the only call here that uses the seven-argument base constructor, with
        // showMessage placed between the dialog flag and the Gson class.
        super(app,
                apiMethod,
                getParams(packingOptionId),
                showProgressDialog,
                showMessage,
                classForGson,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Builds a single "packingId" pair from the given id. A null id becomes "packingId=null".
     */
    private static String[] getParams(final String packingOptionId) {
        // required key-value pairs
        return new String[]{
                "packingId" + "=" + packingOptionId
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // A new SetPackingOptionsServerResponse turns the reply JSON into the result.
        return new SetPackingOptionsServerResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // Gson's TypeToken gives SetPackingOptionsServerResponse as the declared type.
        return new TypeToken<SetPackingOptionsServerResponse>() {
        }.getType();
    }
}
