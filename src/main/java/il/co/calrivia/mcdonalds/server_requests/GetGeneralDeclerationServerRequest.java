/*
 * Requests the general declaration with an HTTP GET to the generalDeclaration API method, sending
 * the caller's parameter list with the app version name and "new=1" added. Four constructors chain
 * down to the last one and fill in defaults: no progress dialog, no server message and dialog type
 * 2003. The reply becomes a GetGeneralDeclarationResponse. getParam does not add the two public
 * parameter constants, so they reach the server only if a caller puts them into the list it
 * passes.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class GetGeneralDeclerationServerRequest extends ServerRequest{

    public static final String apiMethod = "generalDeclaration";
    public static final String PARAM_FOR_NUMBER_OF_LANG_RESPONSE = "lang_sum=4";
    public static final String ENGLISH_LANGUAGE_PARAM = "eng=1";
    private static final Class<?> classForGson = null;
    public static final String KEY_GET_GENERAL_DECLERATION_SERVER_REQUEST_CONTEXT = "context";
    private static final boolean showProgressDialog = false;
    private BaseApplication app;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetGeneralDeclerationServerRequest(BaseApplication app,
                                              List<String> additionalParamsList,
                                              OnServerRequestDoneListener serverRequestDoneListener) {
        this(app,additionalParamsList,showProgressDialog,serverRequestDoneListener);
    }

    public GetGeneralDeclerationServerRequest(BaseApplication app,
                                              List<String> additionalParamsList,
                                              boolean showProgressDialog,
                                              OnServerRequestDoneListener serverRequestDoneListener) {
        // Keeps the caller's progress choice, turns the server message off and uses dialog type
        // 2003.
        this(app,additionalParamsList,showProgressDialog,false,2003, serverRequestDoneListener);
    }

    public GetGeneralDeclerationServerRequest(BaseApplication app,
                                              List<String> additionalParamsList,
                                              boolean showProgressDialog,
                                              boolean showServerMessage,
                                              OnServerRequestDoneListener serverRequestDoneListener) {
        this(app,additionalParamsList,showProgressDialog,showServerMessage,2003, serverRequestDoneListener);
    }

    public GetGeneralDeclerationServerRequest(BaseApplication app,
                                              List<String> additionalParamsList,
                                              boolean showProgressDialog,
                                              boolean showServerMessage,
                                              int dialogType,
                                              OnServerRequestDoneListener serverRequestDoneListener){
        // Only this constructor names the HTTP method (GET) and two fixed flags, false and true,
        // for the base. getParam is evaluated as an argument, so the list is extended before the
        // base constructor runs.
        super(Request.Method.GET, app, apiMethod, getParam(app, additionalParamsList), showProgressDialog,false,true,showServerMessage,dialogType, classForGson,
                serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = app;
    }

    /**
     * Appends to the list it is given and returns it as an array, so the caller's list is changed
     * and must be modifiable. A list that rejects add throws UnsupportedOperationException, and a
     * null list throws NullPointerException. For ["a=1"] and version name "V" the result is
     * {"a=1", "application_version=V", "new=1"}. Passing the same list to a second request adds
     * both entries again.
     */
    private static String[] getParam(BaseApplication app, List<String> additionalParamsList) {
        additionalParamsList.add("application_version=" + app.getAppVersionName());
        additionalParamsList.add("new="+1);
        return additionalParamsList.toArray(new String[additionalParamsList.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        return new GetGeneralDeclarationResponse().createResponse(serverResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetGeneralDeclarationResponse>(){}.getType();
    }

}
