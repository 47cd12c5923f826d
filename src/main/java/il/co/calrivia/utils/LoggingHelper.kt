package il.co.calrivia.utils

import android.util.Log

/**
 * Debug logging. The default tag is the name of the class that logs, taken from the stack.
 */
object LoggingHelper {

    const val IS_SHOW_ABOUT_APPLICATION = false
    private const val DEFAULT_TAG = "LoggingHelper"

    /**
     * The name of the method that called this one, e.g. "onCreate" when called from onCreate.
     */
    @JvmStatic
    fun getMethodName(): String = callerElement()?.methodName ?: ""

    val methodName: String
        /**
         * Read through this getter, the getter's frame is inside this class and skipped, so the
         * result equals getMethodName.
         */
        @JvmName("methodName") get() = callerElement()?.methodName ?: ""

    @JvmStatic
    fun entering() {
        val element = callerElement()
        Log.d(tagOf(element), "entering ${element?.methodName ?: ""}")
    }

    @JvmStatic
    fun entering(message: String?) {
        val element = callerElement()
        Log.d(tagOf(element), "entering ${element?.methodName ?: ""}: $message")
    }

    @JvmStatic
    fun d(message: String?) {
        // A null message is logged as the text "null".
        Log.d(tagOf(callerElement()), message ?: "null")
    }

    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag ?: DEFAULT_TAG, message ?: "null")
    }

    @JvmStatic
    fun dWithMili(message: String?) {
        // The epoch milliseconds prefix lets timings be compared between lines.
        Log.d(tagOf(callerElement()), "${System.currentTimeMillis()} $message")
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(tagOf(callerElement()), message ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        Log.e(tag ?: DEFAULT_TAG, message ?: "null")
    }

    /**
     * The first stack frame outside this class, i.e. the code that called into it.
     */
    private fun callerElement(): StackTraceElement? =
        Thread.currentThread().stackTrace.firstOrNull {
            // The first frames belong to Thread.getStackTrace and the runtime, so they are skipped
            // along with this class's own frames.
            it.className != LoggingHelper::class.java.name && it.className != Thread::class.java.name
                    && !it.className.startsWith("dalvik.") && !it.className.startsWith("java.lang.Thread")
        }

    /**
     * The simple class name without nested parts, e.g. "a.b.MainActivity$onCreate$1" gives
     * "MainActivity".
     */
    private fun tagOf(element: StackTraceElement?): String =
        element?.className?.substringAfterLast('.')?.substringBefore('$') ?: DEFAULT_TAG
}
