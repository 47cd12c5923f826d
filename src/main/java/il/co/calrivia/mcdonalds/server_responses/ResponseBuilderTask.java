/*
 * Builds a store menu response off the main thread and delivers it back on the main thread. The
 * constructor starts a background thread that creates GetStoreMenuResponse from the JSON; when its
 * parse callback fires, a runnable is posted to the main looper that sorts the categories, builds
 * the recommended category through the store menu manager, and then notifies one listener. A
 * store-menu-parse listener, when set, takes precedence over the server-request listener.
 */
package il.co.calrivia.mcdonalds.server_responses;

import android.os.Handler;
import android.os.Looper;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.managers.StoreMenuManager;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ResponseBuilderTask {
    public static final String CLASS_NAME = "ResponseBuilderTask";
    private boolean finishThread = false;
    private JSONObject jsonObject;
    private StoreMenuManager.OnStoreMenuParseFinishedListener onStoreMenuParseFinishedListener;
    private HashMap<String, String> menuItemIcons;
    private boolean isSuccess;
    private String message;
    private int selectedOrderType;
    private GetStoreMenuResponse getStoreMenuResponse;
    private OnServerRequestDoneListener serverRequestDoneListener;

    public ResponseBuilderTask(JSONObject jsonObject, boolean isSuccess, String message, HashMap<String, String> menuItemIcons
            , int selectedOrderType, OnServerRequestDoneListener serverRequestDoneListener
    ) {
        this.jsonObject = jsonObject;
        this.isSuccess = isSuccess;
        this.message = message;
        this.selectedOrderType = selectedOrderType;
        this.menuItemIcons = menuItemIcons;
        this.onStoreMenuParseFinishedListener = null;
        this.serverRequestDoneListener = serverRequestDoneListener;
        runThread();
    }

    public ResponseBuilderTask(JSONObject jsonObject, HashMap<String, String> menuItemIcons
            , int selectedOrderType, StoreMenuManager.OnStoreMenuParseFinishedListener onStoreMenuParseFinishedListener
    ) {
        // Delegates with isSuccess false and no request listener, so only the parse listener can
        // be notified; it is assigned after the thread has started and is read only inside the
        // main-thread runnable posted once parsing finishes.
        this(jsonObject, false, "", menuItemIcons,
                selectedOrderType, null);
        this.onStoreMenuParseFinishedListener = onStoreMenuParseFinishedListener;
    }

    private void runThread() {
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON is handed over as a string; the menu is built inside
                // GetStoreMenuResponse, which reports completion through the callback below.
                getStoreMenuResponse = new GetStoreMenuResponse(jsonObject.toString(), menuItemIcons, selectedOrderType, new GetStoreMenuResponse.OnStoreMenuParseFinished() {

                    @Override
                    public void onStoreMenuParseFinished() {
                        // Posting to the main looper with a 200 ms delay moves the sorting and
                        // listener calls onto the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getStoreMenuResponse == null) {
                                    return;
                                }
                                Collections.sort(getStoreMenuResponse.getStoreMenu().getCategories());
                                if (getStoreMenuResponse.getRecommendedCategory() != null) {
                                    App.getInstance().getStoreMenuManager().buildStoreRecommendedCategory(getStoreMenuResponse.getStoreMenu(), getStoreMenuResponse.getRecommendedCategory().getMeitNumberArr());
                                }
                                // Returning here means the server-request listener is skipped
                                // whenever a parse listener exists.
                                if (onStoreMenuParseFinishedListener != null) {
                                    onStoreMenuParseFinishedListener.onStoreMenuParseFinished(getStoreMenuResponse);
                                    return;
                                }
                                // onSuccess fires only when the request was marked successful and
                                // a listener was supplied.
                                if (isSuccess && serverRequestDoneListener != null) {
                                    serverRequestDoneListener.onSuccess(CLASS_NAME, getStoreMenuResponse);
                                } else if (serverRequestDoneListener != null) {
                                }
                            }
                        }, 200);
                    }
                });
            }
        });
        myThread.start();
    }
}
