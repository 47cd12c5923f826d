/*
 * Adds a success callback, taking the method name and response, to the failure listener.
 */
package il.co.calrivia.mcdonalds.utils.communication;

public interface OnServerRequestDoneListener extends OnServerRequestFailureListener {
    void onSuccess(String method,Object response);
}
