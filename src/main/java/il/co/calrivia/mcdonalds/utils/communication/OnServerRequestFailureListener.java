/*
 * Callback for a failed server call, given the API method name and a failure response that may be
 * null.
 */
package il.co.calrivia.mcdonalds.utils.communication;

import il.co.calrivia.server_responses.BaseServerRequestResponse;

import javax.annotation.Nullable;

public interface OnServerRequestFailureListener {
    void onFailure(String method,
                   @Nullable BaseServerRequestResponse.ServerRequestFailureResponse failedResponse);
}
