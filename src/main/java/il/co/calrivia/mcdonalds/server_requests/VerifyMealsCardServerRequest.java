/*
 * Sets up the verifyMealsCard call from a card id and PIN code. getParams builds the two params,
 * and the constructor passes them with REQUEST_NAME as the API method to the ServerRequest base.
 * The reply is parsed as VerifyMealsCardResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyMealsCardResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VerifyMealsCardServerRequest extends ServerRequest {

    private static final String CLASS_NAME = VerifyMealsCardServerRequest.class.getSimpleName();
    /**
     * Public, so other code can refer to the API method name. The constructor also uses it as the
     * method sent to the server.
     */
    public static final String REQUEST_NAME = "verifyMealsCard";

    private OnServerRequestDoneListener serverRequestDoneListener;

    public VerifyMealsCardServerRequest(BaseApplication baseApplication,
                                        final String cardId, final String pinCode,
                                        boolean showProgress, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(baseApplication, REQUEST_NAME, getParams(cardId,pinCode), showProgress, null,
                onServerRequestDoneListener);
        serverRequestDoneListener = onServerRequestDoneListener;
    }

    /**
     * Public and static, so it can be used without an instance. For example, ("12", "34") gives
     * {"cardId=12", "pinCode=34"}, always in that order.
     */
    public static String[] getParams(final String cardId,final String pinCode){
        List<String> params = new ArrayList<String>();
        params.add("cardId=" + cardId);
        params.add("pinCode=" + pinCode);

        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject reponseJSONObject) {
        return new VerifyMealsCardResponse().createResponse(reponseJSONObject);
    }

    @Override
    protected Type getType() {
        return new TypeToken<VerifyMealsCardResponse>(){}.getType();
    }
}
