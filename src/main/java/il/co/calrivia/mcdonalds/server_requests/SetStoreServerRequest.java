/*
 * Sends a store ID, plus an optional from value, to the setStore API method. The caller chooses
 * whether a progress dialog and a general error message are shown. getParams builds the parameter
 * list, and buildResponse and getType make the reply a SetStoreResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetStoreResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetStoreServerRequest extends ServerRequest {

private static final String apiMethod = "setStore";

private OnServerRequestDoneListener serverRequestDoneListener;

private static final boolean showProgressDialog = true;

private static final Class<?> classForGson = null;



    public SetStoreServerRequest(BaseApplication baseApplication, String storeId, String from, boolean showProgressDialog, boolean showGeneralErrorMessage, OnServerRequestDoneListener serverRequestDoneListener) {
        // The showProgressDialog argument shadows the class constant of the same name, so the
        // caller's value is the one passed on.
        super(baseApplication, apiMethod, getParams(storeId, from), showProgressDialog, showGeneralErrorMessage, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * storeId is always sent, even when it is null (as storeId=null). from is added only when it
     * is non-null and non-empty. So from null or an empty string gives one entry, while from "x"
     * gives two: storeId=… and from=x.
     */
    private static String[] getParams(String storeId, String from) {
        List<String> list = new ArrayList<>();
        list.add("storeId" + "=" + storeId);

        if(from != null && !from.isEmpty())
            list.add("from" + "=" + from);

        return list.toArray(new String[list.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {

        SetStoreResponse setStoreResponse = new SetStoreResponse();
        setStoreResponse = setStoreResponse.createResponse(response);

        return setStoreResponse;
    }

    @Override
    protected Type getType() {

        Type type = new TypeToken<SetStoreResponse>(){}.getType();

        return type;

    }
}
