/*
 * Holds per-request flags for UI feedback and request handling, which the request classes pass to
 * BaseServerRequest.
 */
package il.co.calrivia.server_requests

class RequestOptions(var isShowProgressDialog: Boolean = true, var isShowMessage: Boolean = true,
                     var isShowErrorMessage: Boolean = true,
                     var isOneRequestInPool: Boolean = false, var autoDismissProgressBar: Boolean = true,
                     val addUserId: Boolean = false, val setOrderId: Boolean = false, val checkOrderTimeout: Boolean = true,
                     val withToken: Boolean = false, val withPrefix: Boolean = false, val syncRequest: Boolean = false,
                     val shouldAddToRequestAcceptCookieHeader: Boolean = false,
                     showProgressBar: Boolean = isShowProgressDialog, shouldShowErrorDialog: Boolean = isShowErrorMessage) {

    init {
        isShowProgressDialog = showProgressBar
        isShowErrorMessage = shouldShowErrorDialog
    }

    /**
     * These are declared in the body, so both start true on every instance and can only change
     * after construction.
     */
    var isShouldRetry = true

    var isCheckRestartApp = true
}
