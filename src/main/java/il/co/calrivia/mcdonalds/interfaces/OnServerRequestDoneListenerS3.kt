/*
 * Success callback whose default onSuccess body does nothing, so implementers may skip it.
 */
package il.co.calrivia.mcdonalds.interfaces

interface OnServerRequestDoneListenerS3 {
    fun onSuccess(requestName: String, responseObject: Any) {
    }
}
