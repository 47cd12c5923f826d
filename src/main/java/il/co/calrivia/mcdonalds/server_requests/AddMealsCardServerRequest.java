/*
 * Sends the "addMealsCard" call built from an AddMealCardValues object. getParams is public and
 * static, so it runs inside the super(...) arguments and can also be called on its own to produce
 * the same parameter array. The server's JSON is turned into an AddMealsCardResponse, and getType
 * gives that type for Gson.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.AddMealCardValues;
import il.co.calrivia.mcdonalds.server_responses.AddMealsCardResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles "addMealsCard" server call
 */
public class AddMealsCardServerRequest extends ServerRequest {

    //region Members

    public static final String REQUEST_NAME = "addMealsCard";

    //endregion

    //region Ctor

    public AddMealsCardServerRequest(BaseApplication app,
                                     AddMealCardValues values,
                                     boolean showProgressDialog,
                                     OnServerRequestDoneListener onServerRequestDoneListener) {
        super(app,
                REQUEST_NAME,
                getParams(values),
                showProgressDialog,
                null,
                onServerRequestDoneListener);
    }

    //endregion

    //region Utils

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        return new AddMealsCardResponse().createResponse(jsonObject);
    }

    public static String[] getParams(AddMealCardValues values) {
        List<String> params = new ArrayList<>();

        // typeId is always sent, while subTypeId is added only when it is non-null.
        params.add("typeId" + "=" + values.getTypeId());

        if (values.getSubTypeId() != null) {
            params.add("subTypeId" + "=" + values.getSubTypeId());
        }

        // The saveCard flag is sent as "1" or "0" rather than as true or false.
        params.add("saveCard" + "=" + (values.isSaveCard() ? "1" : "0"));

        Map<String, String> fieldsArray = values.getFieldsArr();

        // A null fields map adds nothing. Otherwise each entry becomes fieldsArr[key]=value, e.g.
        // {"number":"123"} gives fieldsArr[number]=123, in the map's own iteration order.
        if (fieldsArray != null) {

            for (Map.Entry<String, String> entry : fieldsArray.entrySet()) {
                params.add("fieldsArr[" + entry.getKey() + "]" + "=" + entry.getValue());
            }
        }
        return params.toArray(new String[params.size()]);
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddMealsCardResponse>() {
        }.getType();
    }

    //endregion

}
