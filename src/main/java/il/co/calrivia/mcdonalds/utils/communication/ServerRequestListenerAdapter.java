/*
 * Lets code written for the older two-argument listener receive results from the current request
 * path. Each call passes on only the request name and the response or failure, and drops the
 * request object. The static helpers build the other pieces such a caller needs: a parameter map
 * and request options.
 */
package il.co.calrivia.mcdonalds.utils.communication;

import java.util.HashMap;

import il.co.calrivia.interfaces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.RequestOptions;
import il.co.calrivia.server_responses.BaseServerRequestResponse;

/**
 * Runs the older request classes on the current request path: hands the current listener's calls
 * to the older listener and turns their "key=value" parameters into the current map.
 */
public class ServerRequestListenerAdapter implements OnServerRequestDoneListener<BaseServerRequest, BaseServerRequestResponse> {

    private final il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener listener;

    public ServerRequestListenerAdapter(il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Splits each entry at its first '=', so "a=b=c" gives key "a" and value "b=c". A repeated key
     * keeps its last value, and a null array gives an empty map.
     */
    public static HashMap<String, String> params(String[] keyValues) {
        HashMap<String, String> params = new HashMap<>();
        if (keyValues != null) {
            for (String keyValue : keyValues) {
                int split = keyValue.indexOf('=');
                params.put(keyValue.substring(0, split), keyValue.substring(split + 1));
            }
        }
        return params;
    }

    /**
     * For a current request class, which names its own request and response types.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends BaseServerRequest, R extends BaseServerRequestResponse> OnServerRequestDoneListener<T, R> of(
            il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener listener) {
        // The raw cast lets one adapter type stand in for any request and response type pair. The
        // listener only hands objects on and never reads their subtype.
        return (OnServerRequestDoneListener) new ServerRequestListenerAdapter(listener);
    }

    /**
     * Only the progress dialog flag is set; every other option keeps the value RequestOptions is
     * created with.
     */
    public static RequestOptions options(boolean showProgressDialog) {
        RequestOptions options = new RequestOptions();
        options.setShowProgressDialog(showProgressDialog);
        return options;
    }

    @Override
    public void onSuccess(String requestName, BaseServerRequest baseServerRequest, BaseServerRequestResponse baseResponse) {
        // A null listener is allowed, and the result is then silently dropped.
        if (listener != null) {
            listener.onSuccess(requestName, baseResponse);
        }
    }

    @Override
    public void onFailure(String requestName, BaseServerRequest baseServerRequest, BaseServerRequestResponse.ServerRequestFailureResponse serverRequestFailure) {
        if (listener != null) {
            listener.onFailure(requestName, serverRequestFailure);
        }
    }
}
