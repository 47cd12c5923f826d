/*
 * Fetches the user's polls through getUserPolls on the shared BaseServerRequest, converting
 * parameters, options and the listener with ServerRequestListenerAdapter helpers. It then parses
 * the JSON reply into a GetUserPollsResponse. The two-argument constructor shows the progress
 * dialog, and the second lets the caller choose.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserPollsResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserPollsServerRequest extends BaseServerRequest {
    private static final String CLASS_NAME = "GetUserPollsServerRequest";
    private static final boolean showProgressDialog = true;
    private static final String apiMethod = "getUserPolls";
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUserPollsServerRequest(BaseApplication app, OnServerRequestDoneListener onServerRequestDoneListener) {
        this(app, showProgressDialog, onServerRequestDoneListener);
    }

    public GetUserPollsServerRequest(BaseApplication app, boolean showProgressDialog, OnServerRequestDoneListener onServerRequestDoneListener) {
        // getParam has to be static because it is called while the superclass constructor
        // arguments are evaluated, before the instance exists.
        super(apiMethod, ServerRequestListenerAdapter.params(getParam()), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(onServerRequestDoneListener));
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    /**
     * Returns an empty array rather than null, so params receives zero entries, unlike the null
     * passed by GetUserFavoritesOrdersServerRequest.
     */
    private static String[] getParam() {
        return new String[0];
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserPollsResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new GetUserPollsResponse().createResponse(response);
    }
}
