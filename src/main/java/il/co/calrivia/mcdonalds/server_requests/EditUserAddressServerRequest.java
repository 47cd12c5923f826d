/*
 * Builds the request that renames a saved user address through the renameUserAddress call. It
 * sends the address id and the new title, and shows a progress dialog by default. The second
 * constructor lets the caller choose whether the dialog appears. The listener is also kept in a
 * field after the base constructor has received it.
 */
package il.co.calrivia.mcdonalds.server_requests;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class EditUserAddressServerRequest extends ServerRequest {

    private static final String apiMethod = "renameUserAddress";
    private static final boolean showProgressDialog   = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;


    public EditUserAddressServerRequest(BaseApplication app, String addressId, String address, OnServerRequestDoneListener serverRequestDoneListener) {
        // Defaults to showing a progress dialog.
        this(app, addressId, address, showProgressDialog, serverRequestDoneListener);
    }

    public EditUserAddressServerRequest(BaseApplication app, String addressId, String address, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(addressId, address),  showProgressDialog, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    private static String[] getParams(String addressId, String address) {

        // The address argument is sent under the name title. For example, id "5" and "Home" give
        // ["addressId=5", "title=Home"], and null values become the text "null".
        return new String[]{
                "addressId=" + addressId,
                "title=" + address
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return null;
    }

    @Override
    protected Type getType() {
        return null;
    }
}
