/*
 * Asks the server for the FAQ list through the getFaqs API method, sending no parameters, and
 * turns the JSON reply into a GetFaqResponse. The base ServerRequest runs the call and reports to
 * the listener. This class supplies the method name, the progress-dialog choice and the conversion
 * of the reply.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetFaqResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Returns the FAQs.
 */
public class GetFaqServerRequest extends ServerRequest{

    public static final String NAME = GetFaqServerRequest.class.getSimpleName();

    private static final String apiMethod = "getFaqs";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetFaqServerRequest(BaseApplication app,
            OnServerRequestDoneListener serverRequestDoneListener) {
        // By default a progress dialog is shown while the request runs.
        this(app, showProgressDialog, serverRequestDoneListener);
    }

    public GetFaqServerRequest(BaseApplication app,
                               boolean showProgressDialog,
                               OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, null, showProgressDialog, classForGson,
                serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        // A fresh GetFaqResponse is created for each reply and fills itself from the JSON.
        return new GetFaqResponse().createResponse(serverResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetFaqResponse>(){}.getType();
    }
}
