/*
 * Asks the getRandomPopup API method for a popup, with no parameters and by default no progress
 * dialog, and turns the JSON reply into a GetRandomPopupResponse. The base ServerRequest runs the
 * request and reports to the listener.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetRandomPopupResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetRandomPopupServerRequest extends ServerRequest{

    private static final String apiMethod = "getRandomPopup";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = false;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetRandomPopupServerRequest(BaseApplication app, OnServerRequestDoneListener serverRequestDoneListener){
        // The short form uses the class default, which hides the progress dialog.
        this(app, showProgressDialog,serverRequestDoneListener);
    }

    public GetRandomPopupServerRequest(BaseApplication app, boolean showProgressDialog,OnServerRequestDoneListener serverRequestDoneListener) {

        super(app, apiMethod, null, showProgressDialog, classForGson,
                serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetRandomPopupResponse>(){}.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        // A new GetRandomPopupResponse is made per reply and fills itself from the JSON.
        return new GetRandomPopupResponse().createResponse(serverResponse);
    }
}
