package il.co.calrivia.server_requests

/**
 * Defaults show a dialog and both message kinds, allow parallel duplicates and dismiss the
 * progress bar automatically.
 */
class RequestOptions(var isShowProgressDialog: Boolean = true, var isShowMessage: Boolean = true,
                     var isShowErrorMessage: Boolean = true,
                     var isOneRequestInPool: Boolean = false, var autoDismissProgressBar: Boolean = true) {

    /**
     * Set after construction only; not a constructor parameter.
     */
    var isShouldRetry = true

    var isCheckRestartApp = true
}
