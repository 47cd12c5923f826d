/*
 * Sets up the verifyItem call for one item key and count. The constructors turn these into two
 * "name=value" params and pass them, the progress flag, a null Gson class and the listener to the
 * ServerRequest base. By default a progress dialog is shown. buildResponse and getType make
 * VerifyItemResponse the reply type.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyItemResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VerifyItemServerRequest extends ServerRequest {

    private static final String CLASS_NAME = VerifyItemServerRequest.class.getSimpleName();
    private static final String apiMethod = "verifyItem";
    private OnServerRequestDoneListener verifyItemServerRequestDoneListener;

    private static final boolean showProgressDialog = true;

    public VerifyItemServerRequest(BaseApplication baseApplication, final String itemKey, int itemCount, OnServerRequestDoneListener verifyItemServerRequestDoneListener) {
        // Uses the class default of true for the progress dialog.
        this(baseApplication, itemKey, itemCount, showProgressDialog, verifyItemServerRequestDoneListener);
    }

    public VerifyItemServerRequest(BaseApplication baseApplication, final String itemKey, int itemCount, boolean showProgressDialog, OnServerRequestDoneListener verifyItemServerRequestDoneListener) {
        // Unlike the verifyCart request, this calls the base constructor form that takes no
        // reportErrors argument.
        super(baseApplication, apiMethod, getParams(itemKey, itemCount), showProgressDialog, null, verifyItemServerRequestDoneListener);
        this.verifyItemServerRequestDoneListener = verifyItemServerRequestDoneListener;
    }

    /**
     * Order is fixed: itemKey first, then count. For example, ("abc", 2) gives {"itemKey=abc",
     * "count=2"}. A null key becomes the text "itemKey=null" through string concatenation.
     */
    private static String[] getParams(final String itemKey, int itemCount){
        List<String> paramsList = new ArrayList<>();
        paramsList.add("itemKey=" + itemKey);
        paramsList.add("count=" + itemCount);

        String[] params = new String[paramsList.size()];
        params = paramsList.toArray(params);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject reponseJSONObject) {
        return new VerifyItemResponse().createResponse(reponseJSONObject);
    }

    @Override
    protected Type getType() {
        return new TypeToken<VerifyItemResponse>(){}.getType();
    }
}
