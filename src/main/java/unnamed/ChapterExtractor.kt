/*
 * Runs ffprobe on a media URL to list its chapters as JSON, then parses them into VideoChapter
 * objects sorted by start time. fetchChapters builds the argument list, including optional request
 * headers, and logs a copy of the command with the header value masked. It then runs the probe on
 * the IO dispatcher, forwards every ffprobe log line and throws if the probe fails. Debug output
 * goes to customLogger when one is set, otherwise to LoggingHelper. Errors always go to
 * LoggingHelper and are also forwarded to customLogger.
 */
package unnamed

import android.net.Uri
import android.os.SystemClock
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.ReturnCode
import il.co.calrivia.utils.LoggingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToLong

/**
 * Extract video chapters with FFmpeg/ffprobe, with deep logging.
 */
object ChapterExtractor {

    private const val TAG = "ChapterExtractor"

    /** Optional external logger. */
    var customLogger: ((String) -> Unit)? = null

    /**
     * Setting customLogger replaces the LoggingHelper debug output entirely, rather than adding to
     * it.
     */
    private fun log(msg: String) {
        (customLogger ?: { s -> LoggingHelper.d(TAG, s) }).invoke(msg)
    }

    /**
     * The LoggingHelper line carries the whole throwable, but customLogger receives only its
     * message, prefixed with "ERROR:".
     */
    private fun logErr(msg: String, t: Throwable? = null) {
        LoggingHelper.e(TAG, "$msg${if (t != null) " $t" else ""}")
        customLogger?.invoke("ERROR: $msg${if (t != null) " (${t.message})" else ""}")
    }

    /**
     * Used for log previews: a 1500-character string comes back as its first 1200 characters plus
     * an ellipsis, and null comes back as the text "null".
     */
    private fun shorten(s: String?, max: Int = 1200): String =
            if (s == null) "null" else (if (s.length > max) s.take(max) + "\u2026" else s)
    /**
     * Strips the query part before logging. If parsing or building the URI throws, the value is
     * logged unchanged.
     */
    private fun safeForLog(value: String): String =
            runCatching { Uri.parse(value).buildUpon().clearQuery().build().toString() }.getOrDefault(value)
    /**
     * Extracts chapters from [url]. [extraHeaders] will be passed to ffmpeg via -headers.
     */
    suspend fun fetchChapters(
            url: String,
            extraHeaders: Map<String, String> = emptyMap()
    ): List<VideoChapter> = withContext(Dispatchers.IO) {
        // elapsedRealtime is monotonic, so the duration logged at the end is unaffected by
        // wall-clock changes.
        val t0 = SystemClock.elapsedRealtime()
        log("fetchChapters(): url=${safeForLog(url)}, headers-keys=${extraHeaders.keys}")

        // -rw_timeout is in microseconds (15 s)
        val args = mutableListOf("-v", "error", "-print_format", "json", "-show_chapters", "-rw_timeout", "15000000")

        // build ffmpeg -headers argument (if any)
        if (extraHeaders.isNotEmpty()) {
            // Entries are joined with real CR/LF bytes, so ffmpeg receives one header per line.
            val headersStr = extraHeaders.entries.joinToString("\r\n") { "${it.key}: ${it.value}" }
            // For headers {A=1, B=2} the value passed is "A: 1\r\nB: 2\r\n", so the last header
            // also ends with CR/LF.
            args.add("-headers")
            args.add(headersStr + "\r\n")
        }
        args.add("-i")
        args.add(url)
        // Replaces only the argument that follows "-headers" with "<omitted>". Header names are
        // still logged earlier.
        val sanitizedArgs = args.mapIndexed { i, a ->
            if (i > 0 && args[i - 1] == "-headers") "<omitted>" else a
        }.joinToString(" ")
        log("ffprobe cmd (sanitized): $sanitizedArgs")


        // The ffprobe call blocks until it finishes, which is why the whole function runs on
        // Dispatchers.IO.
        val probeSession2 = FFprobeKit.executeWithArguments(args.toTypedArray())
        log(
                "session.state=${probeSession2.state}; return=${probeSession2.returnCode}; durationMs=${probeSession2.duration}"
        )

        // Log all ffmpeg/ffprobe logs
        try {
            // Any exception while reading the logs is swallowed, so collecting logs cannot stop
            // the extraction.
            val logs = probeSession2.allLogs
            logs?.forEach { log("[ffprobe:${it.level}] ${it.message}") }
        } catch (_: Throwable) {}
        // The log line is shortened, but the thrown IllegalStateException carries the full
        // message.
        if (!ReturnCode.isSuccess(probeSession2.returnCode)) {
            val msg = probeSession2.failStackTrace ?: probeSession2.output ?: "unknown error"
            logErr("ffprobe failed: ${shorten(msg)}")
            error("ffprobe failed: $msg")
        }
        // A null output is treated as an empty JSON object, which parses to zero chapters.
        val json = probeSession2.output ?: "{}"
        log(
                "json length=${json.length}; preview=${shorten(
                json
        )}"
        )

        // Parse errors are logged and then rethrown unchanged to the caller.
        val chapters = try {
            parseChapters(json)
        } catch (t: Throwable) {
            logErr("parseChapters() failed", t)
            throw t
        }

        log("parsed ${chapters.size} chapters; starts=${chapters.map { it.startMs }}")
        val elapsed = SystemClock.elapsedRealtime() - t0
        log("fetchChapters() done in ${elapsed}ms")
        return@withContext chapters
    }

    private fun parseChapters(json: String): List<VideoChapter> {
        val root = JSONObject(json)
        // A missing "chapters" key yields an empty list instead of an error.
        val chaptersArray = root.optJSONArray("chapters") ?: JSONArray()
        val out = mutableListOf<VideoChapter>()
        log("parseChapters(): chaptersCount=${chaptersArray.length()}")
        for (i in 0 until chaptersArray.length()) {
            val obj = chaptersArray.getJSONObject(i)
            val startSec = obj.optString("start_time", "0").toDouble()
            val startMs = (startSec * 1000.0).roundToLong()
            val endSec = obj.optString("end_time", "0").toDouble()
            val endMs = (endSec * 1000.0).roundToLong()
            // The "Chapter i" fallback applies only when "tags" is absent. When tags exist without
            // a title, optString returns an empty title.
            val title = obj.optJSONObject("tags")?.optString("title") ?: "Chapter $i"
            log("chapter[$i]: title=\"$title\", startMs=$startMs, endMs=$endMs")
            // index comes from the chapter's "id" field and falls back to its position in the
            // array.
            out.add(
                    VideoChapter(
                            index = obj.optInt("id", i),
                            title = title,
                            startMs = startMs,
                            endMs = endMs
                    )
            )
        }
        val sorted = out.sortedBy { it.startMs }
        // The check compares the lists using data-class equality, so the message appears only when
        // sorting changed the order.
        if (sorted != out) log("chapters sorted by startMs")
        return sorted
    }

    /** Convenience: get just start times (ms) */
    suspend fun fetchChapterStartTimesMs(
            url: String,
            extraHeaders: Map<String, String> = emptyMap()
    ): List<Long> {
        // Any exception from fetchChapters propagates to the caller.
        val chapters = fetchChapters(url, extraHeaders)
        val starts = chapters.map { it.startMs }
        log("fetchChapterStartTimesMs(): ${starts.size} items")
        return starts
    }
}
