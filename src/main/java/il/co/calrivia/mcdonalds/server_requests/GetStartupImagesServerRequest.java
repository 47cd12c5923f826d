/*
 * Downloads the list of startup images from getStartUpImages and hands them to the listener as a
 * LinkedList of StartupImage instead of a response object. It does this by replacing the base
 * response listener: onResponse casts the reply to a JSONObject, getImages walks each top-level
 * key, and getImage reads "id" and "image" from each nested object. Because this path builds the
 * result itself, buildResponse and getType return null here. Entries that fail to parse are saved
 * to file and skipped, while a failure of the whole reply ends in onFailure.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.android.volley.Response;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.StartupImage;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStartupImagesServerRequest extends ServerRequest {

    public static final String apiMethod = "getStartUpImages";
    private static final Class<?> classForGson = null;
    /**
     * The field is static and not final, and nothing here assigns it, so the base constructor
     * receives null as the parameter array.
     */
    private static String[] params;
    private static final boolean showProgressDialog = false;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public GetStartupImagesServerRequest(BaseApplication app,
                                         OnServerRequestDoneListener serverRequestDoneListener) {
        this(app, showProgressDialog, serverRequestDoneListener);
    }

    public GetStartupImagesServerRequest(BaseApplication app,
                                         boolean showProgressDialog,
                                         OnServerRequestDoneListener serverRequestDoneListener) {
        // Defaults: no server message and dialog type 2003.
        this(app, showProgressDialog,false,2003, serverRequestDoneListener);
    }

    public GetStartupImagesServerRequest(BaseApplication app,
                                         boolean showProgressDialog,
                                         boolean showServerMessage,
                                         int dialogType,
                                         OnServerRequestDoneListener serverRequestDoneListener) {

        super(app, apiMethod, params, showProgressDialog, showServerMessage,dialogType, classForGson,
                serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject serverResponse) {
        return null;
    }

    @Override
    protected Type getType() {
        return null;
    }

    @Override
    public Response.Listener<Object> responseListener() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object genericResponse) {
                JSONObject jsonResponse = (JSONObject) genericResponse;
                try {
                    LinkedList<StartupImage> linkedList = getImages(jsonResponse);
                    serverRequestDoneListener.onSuccess(apiMethod, linkedList);
                } catch (Exception e) {
                    FileUtils.saveException(e,LoggingHelper.getMethodName());
                    serverRequestDoneListener.onFailure(apiMethod,null);
                }
            }
        };
    }

    /**
     * Treats each top-level value as one image object and uses the key only for logging. For
     * {"a":{"id":"1","image":"p.png"},"b":5} it returns one image, because "b" is not an object:
     * getJSONObject throws, the error is saved and the loop goes on. An empty object yields an
     * empty list, never null.
     */
    protected LinkedList<StartupImage> getImages(JSONObject jsonObject){
        LoggingHelper.entering();
        LinkedList<StartupImage> startupImages = new LinkedList<>();
        Iterator<String> stringIterator = jsonObject.keys();
        while (stringIterator.hasNext()){
            String key = String.valueOf(stringIterator.next());
            LoggingHelper.d("key: "+key);
            JSONObject imageObject = null;
            try {
                imageObject = jsonObject.getJSONObject(key);
                StartupImage startupImage = getImage(imageObject);
                if(startupImage != null){
                    startupImages.add(startupImage);
                    LoggingHelper.d("image: "+startupImage.getImagePath());
                }
            } catch (JSONException e) {
                FileUtils.saveException(e,LoggingHelper.getMethodName());
            }
        }
        return startupImages;
    }

    /**
     * Returns null instead of throwing when "id" or "image" is missing, so getImages can drop that
     * entry and keep the rest.
     */
    protected StartupImage getImage(JSONObject jsonObject){
        try {
            StartupImage startupImage = new StartupImage();
            startupImage.setId(jsonObject.getString("id"));
            startupImage.setImagePath(jsonObject.getString("image"));
            return startupImage;
        } catch (Exception e){
            FileUtils.saveException(e,LoggingHelper.getMethodName());
        }
        return null;
    }
}
