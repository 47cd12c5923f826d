/*
 * Sends "removeUserCar" to delete one saved car by its id, with the reply parsed into a
 * RemoveUserCarResponse. There is just one constructor, so every caller must choose whether the
 * progress dialog appears. Everything else goes straight to the ServerRequest base.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.RemoveUserCarResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoveUserCarServerRequest extends ServerRequest {
    private static final String CLASS_NAME = "RemoveUserCarServerRequest";

    private static final String apiMethod = "removeUserCar";
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public RemoveUserCarServerRequest(final BaseApplication app, final String carID, final boolean showProgressDialog,
                                      final OnServerRequestDoneListener serverRequestDoneListener) {
        // The showProgressDialog parameter shadows the class constant, so the caller's value
        // reaches the base, not the constant true. The Gson class is passed as a literal null.
        super(app,
                apiMethod,
                getParams(carID),
                showProgressDialog,
                null,
                serverRequestDoneListener
        );
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * For carId "5" this yields ["carId=5"]. Going through a List gives the same single-entry
     * array as an array literal would.
     */
    private static String[] getParams(final String carId) {
        final List<String> params = new ArrayList<>();
        params.add("carId=" + carId);
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        return new RemoveUserCarResponse().createResponse(responseJson);
    }

    @Override
    protected Type getType() {
        // TypeToken supplies RemoveUserCarResponse as the declared result type.
        return new TypeToken<RemoveUserCarResponse>() {
        }.getType();
    }
}
