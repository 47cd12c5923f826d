/*
 * Wraps an ExoPlayer bound to the given PlayerView and plays one video as numbered pages, where
 * each page is the span between consecutive segment start times. prepare loads the URL and takes
 * segment starts either from the caller or from ChapterExtractor. setSegments normalizes them and
 * replaces the media with a playlist of clipped copies of the base item, one per page. Player
 * callbacks can add more starts later from container chapter metadata or text cues; this rebuilds
 * the playlist while keeping the page that holds the current position. A cover image shows while
 * paused at the very start, and a Listener receives page, duration, play-state, end and error
 * events.
 */
package il.co.calrivia.mcdonalds.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.container.MdtaMetadataEntry
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.metadata.id3.ChapterFrame
import androidx.media3.ui.PlayerView
import il.co.calrivia.utils.LoggingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ChapterExtractor
import kotlin.math.max

class VideoUtils(
    context: Context,
    private val playerView: PlayerView,
    private val externalOverlay: ImageView? = null,
    private val logTag: String = "VideoUtils",
    private val scope: CoroutineScope? = null
) {
    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Listener {
        fun onSegmentsReady(startsMs: List<Long>) {}
        fun onDurationReady(durationMs: Long) {}
        fun onPageChanged(page: Int, totalPages: Int) {}
        fun onEnded() {}
        fun onError(t: Throwable) {}
        fun onPlayStateChanged(isPlaying: Boolean) {}
    }

    var listener: Listener? = null
    /**
     * The wrapper's own play intent, pushed into playWhenReady by togglePlay, seekToPage and
     * rebuildClippedPlaylist, and reset to false when the player pauses at a clip end or reaches
     * STATE_ENDED.
     */
    var isPlaying: Boolean = false

    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    /**
     * Unclipped item for the prepared URL, kept as the template that each page clip is built from.
     */
    private var baseItem: MediaItem? = null
    /**
     * When true and segments exist, each page is its own clipped playlist item; otherwise paging
     * seeks within a single item.
     */
    private var useClipping: Boolean = true

    /**
     * A caller-supplied overlay is used as is; otherwise a full-size, center-cropped ImageView is
     * created, starting hidden.
     */
    private val coverOverlay: ImageView = externalOverlay ?: ImageView(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.CENTER_CROP
        alpha = 1f
        visibility = View.GONE
    }

    /**
     * After normalization this is sorted, unique and starts at 0; addSegmentIfNew may append out
     * of order until rebuildSegmentsPreservingPage re-sorts it.
     */
    private val segmentStartsMs = mutableListOf<Long>()
    /**
     * Both page numbers are 1-based; totalPages equals the number of segment starts.
     */
    private var totalPages: Int = 1
    private var currentPage: Int = 1

    /**
     * Resolved on first use rather than at construction: a supplied scope wins, then the view
     * tree's lifecycle scope, then a new MainScope.
     */
    private val internalScope: CoroutineScope by lazy {
        scope ?: playerView.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
    }

    init {
        playerView.player = player
        attachPlayerListeners()

        log("VideoUtils initialized")
    }

    fun setCoverDrawable(drawable: Drawable?) {
        coverOverlay.setImageDrawable(drawable)
        coverOverlay.visibility = View.VISIBLE
        coverOverlay.alpha = 1f
    }

    /**
     * Loads the URL paused with repeat off and the cover shown. Hardcoded starts are applied at
     * once; otherwise chapters are fetched in a coroutine, and a failure is reported through
     * onError and falls back to a single page starting at 0.
     */
    fun prepare(videoUrl: String, hardcodedSegmentsMs: List<Long>? = null) {
        log("prepare(): $videoUrl")
        log("prepare(): hardcodedSegmentsMs = $hardcodedSegmentsMs")

        baseItem = MediaItem.fromUri(videoUrl)
        player.setMediaItem(MediaItem.fromUri(videoUrl))
        player.prepare()
        isPlaying = false
        player.playWhenReady = false
        player.repeatMode = Player.REPEAT_MODE_OFF
        try {
            // Pausing at the end of each media item makes each clipped page stop at its boundary.
            // If the call throws, the property form is tried, and a second failure is ignored, so
            // prepare goes on either way.
            player.setPauseAtEndOfMediaItems(true)
        } catch (_: Throwable) {
            try {
                player.pauseAtEndOfMediaItems = true
            } catch (_: Throwable) {
            }
        }

        showCover()

        if (!hardcodedSegmentsMs.isNullOrEmpty()) {
            setSegments(hardcodedSegmentsMs)
        } else {
            internalScope.launch {
                runCatching {
                    val starts = ChapterExtractor.fetchChapterStartTimesMs(videoUrl, emptyMap())
                    // setSegments touches the player and the cover view, so it runs on the main
                    // dispatcher. Because runCatching also wraps this block, an exception inside
                    // setSegments ends in the same onFailure path.
                    withContext(Dispatchers.Main) {
                        setSegments(starts)
                    }
                }.onFailure { e ->
                    log("Chapter fetch failed: ${e.message}")
                    listener?.onError(e)
                    withContext(Dispatchers.Main) { setSegments(listOf(0L)) }
                }
            }
        }
    }

    /**
     * Flips the intent, applies it to the player, recomputes cover visibility for the new state,
     * then notifies the listener.
     */
    fun togglePlay() {
        log("togglePlay(): $isPlaying -> ${!isPlaying}, currentPage=$currentPage, position=${player.currentPosition}ms")
        isPlaying = !isPlaying
        player.playWhenReady = isPlaying
        updateCoverBoundaryOnly()
        listener?.onPlayStateChanged(isPlaying)
    }

    /**
     * On page 1 with the cover showing, the first call only reveals the video without seeking;
     * later calls advance one page. On the last page nothing is sought. The cover is hidden in
     * every case.
     */
    fun nextPage() {
        log("nextPage() START: currentPage=$currentPage, position=${player.currentPosition}ms, coverVisible=${coverOverlay.isVisible}")
        logAllSegments("nextPage")

        if (currentPage == 1 && coverOverlay.isVisible) {
            log("nextPage(): First page with cover visible -> hiding cover")
            hideCover()
        } else if (currentPage < totalPages) {
            log("nextPage(): Moving from page $currentPage to ${currentPage + 1}")
            seekToPage(currentPage + 1, keepPlaying = isPlaying)
        } else {
            log("nextPage(): Already at last page ($currentPage/$totalPages)")
        }
        hideCover()
        log("nextPage() END: currentPage=$currentPage, coverVisible=${coverOverlay.isVisible}")
    }

    /**
     * On page 1 this pauses if playing and shows the cover instead of seeking; on later pages it
     * steps back one page and keeps the current play intent.
     */
    fun prevPage() {
        log("prevPage() START: currentPage=$currentPage, position=${player.currentPosition}ms, coverVisible=${coverOverlay.isVisible}")
        logAllSegments("prevPage")

        when {
            currentPage == 1 -> {
                log("prevPage(): At page 1 -> stopping playback and showing cover")
                if (isPlaying) {
                    togglePlay()
                }
                showCover()
            }

            currentPage > 1 -> {
                log("prevPage(): Moving from page $currentPage to ${currentPage - 1}")
                seekToPage(currentPage - 1, keepPlaying = isPlaying)
            }

            else -> {
                log("prevPage(): Already at first page")
            }
        }
        log("prevPage() END: currentPage=$currentPage, coverVisible=${coverOverlay.isVisible}")
    }

    /**
     * Out-of-range pages are ignored. A null keepPlaying leaves the play intent unchanged. With
     * clipping, page 3 seeks to playlist item 2 at 0 ms within that clip; without clipping, it
     * seeks to the absolute start of that page.
     */
    fun seekToPage(page: Int, keepPlaying: Boolean? = null) {
        log("seekToPage() START: targetPage=$page, currentPage=$currentPage, keepPlaying=$keepPlaying")
        logAllSegments("seekToPage")

        if (page !in 1..totalPages) {
            log("seekToPage(): Invalid page $page (totalPages=$totalPages)")
            return
        }

        if (keepPlaying != null) {
            isPlaying = keepPlaying
        }

        currentPage = page
        listener?.onPageChanged(currentPage, totalPages)

        if (useClipping && segmentStartsMs.isNotEmpty()) {
            val index = (page - 1)
            log("seekToPage(): Using clipping - seeking to playlist item $index")
            player.seekTo(index, /*positionMs*/ 0L)
            player.playWhenReady = isPlaying
            hideCover()
        } else {
            val startMs = getStartMsForPage(page) ?: return
            log("seekToPage(page=$page) → $startMs ms")
            player.seekTo(startMs)
            player.playWhenReady = isPlaying
            hideCover()
        }
        log("seekToPage() END: currentPage=$currentPage, position=${player.currentPosition}ms")
    }

    /**
     * Replaces all segments, recomputes the page from the absolute position, notifies the
     * listener, then rebuilds the clipped playlist. For example, input [30000, -5, 10000] becomes
     * [0, 10000, 30000], which gives 3 pages.
     */
    fun setSegments(startsMs: List<Long>) {
        log("setSegments() START: input=$startsMs")

        val normalized = ensureSortedUniqueWithZero(startsMs)
        segmentStartsMs.clear()
        segmentStartsMs.addAll(normalized)
        totalPages = segmentStartsMs.size
        currentPage = findPageForPosition(absolutePositionMs())

        listener?.onSegmentsReady(segmentStartsMs)
        listener?.onPageChanged(currentPage, totalPages)
        log("setSegments(): $segmentStartsMs (page=$currentPage/$totalPages)")
        logAllSegments("setSegments")

        rebuildClippedPlaylist(preservePage = true)
    }

    /**
     * Scans the format metadata of the current tracks for ID3 chapter frames and for mdta entries
     * whose key mentions chapter or segment and whose value parses as milliseconds. Only new
     * starts count. This runs on every STATE_READY; the rebuild it triggers prepares the player
     * again, but the same starts are then duplicates, so no further rebuild follows.
     */
    fun harvestStaticChaptersOnce(): Boolean {
        log("harvestStaticChaptersOnce() START")

        var added = false
        val tracks = player.currentTracks
        for (g in tracks.groups) {
            for (i in 0 until g.mediaTrackGroup.length) {
                val f = g.mediaTrackGroup.getFormat(i)
                val md = f.metadata ?: continue
                for (e in 0 until md.length()) {
                    when (val ent = md[e]) {
                        is ChapterFrame -> {
                            log("harvestStaticChaptersOnce(): Found ChapterFrame at ${ent.startTimeMs}ms")
                            added = addSegmentIfNew(ent.startTimeMs.toLong()) || added
                        }

                        is MdtaMetadataEntry -> {
                            val key = ent.key ?: ""
                            val valStr = mdtaValueToString(ent.value)
                            log("onMetadata: MdtaMetadataEntry key='$key', value='$valStr'")
                            if (key.contains("Chapter", true) || key.contains("segment", true)) {
                                val ms = valStr.toLongOrNull()
                                if (ms != null) {
                                    log("harvestStaticChaptersOnce(): Found MdtaMetadataEntry '$key' at ${ms}ms")
                                    added = addSegmentIfNew(ms) || added
                                }
                            }
                        }
                    }
                }
            }
        }

        if (added) {
            log("harvestStaticChaptersOnce(): Chapters added, rebuilding segments")
            rebuildSegmentsPreservingPage()
        }
        log("harvestStaticChaptersOnce() END: added=$added")
        return added
    }

    /**
     * Detaches the player from the view before releasing it; any exception from either step is
     * swallowed.
     */
    fun release() {
        log("release() called")
        runCatching {
            playerView.player = null
            player.release()
        }
    }

    /**
     * Builds one clip per segment, running from its start to the next start, with the last clip
     * left open to the end of the media. Segments [0, 10000, 30000] give clips 0–10000,
     * 10000–30000 and 30000–END. Long.MIN_VALUE only marks the open last clip.
     */
    private fun rebuildClippedPlaylist(preservePage: Boolean = true) {
        log("rebuildClippedPlaylist() START: preservePage=$preservePage")

        val base = baseItem ?: return
        if (!useClipping || segmentStartsMs.isEmpty()) {
            log("rebuildClippedPlaylist(): Skipping - useClipping=$useClipping, segments empty=${segmentStartsMs.isEmpty()}")
            return
        }

        val items = ArrayList<MediaItem>(segmentStartsMs.size)
        for (i in segmentStartsMs.indices) {
            val start = segmentStartsMs[i]
            val nextStart = if (i < segmentStartsMs.lastIndex) segmentStartsMs[i + 1] else Long.MIN_VALUE
            log("rebuildClippedPlaylist(): Creating clip $i: ${start}ms - ${if (nextStart == Long.MIN_VALUE) "END" else "${nextStart}ms"}")

            val clip = MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(start)
                .apply {
                    if (nextStart != Long.MIN_VALUE) setEndPositionMs(nextStart)
                }
                .build()

            items += base.buildUpon().setClippingConfiguration(clip).build()
        }

        // Playback restarts at the beginning of the clip for the current page, clamped to the
        // playlist. Item indices are pages minus one.
        val startIndex = if (preservePage) (currentPage - 1).coerceIn(0, items.lastIndex) else 0
        log("rebuildClippedPlaylist(): Setting ${items.size} media items, starting at index $startIndex")

        player.setMediaItems(items, startIndex, /*startPositionMs*/ 0L)
        player.prepare()
        player.playWhenReady = isPlaying
        log("rebuildClippedPlaylist() END")
    }

    private fun attachPlayerListeners() {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                val stateName = when (state) {
                    Player.STATE_READY -> "READY"
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_ENDED -> "ENDED"
                    Player.STATE_IDLE -> "IDLE"
                    else -> "UNKNOWN"
                }
                log("onPlaybackStateChanged: $stateName, position=${player.currentPosition}ms")

                when (state) {
                    Player.STATE_READY -> {
                        val d = player.duration
                        log("STATE_READY: duration=${d}ms")
                        // Duration is only reported when it is known and positive. Harvesting
                        // chapters here picks up container metadata once the tracks are available.
                        harvestStaticChaptersOnce()
                        updateCoverBoundaryOnly()
                        if (d > 0) listener?.onDurationReady(d)
                    }

                    // At the end of the last item, the play intent is reset and the listener gets
                    // the end, paused-state and current-page events, in that order.
                    Player.STATE_ENDED -> {
                        log("STATE_ENDED: currentPage=$currentPage/$totalPages")
                        listener?.onEnded()
                        isPlaying = false
                        player.playWhenReady = false
                        listener?.onPlayStateChanged(false)
                        listener?.onPageChanged(currentPage, totalPages)
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // The player pauses itself at each clip end; keep the play state in step with it.
                if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM && isPlaying) {
                    isPlaying = false
                    listener?.onPlayStateChanged(false)
                }
            }

            // Each cue whose text mentions chapter or segment adds a start at the current absolute
            // position. All cues are collected first, so there is at most one rebuild per cue
            // group.
            override fun onCues(cueGroup: CueGroup) {
                log("onCues: ${cueGroup.cues.size} cues")
                var addedAny = false
                for (cue in cueGroup.cues) {
                    val textLike = cue.text?.toString().orEmpty()
                    if (textLike.contains("chapter", true) || textLike.contains("Segment", true)) {
                        val ms = absolutePositionMs()
                        log("onCues: Found cue '$textLike' at ${ms}ms")
                        addedAny = addSegmentIfNew(ms) || addedAny
                    }
                }
                if (addedAny) rebuildSegmentsPreservingPage()
            }
        })
    }

    /**
     * Clamps negatives to 0, removes duplicates and sorts, then inserts 0 if it is missing, so
     * page 1 always starts at the beginning. An empty input gives [0].
     */
    private fun ensureSortedUniqueWithZero(src: List<Long>): List<Long> {
        val s = src.map { max(0L, it) }.distinct().sorted().toMutableList()
        if (s.isEmpty() || s.first() != 0L) s.add(0, 0L)
        log("ensureSortedUniqueWithZero: input=$src, output=$s")
        return s
    }

    /**
     * Clamps to 0 and appends without sorting; the caller must run rebuildSegmentsPreservingPage
     * afterwards to restore order and page state.
     */
    private fun addSegmentIfNew(ms: Long): Boolean {
        val v = max(0L, ms)
        return if (!segmentStartsMs.contains(v)) {
            segmentStartsMs.add(v)
            log("addSegmentIfNew: Added segment at ${v}ms")
            true
        } else {
            log("addSegmentIfNew: Segment at ${v}ms already exists")
            false
        }
    }

    /**
     * Re-normalizes segments that were appended in place, then recomputes page state, notifies the
     * listener and rebuilds the playlist the same way setSegments does.
     */
    private fun rebuildSegmentsPreservingPage() {
        log("rebuildSegmentsPreservingPage() START")

        if (segmentStartsMs.isEmpty()) {
            log("rebuildSegmentsPreservingPage(): No segments to rebuild")
            return
        }

        val norm = ensureSortedUniqueWithZero(segmentStartsMs)
        segmentStartsMs.clear()
        segmentStartsMs.addAll(norm)
        totalPages = segmentStartsMs.size
        val oldPage = currentPage
        currentPage = findPageForPosition(absolutePositionMs())
        log("rebuildSegmentsPreservingPage(): Page changed from $oldPage to $currentPage")
        listener?.onSegmentsReady(segmentStartsMs)
        listener?.onPageChanged(currentPage, totalPages)
        log("rebuildSegmentsPreservingPage(): segments=$segmentStartsMs, currentPage=$currentPage/$totalPages")
        logAllSegments("rebuildSegmentsPreservingPage")

        rebuildClippedPlaylist(preservePage = true)
    }

    /**
     * Position within the whole video; the current item's clip start is added to the
     * clip-relative player position (0 for the unclipped item).
     */
    private fun absolutePositionMs(): Long {
        // For example, on the clip starting at 20000 ms with the player at 1500 ms, this returns
        // 21500 ms.
        val clipStart = player.currentMediaItem?.clippingConfiguration?.startPositionMs ?: 0L
        return clipStart + player.currentPosition
    }

    /**
     * Returns the last page whose start is at or before the position. With [0, 10000, 25000] and
     * 12000 ms the loop stops at index 2, giving page 2. A negative position stays on page 1.
     */
    private fun findPageForPosition(posMs: Long): Int {
        log("findPageForPosition(): position=${posMs}ms")

        if (segmentStartsMs.isEmpty()) {
            log("findPageForPosition(): No segments, returning page 1")
            return 1
        }

        var page = 1
        var i = 0
        while (i < segmentStartsMs.size && posMs >= segmentStartsMs[i]) {
            page = i + 1
            log("findPageForPosition(): position ${posMs}ms >= segment[$i]=${segmentStartsMs[i]}ms, page=$page")
            i++
        }
        val finalPage = page.coerceIn(1, segmentStartsMs.size)
        log("findPageForPosition(): Final page=$finalPage for position ${posMs}ms")
        return finalPage
    }

    /**
     * The page is clamped to the valid range, so out-of-range pages map to the first or last
     * start. With no segments, this returns 0.
     */
    private fun getStartMsForPage(page: Int): Long? {
        if (segmentStartsMs.isEmpty()) {
            log("getStartMsForPage(): No segments, returning 0")
            return 0L
        }
        val index = (page - 1).coerceIn(0, segmentStartsMs.lastIndex)
        val startMs = segmentStartsMs[index]
        log("getStartMsForPage(): page=$page -> index=$index -> ${startMs}ms")
        return startMs
    }

    /**
     * Byte-array values are decoded as UTF-8 text; null becomes an empty string, which never
     * parses as a number.
     */
    private fun mdtaValueToString(value: Any?): String = when (value) {
        is ByteArray -> value.toString(Charsets.UTF_8)
        is String -> value
        is Number -> value.toString()
        else -> value?.toString().orEmpty()
    }

    /**
     * This uses the clip-relative position by default. Since the first segment is 0 after
     * normalization, it is true only at or before 0 ms and on page 1.
     */
    private fun isBeforeFirstSegment(posMs: Long = player.currentPosition): Boolean {
        val firstSegment = segmentStartsMs.firstOrNull() ?: 0L
        val result = posMs <= firstSegment
        log("isBeforeFirstSegment(): position=${posMs}ms, firstSegment=${firstSegment}ms, result=$result")
        return result && currentPage == 1
    }

    /**
     * Playing always hides the cover; when paused, the cover shows only at the very start of page
     * 1.
     */
    private fun updateCoverBoundaryOnly() {
        val pos = player.currentPosition
        log("updateCoverBoundaryOnly() START: isPlaying=$isPlaying, position=${pos}ms")
        logAllSegments("updateCoverBoundaryOnly")

        if (isPlaying) {
            log("updateCoverBoundaryOnly(): Playing -> hide cover")
            hideCover()
            return
        }
        if (isBeforeFirstSegment(pos)) {
            log("updateCoverBoundaryOnly(): Before first segment -> show cover")
            showCover()
        } else {
            log("updateCoverBoundaryOnly(): After first segment -> hide cover")
            hideCover()
        }
        log("updateCoverBoundaryOnly() END: coverVisible=${coverOverlay.isVisible}")
    }

    /**
     * Showing is idempotent and restores full opacity, so repeated calls from paging and state
     * changes are harmless.
     */
    private fun showCover() {
        log("showCover() START: currentPage=$currentPage, position=${player.currentPosition}ms, wasVisible=${coverOverlay.isVisible}")
        if (!coverOverlay.isVisible) {
            coverOverlay.visibility = View.VISIBLE
            coverOverlay.alpha = 1f
            log("showCover(): Cover now VISIBLE")
        } else {
            log("showCover(): Cover already visible")
        }
    }

    /**
     * Hiding uses GONE, so the overlay takes no layout space, and alpha is reset so a later show
     * starts fully opaque.
     */
    private fun hideCover() {
        log("hideCover() START: currentPage=$currentPage, position=${player.currentPosition}ms, wasVisible=${coverOverlay.isVisible}")
        if (coverOverlay.isVisible) {
            coverOverlay.visibility = View.GONE
            coverOverlay.alpha = 1f
            log("hideCover(): Cover now GONE")
        } else {
            log("hideCover(): Cover already hidden")
        }
    }

    private fun log(msg: String) = LoggingHelper.d(logTag, msg)

    /**
     * Segments are printed with 1-based indices, matching the page numbers.
     */
    private fun logAllSegments(context: String) {
        if (segmentStartsMs.isEmpty()) {
            log("[$context] SEGMENTS: No segments defined")
        } else {
            log("[$context] SEGMENTS: Total=${segmentStartsMs.size}")
            segmentStartsMs.forEachIndexed { i, segmentMs ->
                log("[$context] SEGMENT[${i + 1}]: ${segmentMs}ms")
            }
        }
    }

}
