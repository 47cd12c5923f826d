/*
 * Calls the getUserMcMoney API method with no parameters and the progress flag always set to true,
 * then parses the JSON reply into a GetUserMcMoneyResponse. With a single constructor, callers
 * cannot turn the progress dialog off.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class GetUserMcMoneyServerRequest extends ServerRequest {
    public static final String API_METHOD_NAME = "getUserMcMoney";
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetUserMcMoneyServerRequest(BaseApplication application, OnServerRequestDoneListener onServerRequestDoneListener) {
        // The literal true is the progress flag. The two nulls are the parameter array and the
        // Gson class, in the same order the other ServerRequest subclasses use.
        super(application, API_METHOD_NAME, null, true, null, onServerRequestDoneListener);
        this.serverRequestDoneListener = onServerRequestDoneListener;
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetUserMcMoneyResponse>() {
        }.getType();
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new GetUserMcMoneyResponse().createResponse(response);
    }
}
