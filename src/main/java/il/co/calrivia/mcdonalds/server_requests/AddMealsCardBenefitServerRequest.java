/*
 * Sends the "addMealsCardBenefit" call with a type and an active value. It builds on
 * BaseServerRequest: the parameter array and a progress option are wrapped by static
 * ServerRequestListenerAdapter helpers, and the caller's listener is wrapped in a
 * ServerRequestListenerAdapter instance.
 */
package il.co.calrivia.mcdonalds.server_requests;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles "addMealsCardBenefit" server request
 */
public class AddMealsCardBenefitServerRequest extends BaseServerRequest {

    //region Members

    private static final String REQUEST_NAME = "addMealsCardBenefit";

    //endregion

    //region Ctor

    public AddMealsCardBenefitServerRequest(BaseApplication app,
                                            String type,
                                            String active,
                                            OnServerRequestDoneListener onServerRequestDoneListener) {
        // The progress option is fixed at true, and this single constructor offers no way to turn
        // it off.
        super(REQUEST_NAME, ServerRequestListenerAdapter.params(getParams(type, active)), ServerRequestListenerAdapter.options(true), new ServerRequestListenerAdapter(onServerRequestDoneListener));
    }

    //endregion

    //region Utils

    private static String[] getParams(String type, String active) {
        // Sends exactly two entries, type then active. Values are joined by string concatenation,
        // so a null argument is sent as the text "null".
        List<String> params = new ArrayList<>();

        params.add("type" + "=" + type);
        params.add("active" + "=" + active);

        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        return null;
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return null;
    }

    //endregion

}
