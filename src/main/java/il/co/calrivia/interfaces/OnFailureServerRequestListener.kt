/*
 * Generic failure callback for a server request of type T. The empty default body lets
 * implementers skip onFailure and ignore failures.
 */
package il.co.calrivia.interfaces

import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse

interface OnFailureServerRequestListener<T: BaseServerRequest> {

    fun onFailure(requestName: String, baseServerRequest: T,
                  serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
    }
}
