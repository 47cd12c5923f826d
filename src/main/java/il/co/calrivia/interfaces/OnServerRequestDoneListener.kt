/*
 * Adds onSuccess for request T and response T2. Both callbacks have empty defaults, so
 * implementers override only the ones they need.
 */
package il.co.calrivia.interfaces

import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse

interface OnServerRequestDoneListener<T: BaseServerRequest, T2: BaseServerRequestResponse>:
    OnFailureServerRequestListener<T> {

    fun onSuccess(requestName: String, baseServerRequest: T, baseResponse: T2) {
    }
}
