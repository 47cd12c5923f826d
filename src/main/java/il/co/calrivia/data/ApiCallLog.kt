/*
 * The caller stamps the three times as the request goes out, as its answer arrives and as parsing
 * ends. It also fills in sessionId and jsonResponse, then prints the whole record with toString.
 */
package il.co.calrivia.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Timing and content of one request, written out by toString as a delimited text block.
 */
class ApiCallLog(var url: String, var apiMethod: String, var params: HashMap<String, String>?) {

    var sessionId: String? = null
    var jsonResponse: String = ""
    /**
     * Stays -1 until the matching save call; toString then prints the instant 1 ms before the
     * epoch.
     */
    private var beforeSendRequest: Long = -1
    private var onResponse: Long = -1
    private var afterParse: Long = -1

    fun saveBeforeSendRequest() {
        beforeSendRequest = Date().time
    }

    fun saveOnResponse() {
        onResponse = Date().time
    }

    fun saveAfterParse() {
        afterParse = Date().time
    }

    override fun toString(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val sb = StringBuilder()
        sb.append("\r\n")
        sb.append("//////////////////start call//////////////////").append("\r\n")
        sb.append(apiMethod).append("\r\n")
        // A null session id prints as "null".
        sb.append("session id:").append(sessionId).append("\r\n")
        // Raw epoch milliseconds, unlike the three formatted stamps below.
        sb.append("print time ").append(Date().time).append("\r\n")
        sb.append("before send request ").append(sdf.format(beforeSendRequest)).append("\r\n")
        sb.append("on response ").append(sdf.format(onResponse)).append("\r\n")
        sb.append("after parse ").append(sdf.format(afterParse)).append("\r\n")
        sb.append(url).append("\r\n")
        // The URL again with the params as a query, e.g. url/?x=1&y=2; null params leave just
        // url/?.
        sb.append("$url/?${getParamsAsGetRequest(params)}").append("\r\n")
        sb.append(jsonResponse).append("\r\n")
        sb.append("////////////////// end call//////////////////").append("\r\n")
        sb.append("\r\n")
        sb.append("\r\n")
        return sb.toString()
    }

    companion object {
        /**
         * Joins the params as key=value with "&" and no encoding, e.g. {x=1, y=2} gives "x=1&y=2".
         */
        @JvmStatic
        fun getParamsAsGetRequest(params: Map<String, String>?): String =
            params?.entries?.joinToString("&") { "${it.key}=${it.value}" } ?: ""
    }
}
