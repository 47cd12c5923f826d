/*
 * Provides the static logging calls used by the image fetcher. DEBUG_MODE is fixed at false and
 * every log method body is empty, so call sites only evaluate their arguments; string
 * concatenation still runs. getMethodName formats a stack frame as the simple class name, a dot,
 * the method name and the line number in parentheses.
 */
package il.co.calrivia.mcdonalds.image_fetcher;

import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

public class ImageFetcherLogger {

    static public final boolean DEBUG_MODE = false;

    // logging is disabled; these methods do nothing
    public static void d(final String str) {
    }

    public static void d(final String tag, final String str) {
    }

    public static void w(final String str) {
    }

    public static void w(final String tag, final String str) {
    }

    public static void e(final String str) {
    }

    public static void e(final String tag, final String str) {
    }

    public static void entering(final String str) {
    }

    public static void entering() {
    }

    public static void exiting() {
    }

    public static String getMethodName() {
        // Reads the frame at index 5 of the current thread's stack; which caller that frame is
        // depends on how deep the call arrived.
        return getMethodName(5);
    }

    public static String getMethodName(int penultimate) {
        try {
            StringBuffer sb = new StringBuffer();
            // An index beyond the stack depth throws, and the catch below then returns "error".
            StackTraceElement ste = Thread.currentThread().getStackTrace()[penultimate];
            String method = ste.getMethodName();
            String[] classNameParts = ste.getClassName().split("\\.");
            int line = ste.getLineNumber();
            // Constructor frames, which report their name as "<init>", are shown as "Constructor".
            if (method.trim().equals("<init>"))
                method = "Constructor";
            sb.append(classNameParts[classNameParts.length - 1].replaceAll("\\$", "\\\\"));
            return sb.append(".").append(method).append("(").append(String.valueOf(line)).append(")")
                    .toString();
        } catch (Exception ex) {
            FileUtils.saveException(ex, LoggingHelper.getMethodName());
            return "error";
        }
    }

}
