/*
 * Fetches a general status message at startup from getStartupMessage. When the message's status is
 * "1", it shows the message in a dialog before telling the listener to go on. The response
 * listener returned here does nothing with the reply. The dialog and the listener call are driven
 * from buildResponse, which converts the JSON into a GetGeneralStatusMessageResponse and then
 * calls showDialogMessage. On both paths the listener's onSuccess receives a null second argument,
 * so it acts only as a signal to continue.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralStatusMessageResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * General status message shown at startup.
 */
public class GetStartupMessageServerRequest extends ServerRequest{

    public static final String apiMethod = "getStartupMessage";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = false;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private BaseApplication app;

    public GetStartupMessageServerRequest(BaseApplication app,
                                          OnServerRequestDoneListener serverRequestDoneListener) {
        this(app,showProgressDialog, serverRequestDoneListener);
    }

    public GetStartupMessageServerRequest(BaseApplication app,
                                          boolean showProgressDialog,
                                          OnServerRequestDoneListener serverRequestDoneListener) {
        // Sends no parameters, passes a fixed false flag and gives no Gson class.
        super(app, apiMethod, null, showProgressDialog,false, classForGson,
                serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = app;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        // The cast relies on createResponse of a GetGeneralStatusMessageResponse returning that
        // same type; the dialog step runs before the object is returned.
        GetGeneralStatusMessageResponse getGeneralStatusMessageResponse = (GetGeneralStatusMessageResponse) new GetGeneralStatusMessageResponse().createResponse(serverResponse);
        showDialogMessage(getGeneralStatusMessageResponse);
        return getGeneralStatusMessageResponse;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetGeneralStatusMessageResponse>(){}.getType();
    }

    @Override
    public Response.Listener<Object> responseListener() {
        // This empty listener replaces the base one, so nothing is reported from here.
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object genericResponse) {}
        };
    }

    /**
     * With status "1", shows the message with a single continue button. onSuccess runs only when
     * that button is confirmed, and cancelling does nothing, so the listener is not told. Any
     * other status, such as "0", or a null response calls onSuccess at once with no dialog.
     */
    protected void showDialogMessage(GetGeneralStatusMessageResponse getGeneralStatusMessageResponse){
        if(getGeneralStatusMessageResponse != null && getGeneralStatusMessageResponse.getStatus().equals("1")){
            // The button label comes from the app's continue_word string resource.
            DialogButton continueButton = new DialogButton(app.getString(R.string.continue_word),"",true, new OnDialogClickListener() {
                @Override
                public void  onDialogConfirmClicked(BaseDialog baseDialog) {
                    serverRequestDoneListener.onSuccess(apiMethod,null);
                }

                @Override
                public void  onDialogCancelClicked(BaseDialog baseDialog) {

                }
            });
            DialogHelper.showDialog(app, "", getGeneralStatusMessageResponse.getMessage(), continueButton);
        } else{
            serverRequestDoneListener.onSuccess(apiMethod,null);
        }
    }

}
