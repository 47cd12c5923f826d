/*
 * Reports an uncaught exception to the server, then hands it to the handler that was the default
 * when this object was built. The report is a map of fields: app version, device, the top stack
 * frame, the last two logged API calls and the current activity and fragment. That map is
 * flattened into "key:value" text and queued as a ReportExceptionServerRequest on
 * app.requestManager. Any failure while building or queueing the report is swallowed, so
 * delegation to the earlier handler still happens.
 */
package il.co.calrivia.utils

import android.os.Build

import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.ReportExceptionServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse

import java.lang.Thread.UncaughtExceptionHandler
import java.util.Date

internal class CustomExceptionHandler(private val app: BaseApplication) :
    UncaughtExceptionHandler {
    /**
     * Assigned once in init from Thread.getDefaultUncaughtExceptionHandler(), so it is whatever
     * handler was installed before this one.
     */
    private val defaultUEH: UncaughtExceptionHandler

    override fun uncaughtException(
        t: Thread,
        e: Throwable
    ) {
        // Reporting runs first and is fully guarded, so even a Throwable thrown while reporting
        // cannot stop the call to the earlier handler below.
        try {
            sendExceptionToServer(e)
        } catch (ignored: Throwable) {
        }
        defaultUEH.uncaughtException(t, e)
    }


    private fun sendExceptionToServer(error: Throwable) {
        val exceptionParams = getExceptionParams(error)
        val messageParams = getMessageParams(exceptionParams)
        sendDataException(messageParams)
    }

    private fun getExceptionParams(error: Throwable): HashMap<String, String?> {
        // An empty stack trace makes this index throw, and the catch in uncaughtException then
        // drops the whole report.
        val element = error.stackTrace[0]
        val exceptionParams = HashMap<String, String?>()
        val message = error.message
        val appVersionInfoName: String? = app.appVersionName
        val appVersionInfoCode = app.appVersionCode.toString()
        val lastRequest = lastRequest
        val fileName: String? = element.fileName
        val className: String? = element.className
        val methodName: String? = element.methodName
        val lineNumber = element.lineNumber.toString() + ""
        val sdk = Build.VERSION.SDK_INT.toString()
        exceptionParams["Platform"] = "Android"
        exceptionParams["Time"] = Date().toString()
        exceptionParams["VersionNumber"] = appVersionInfoName
        exceptionParams["VersionCode"] = appVersionInfoCode
        exceptionParams["OperatingSystem"] = DeviceUtils.versionOperationSystem
        exceptionParams["Model"] = DeviceUtils.modelDevice
        exceptionParams["sdk"] = sdk
        exceptionParams["Message"] = message
        exceptionParams["FileName"] = fileName
        exceptionParams["ClassName"] = className
        exceptionParams["MethodName"] = methodName
        exceptionParams["LineNumber"] = lineNumber
        exceptionParams["LastRequest"] = lastRequest
        // "activityName" and "fragmentName" are added only when a current activity exists.
        // "fragmentName" is "" when no fragment is showing.
        val activity: BaseFragmentActivity? = app.currentActivity
        if (activity != null) {
            exceptionParams["activityName"] = activity.activitySimpleName
            val currentFragment = activity.fragmentShowing
            val fragmentName = currentFragment?.fragmentName ?: ""
            exceptionParams["fragmentName"] = fragmentName
        }
        return exceptionParams
    }

    /**
     * Newest log entry first, then the one before it, then a trailing newline; logs [a, b, c] give
     * "c\nb\n", and a null or empty log gives just "\n".
     */
    private val lastRequest: String
        get() {
            val stringBuilder = StringBuilder()
            val apiCallLogs = app.requestManager.apiCallsLog
            if (apiCallLogs?.isNotEmpty() == true) {
                stringBuilder
                    .append(apiCallLogs[apiCallLogs.size - 1])
                if (apiCallLogs.size > 1) {
                    val apiCallLog =
                        apiCallLogs[apiCallLogs.size - 2]
                    stringBuilder.append(ENTER)
                        .append(apiCallLog)
                }
            }
            stringBuilder.append(ENTER)
            return stringBuilder.toString()
        }

    /**
     * HashMap iteration gives the fields in no fixed order. Null values are written as "null", and
     * each entry is followed by a blank line.
     */
    private fun getMessageParams(dataMap: HashMap<String, String?>): String {
        val messageToServer = StringBuilder()
        val keys: MutableSet<String> = dataMap.keys
        for (key in keys) {
            messageToServer.append(key + ":" + dataMap[key].toString() + "\n\n")
        }
        return messageToServer.toString()
    }

    private fun sendDataException(message: String) {
        val serverRequest =
            ReportExceptionServerRequest(message, object :
                OnServerRequestDoneListener<ReportExceptionServerRequest, EmptyRequestResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: ReportExceptionServerRequest,
                    baseResponse: EmptyRequestResponse
                ) {
                }

                override fun onFailure(
                    requestName: String,
                    request: ReportExceptionServerRequest,
                    response: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    // Success is ignored, and failure falls through to the listener interface's
                    // default handling, so a failed report is never retried here.
                    super.onFailure(requestName, request, response)
                }
            })
        app.requestManager.addToRequestQueue(serverRequest)
    }


    companion object {

        private const val ENTER = "\n"
    }

    /**
     * Capturing the default here happens before this instance can itself be installed, so the
     * handler never delegates to itself.
     */
    init {
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler()
    }
}
