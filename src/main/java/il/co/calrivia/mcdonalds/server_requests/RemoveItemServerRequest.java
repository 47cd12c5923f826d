/*
 * Builds the "removeItem" server call, which names one or more cart items to drop. Both
 * constructors pass the method name, the parameter array, the dialog flag, a null Gson class and
 * the listener to the ServerRequest base. When the reply arrives, buildResponse turns the JSON
 * into a Cart, and getType reports Cart as the expected result type.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.CollectionUtils;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class RemoveItemServerRequest extends ServerRequest {
    private static final String CLASS_NAME = "RemoveItemServerRequest";

    private static final String apiMethod = "removeItem";

    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RemoveItemServerRequest(final BaseApplication app, final List<String> itemsKey, final OnServerRequestDoneListener serverRequestDoneListener) {
        // The short form uses the class constant, so the progress dialog is shown.
        this(app, itemsKey, showProgressDialog, serverRequestDoneListener);
    }

    public RemoveItemServerRequest(final BaseApplication app, final List<String> itemsKey, final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        super(app,
                apiMethod,
                getParams(itemsKey),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Every key goes into the one itemKey entry through CollectionUtils.list2csv, so the server
     * gets a single parameter however long the list is.
     */
    private static String[] getParams(final List<String> itemsKey) {
        return new String[]{
                "itemKey=" + CollectionUtils.list2csv(itemsKey)
        };
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // A fresh Cart is created only to parse the reply through createResponse.
        return new Cart().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass is how Gson captures a runtime Type; here it yields
        // Cart.
        return new TypeToken<Cart>() {
        }.getType();
    }
}
