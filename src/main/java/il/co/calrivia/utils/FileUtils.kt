/*
 * Keeps a debugging log of exceptions: each one is appended to a single text file in the app's
 * files directory, so earlier entries survive. The overloads without a context use
 * BaseApplication.app, and writeStackTracesException adds a method name from LoggingHelper; all of
 * them end in the same writer.
 */
package il.co.calrivia.utils

import android.content.Context
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.data.ApiCallLog
import il.co.calrivia.managers.BaseSystemServicesManager
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.util.Date

/**
 * Files the app writes for debugging: caught exceptions go to one log file in filesDir.
 */
object FileUtils {

    private const val EXCEPTIONS_FILE = "exceptions.txt"

    @JvmStatic
    fun saveException(e: Throwable?, methodName: String?) {
        saveException(BaseApplication.app, e, methodName)
    }

    /**
     * Appends the time, method name and stack trace; a failure to write is only printed.
     */
    @JvmStatic
    fun saveException(context: Context?, e: Throwable?, methodName: String?) {
        // Printed before the checks, so a null context still leaves the trace in logcat; a null
        // exception writes nothing.
        e?.printStackTrace()
        if (context == null || e == null) {
            return
        }
        try {
            // The true flag opens the file for appending, and use closes the writer even if a
            // write throws.
            PrintWriter(FileWriter(File(context.filesDir, EXCEPTIONS_FILE), true)).use {
                it.println("${Date()} $methodName")
                e.printStackTrace(it)
                it.println()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun writeStackTracesException(e: Throwable?) {
        saveException(e, LoggingHelper.getMethodName())
    }

    @JvmStatic
    fun deleteFile(name: String) {
        File(BaseApplication.app.filesDir, name).delete()
    }

    @JvmStatic
    fun createFileLog(context: Context, name: String?, apiCallsLog: MutableList<ApiCallLog>): File? =
        BaseSystemServicesManager.createFileLog(context, name, apiCallsLog)
}
