/*
 * Fetches a poll by id through the getPoll API method. Its base class is BaseServerRequest from
 * another package, not the ServerRequest the other requests use. Static helpers on
 * ServerRequestListenerAdapter package the parameters and options, and the caller's listener is
 * wrapped in a ServerRequestListenerAdapter so it can receive this base class's callbacks. The
 * poll id is kept so buildResponse can pass it to GetPollResponse in a Bundle.
 */
package il.co.calrivia.mcdonalds.server_requests;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetPollResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetPollServerRequest extends BaseServerRequest {

    public static final String KEY_GET_POLL_ID = "poll_id";
    private static final String apiMethod = "getPoll";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private String pollId;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetPollServerRequest(BaseApplication app,
                                String pollId,
                                OnServerRequestDoneListener serverRequestDoneListener){
        // Defaults to showing a progress dialog.
        this(app,pollId,showProgressDialog,serverRequestDoneListener);
    }

    public GetPollServerRequest(BaseApplication app,
                                String pollId,
                                boolean showProgressDialog,
                                OnServerRequestDoneListener serverRequestDoneListener) {
        // The base receives the listener only in its wrapped form; the field set below keeps the
        // unwrapped one.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(pollId)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.pollId = pollId;
    }

    /**
     * Poll id "5" gives {"poll_id=5"}. The key has the same text as KEY_GET_POLL_ID but is written
     * out separately, so changing one does not change the other.
     */
    private static String[] getParams(String pollId){
        return new String[]{"poll_id="+pollId};
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        Bundle dataToPassToResponse = new Bundle();
        // The poll id goes in under KEY_GET_POLL_ID so the response can link its data to the poll
        // that was asked for.
        dataToPassToResponse.putString(KEY_GET_POLL_ID,pollId);
        return new GetPollResponse().createResponse(serverResponse,dataToPassToResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetPollResponse>(){}.getType();
    }

}
