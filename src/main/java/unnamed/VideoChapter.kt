/*
 * Holds a chapter's index, title, and start and end times in milliseconds.
 */
package unnamed

data class VideoChapter(
        val index: Int,
        val title: String,
        val startMs: Long,
        val endMs: Long
)
