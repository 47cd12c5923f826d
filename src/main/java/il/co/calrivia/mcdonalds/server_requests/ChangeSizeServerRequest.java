/*
 * Builds the request that changes the size of an item identified by its key. It sends the key and
 * the requested size and reads the reply as a ChangeSizeResponse. The short constructor shows a
 * progress dialog; the long one lets the caller choose.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ChangeSizeResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeSizeServerRequest extends ServerRequest {

    private static final String apiMethod = "changeSize";
    private static final boolean showProgressDialog   = true;

    public ChangeSizeServerRequest(BaseApplication app, String itemKey, String targetSize, OnServerRequestDoneListener serverRequestDoneListener) {
        this(app, itemKey, targetSize, showProgressDialog, serverRequestDoneListener);
    }

    public ChangeSizeServerRequest(BaseApplication app, String itemKey, String targetSize, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(itemKey, targetSize), showProgressDialog, null, serverRequestDoneListener);
    }


    private static String[] getParams(String itemKey, String targetSize) {
        ArrayList<String> params = new ArrayList<String>();

        // Both entries are always present, and the targetSize argument is sent under the name
        // newSize. For example, item "k7" and size "L" give ["itemKey=k7", "newSize=L"], while a
        // null argument becomes the text "null".
        params.add("itemKey=" + itemKey);
        params.add("newSize=" + targetSize);

        return params.toArray(new String[params.size()]);
    }


    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ChangeSizeResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ChangeSizeResponse>() {
        }.getType();
    }

}
