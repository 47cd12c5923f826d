/*
 * Sends loadFromUserLastOrder with an order id, a meal key and an optional whole-order flag, then
 * parses the reply as an AddItemResponse. buildResponse packs a Bundle of fixed extras, an empty
 * MenuItem and two false flags. It passes that Bundle to createResponse alongside the JSON, so the
 * reply goes through AddItemResponse parsing with those extras.
 */
package il.co.calrivia.mcdonalds.server_requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.MenuItem;
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoadFromUserLastOrdersServerRequest extends ServerRequest {
    private static final String CLASS_NAME = "LoadFromUserLastOrdersServerRequest";
    private static final String apiMethod = "loadFromUserLastOrder";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public LoadFromUserLastOrdersServerRequest(BaseApplication app, String orderId, String mealKey, boolean isAllOrder, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, orderId, mealKey, isAllOrder, showProgressDialog, onServerRequestDoneListener);
    }

    public LoadFromUserLastOrdersServerRequest(BaseApplication app, String orderId, String mealKey, boolean isAllOrder, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app, apiMethod, getParams(orderId, mealKey, isAllOrder), showProgressDialog, null, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    /**
     * Builds "key=value" strings in a fixed order, and allOrder is added only when true, so a
     * false flag is left out rather than sent. For example, ("12", "m1", true) gives
     * ["orderId=12", "mealKey=m1", "allOrder=true"], while false gives only the first two. A null
     * id becomes "orderId=null".
     */
    private static String[] getParams(String orderId, String mealKey, boolean isAllOrder) {
        ArrayList<String> params = new ArrayList<>();
        params.add("orderId=" + orderId);
        params.add("mealKey=" + mealKey);
        if (isAllOrder) {
            params.add("allOrder=" + isAllOrder);
        }

        return params.toArray(new String[params.size()]);
    }

    @Override
    protected Type getType() {
        return new TypeToken<AddItemResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        // A new Bundle is built on each reply, so the extras never carry over between calls.
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu_item", new MenuItem());
        bundle.putBoolean("is_from_choose_size", false);
        bundle.putBoolean("is_mcmoney_response", false);
        return new AddItemResponse().createResponse(response, bundle);
    }
}
