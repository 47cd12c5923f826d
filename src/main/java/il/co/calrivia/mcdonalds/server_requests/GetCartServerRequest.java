/*
 * Requests the cart from the server through the getCart API method, sending no parameters, and
 * turns the JSON reply into a Cart via Cart.createResponse. The base ServerRequest carries out the
 * call and reports to the listener. This subclass supplies only the method name, the
 * progress-dialog choice and the conversion of the reply, and it keeps its own copy of the
 * listener besides handing it to the base.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.Cart;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Returns the cart object.
 */
public class GetCartServerRequest extends ServerRequest{

    private static final String CLASS_NAME = "GetCartServerRequest";

    private static final String apiMethod = "getCart";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetCartServerRequest(BaseApplication app,
                                OnServerRequestDoneListener serverRequestDoneListener){
        // The short form shows a progress dialog, because the class default is true.
        this(app,showProgressDialog,serverRequestDoneListener);
    }

    public GetCartServerRequest(BaseApplication app,boolean showProgressDialog,OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, null,showProgressDialog,null,serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        return new Cart().createResponse(serverResponse);
    }

    @Override
    protected Type getType() {
        // A Gson TypeToken naming Cart as the type this request's reply maps to.
        return new TypeToken<Cart>(){}.getType();
    }

}
