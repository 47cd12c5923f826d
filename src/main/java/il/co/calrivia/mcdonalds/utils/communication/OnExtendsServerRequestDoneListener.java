/*
 * Callback for a finished server call: it receives the method name plus either the response or
 * failure, along with the originating request.
 */
package il.co.calrivia.mcdonalds.utils.communication;

import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;

public interface OnExtendsServerRequestDoneListener {
    void onSuccess(String method, Object response, ServerRequest request);
    void onFailure(String method, BaseServerRequestResponse failedResponse, ServerRequest request);
}
