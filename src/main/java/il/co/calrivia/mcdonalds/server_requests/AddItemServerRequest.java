/*
 * Sends the "addItem" call for a menu item: itemKey is sent as groupsStr, together with optional
 * grill, size and label parameters taken from the MenuItem. The constructor keeps the MenuItem in
 * a field. buildResponse then puts it into an Android Bundle along with two false flags and passes
 * it with the JSON to AddItemResponse.createResponse. getType gives AddItemResponse for Gson.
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
import java.util.List;

import org.json.JSONObject;

public class AddItemServerRequest extends ServerRequest {

    //region Members

    private static final String apiMethod = "addItem";
    private static final boolean showProgressDialog = true;
    /**
     * Assigned after super() returns, so it stays null until the constructor finishes;
     * buildResponse reads it to pass the item on to the response.
     */
    private MenuItem menuItem;

    //endregion

    //region Ctor

    public AddItemServerRequest(BaseApplication app,
                                String itemKey,
                                MenuItem menuItem,
                                OnServerRequestDoneListener serverRequestDoneListener) {
        // Delegates with the class default of true for the progress dialog.
        this(app,
                itemKey,
                menuItem,
                showProgressDialog,
                serverRequestDoneListener);
    }

    public AddItemServerRequest(BaseApplication app,
                                String itemKey,
                                MenuItem menuItem,
                                boolean showProgressDialog,
                                OnServerRequestDoneListener serverRequestDoneListener) {
        // menuItem is dereferenced here while the arguments are evaluated, so a null menuItem
        // throws before the base request is created.
        super(app,
                apiMethod,
                getParams(itemKey, menuItem, menuItem.getLabel()),
                showProgressDialog,
                null,
                serverRequestDoneListener);
        this.menuItem = menuItem;
    }

    //endregion

    //region Utils

    private static String[] getParams(String itemKey,
                                      MenuItem menuItem,
                                      int label) {
        List<String> params = new ArrayList<>();
        // The item key is sent under the name groupsStr, not itemKey.
        params.add("groupsStr" + "=" + itemKey);

        // Default grill items are sent as extraParam only when the item has them.
        if (menuItem.hasDefaultGrillItems()) {
            params.add("extraParam" + "=" + menuItem.getGrillsDefault());
        }
        // A size of -1 leaves the size out; any other value is sent, e.g. size 2 adds "size=2".
        if(menuItem.getSize() != -1){
            params.add("size" + "=" + menuItem.getSize());
        }
        if(menuItem != null) {
            params.add("label" + "=" + menuItem.getLabel());
        }

        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        // An Android Bundle carries the menu item under "menu_item", with "is_from_choose_size"
        // and "is_mcmoney_response" both set to false, into createResponse.
        Bundle chooseMcMoneyData = new Bundle();

        chooseMcMoneyData.putSerializable("menu_item", menuItem);
        chooseMcMoneyData.putBoolean("is_from_choose_size", false);
        chooseMcMoneyData.putBoolean("is_mcmoney_response", false);

        return new AddItemResponse().createResponse(jsonObject, chooseMcMoneyData);
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddItemResponse>() {
        }.getType();
    }

    //endregion
}
