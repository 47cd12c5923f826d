/*
 * Builds the setPoll request that submits a user's poll answers. Both constructors pass
 * BaseServerRequest the API method name, parameters taken from a GetPollResponse, a
 * progress-dialog option and the listener wrapped in a ServerRequestListenerAdapter. getParams
 * walks every question and answer and emits one form-style key=value string per selected answer.
 * buildResponse and getType let the base class turn the reply into a SetPollResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.PollQuestion;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetPollResponse;
import il.co.calrivia.mcdonalds.server_responses.SetPollResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetPollServerRequest extends BaseServerRequest {

private static final String apiMethod = "setPoll";
private static final boolean showProgressDialog = true;
private OnServerRequestDoneListener serverRequestDoneListener;
private static final Class<?> classForGson = null;

    /**
     * Convenience form that takes the progress-dialog choice from the class constant, which is
     * true.
     */
    public SetPollServerRequest(BaseApplication baseApplication, GetPollResponse poll, OnServerRequestDoneListener serverRequestDoneListener) {
        this(baseApplication, poll, showProgressDialog, serverRequestDoneListener);
    }

    public SetPollServerRequest(BaseApplication baseApplication, GetPollResponse poll,
                                boolean showProgressDialog,
                                OnServerRequestDoneListener serverRequestDoneListener) {
        // getParams has to be static because it is evaluated as an argument to super, before the
        // instance exists. The same listener is wrapped for the base class and also kept in a
        // field.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(poll)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Always emits poll_id first, then one entry per selected answer. Unselected answers add
     * nothing, so a poll with no selections yields only the poll_id entry. Example: question id 7,
     * qNum 2 and answer code 5, selected, give poll_answer[7][2][5]=5.
     */
    private static String[] getParams(GetPollResponse poll) {
        List<String> params = new ArrayList<>();
        params.add("poll_id=" + poll.getPollId());
        for (PollQuestion pollQuestion : poll.getQuestions()) {
            for (PollQuestion.Answer answer : pollQuestion.getAnswers()) {
                if (answer.isSelected()) {
                    params.add("poll_answer" + "[" + pollQuestion.getId() + "][" + answer.getqNum() + "][" + answer.getAnswerCode() + "]=" + answer.getAnswerCode());
                }
            }
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        SetPollResponse setPollResponse = new SetPollResponse();
        return (SetPollResponse) setPollResponse.createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<SetPollResponse>() {
        }.getType();
    }
}
