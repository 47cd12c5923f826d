/*
 * Fetches one content page by its id through the getContentPage API method and converts the JSON
 * reply into a GetContentPageResponse. The id becomes a single "pageId=<id>" parameter before the
 * base ServerRequest constructor runs, because that constructor takes the finished parameter
 * array. No Gson class is passed (classForGson is null), so the reply object comes from
 * buildResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Returns the content page object.
 */
public class GetContentPageServerRequest extends ServerRequest{

    public static final String NAME = GetContentPageServerRequest.class.getSimpleName();

    private static final String apiMethod = "getContentPage";
    private static final Class<?> classForGson = null;
    private static final boolean showProgressDialog = true;
    private OnServerRequestDoneListener serverRequestDoneListener;
    private BaseApplication app;

    public GetContentPageServerRequest(BaseApplication app,
                                       String contentPageId,
                                       OnServerRequestDoneListener serverRequestDoneListener){
        // Defaults to showing a progress dialog while the page loads.
        this(app,contentPageId,showProgressDialog,serverRequestDoneListener);
    }

    public GetContentPageServerRequest(BaseApplication app,
                                       String contentPageId,
                                       boolean showProgressDialog,
                                       OnServerRequestDoneListener serverRequestDoneListener) {
        super(app, apiMethod, getParams(contentPageId),showProgressDialog,classForGson,serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = app;
    }

    /**
     * Builds the parameter array in "key=value" form, so id "42" gives {"pageId=42"}, and a null
     * id is joined as the text "null". It is static because it runs inside the super(...) call,
     * before the instance exists.
     */
    private static String[] getParams(String contentPageId){
        String[] params;
        List<String> list = new ArrayList<String>();
        list.add("pageId="+contentPageId);

        params = list.toArray(new String[list.size()]);
        return params;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        // A new response object is made for each reply and fills itself from the JSON.
        return new GetContentPageResponse().createResponse(serverResponse);
    }

    @Override
    protected Type getType() {
        return new TypeToken<GetContentPageResponse>(){}.getType();
    }
}
