/*
 * Shows one book's details from a GetBookResponse next to a video player that is split into pages
 * of segments. The lateinit views are assigned only in initViews, which also applies the
 * right-to-left or left-to-right drawables and offsets and shows the progress dialog, so initTexts
 * and initListeners depend on it having run with a non-null view. initTexts fills the texts from
 * response and calls setupVideoUi, which builds a VideoUtils whose listener callbacks update
 * currentPage and totalPages and redraw the paging controls. The favorite and word bank clicks are
 * passed to the host through BookFragmentListener, and the paging and play buttons call into
 * VideoUtils.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.enums.FavoriteMode
import il.co.calrivia.mcdonalds.server_responses.GetBookResponse
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.mcdonalds.utils.VideoUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class BookFragment : McBaseFragment() {
    /**
     * Host callbacks, fired only when response carries a non-null bookId.
     */
    interface BookFragmentListener {
        fun onFavoriteClicked(bookId: String, mode: FavoriteMode)
        fun onWordBankClicked(bookId: String)
    }

    /**
     * Read on every render; while it is null, the texts are set to null and the favorite shows as
     * unselected.
     */
    var response: GetBookResponse? = null
    var listener: BookFragmentListener? = null

    // Views
    private lateinit var tvBookName: InManageTextView
    private lateinit var ivTitle: ImageView
    private lateinit var tvAuthor: InManageTextView
    private lateinit var tvReadingTime: InManageTextView
    private lateinit var btnFavorite: InManageTextView
    private lateinit var btnPrev: ImageView
    private lateinit var btnNext: ImageView
    private lateinit var tvPaging: InManageTextView
    private lateinit var btnPlay: InManageTextView
    private lateinit var btnWordBank: InManageTextView

    private lateinit var playerView: PlayerView
    private lateinit var coverOverlay: ImageView

    private lateinit var gradientView: View
    private lateinit var flVideoWithCover: FrameLayout

    /**
     * Null until setupVideoUi creates it and again after onDestroyView, so the null-safe calls in
     * the click handlers do nothing in those periods.
     */
    private var videoUtils: VideoUtils? = null

    /**
     * One-based page state, changed only by the VideoUtils callbacks and read by renderPaging.
     */
    private var currentPage = 1
    private var totalPages = 1

    private val TAG = "BookFragment"
    private fun log(msg: String) {
        LoggingHelper.d(TAG, msg)
    }
    /**
     * Built once, on first access in initViews, and the same instance is set as the foreground of
     * both coverOverlay and playerView.
     */
    private val coverGradient: ShapeDrawable by lazy {
        ImageUtils.createGradientForCoverBook(
            isRTL = app().languageManager.isRTL
        )
    }

    override fun getContentResource(): Int = R.layout.fragment_book

    override fun initViews(view: View?) {
        // Returning here leaves every lateinit view unassigned, so any later access to one would
        // throw.
        if (view == null) return

        tvBookName = view.findViewById(R.id.tvBookName)
        ivTitle = view.findViewById(R.id.ivTitle)
        ImageUtils.setImageWithDirection(ivTitle, R.drawable.ic_library_title, app().languageManager.isRTL,true)

        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvReadingTime = view.findViewById(R.id.tvReadingTime)
        btnFavorite = view.findViewById(R.id.btnFavorite)
        btnPrev = view.findViewById(R.id.btnPrev)
        btnNext = view.findViewById(R.id.btnNext)
        tvPaging = view.findViewById(R.id.tvPaging)
        btnPlay = view.findViewById(R.id.btnPlay)
        btnWordBank = view.findViewById(R.id.btnWordBank)

        playerView = view.findViewById(R.id.playerView)
        coverOverlay = view.findViewById(R.id.coverOverlay)

        gradientView = view.findViewById(R.id.gradientView)
        flVideoWithCover = view.findViewById(R.id.flVideoWithCover)

        coverOverlay.foreground = coverGradient
        playerView.foreground = coverGradient
        app().requestManager.showProgressDialog()
        // Converts 300dp to pixels, so a density of 2.0 gives 600px, which is positive in
        // right-to-left and negated to -600px in left-to-right.
        val translationXValue = 300f * app().resources.displayMetrics.density
        val translationX = if (app().languageManager.isRTL) translationXValue else -translationXValue

        gradientView.translationX = translationX

        val resource = if (app().languageManager.isRTL)
            R.drawable.bg_cover_round_left
        else
            R.drawable.bg_cover_round_left_ltr

        flVideoWithCover.background = app().getDrawable(resource)

        ImageUtils.setImageWithDirection(btnNext, R.drawable.ic_page_next, app().languageManager.isRTL,true)
        ImageUtils.setImageWithDirection(btnPrev, R.drawable.ic_page_prev,app().languageManager.isRTL,true)

    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initTexts(translations: Translations?) {
        tvBookName.text = response?.bookName
        tvAuthor.text = response?.author
        tvReadingTime.text = response?.readingTime
        btnPlay.text = response?.turnOnReading
        btnPlay.isSelected = true
        btnWordBank.text = response?.wordBankButton
        // toString on a null favoriteTranslation yields the text "null", which is then passed to
        // getColorfulText.
        btnFavorite.text = TextUtils().getColorfulText(response?.favoriteTranslation.toString(), false)

        renderFavorite()
        setupVideoUi()
    }

    override fun initListeners() {
        btnFavorite.setOnClickListener {
            // The new state is the inverse of the current selection, and the UI is updated right
            // away whether or not a listener or bookId is present.
            val newState = !btnFavorite.isSelected
            val mode = if (newState) FavoriteMode.ADD_FAVORITE else FavoriteMode.REMOVE_FAVORITE
            response?.bookId?.let { bookId -> listener?.onFavoriteClicked(bookId, mode) }
            updateFavoriteUi(newState)
        }

        btnWordBank.setOnClickListener {
            response?.bookId?.let { bookId -> listener?.onWordBankClicked(bookId) }
        }

        btnPlay.setOnClickListener { videoUtils?.togglePlay() }

        btnNext.setOnClickListener {
            videoUtils?.nextPage()
            renderPaging()
            // The gradient is shown exactly when the cover overlay is hidden, and is checked again
            // after the page step.
            gradientView.isVisible = coverOverlay.isVisible.not()

        }

        btnPrev.setOnClickListener {
            videoUtils?.prevPage()
            renderPaging()
            gradientView.isVisible = coverOverlay.isVisible.not()
        }
    }

    private fun renderFavorite() {
        // Comparing with true maps a null response or a null flag to not favorite.
        val isFav = response?.isFavorite == true
        updateFavoriteUi(isFav)
    }

    private fun updateFavoriteUi(selected: Boolean) {
        btnFavorite.isSelected = selected
        btnFavorite.setTypefaceByLanguage(if (selected) TypeFaceType.BOLD else TypeFaceType.REGULAR)
        btnFavorite.alpha = if (selected) 1f else 0.4f
    }

    private fun renderPaging() {
        val text = formatPagingInfo(response?.pagingInfo.toString(), currentPage.toString(),totalPages.toString())
        tvPaging.text = text
        // From page 2 onward Prev is enabled; on page 1 it is enabled only while the cover is
        // hidden, for example page 1 with the cover visible gives disabled and page 1 with the
        // cover hidden gives enabled, while page 0 is always disabled.
        btnPrev.isEnabled = if (currentPage > 1) true else !(coverOverlay.isVisible || currentPage != 1)

        log("renderPaging(): $currentPage/$totalPages btnPrev.isEnabled: " + btnPrev.isEnabled)
        // Next is disabled on the last page, so with totalPages equal to 1 it is never enabled.
        btnNext.isEnabled = currentPage < totalPages

        btnPrev.alpha = if (btnPrev.isEnabled) 1f else 0.4f
        btnNext.alpha = if (btnNext.isEnabled) 1f else 0.4f
        log("renderPaging(): $currentPage/$totalPages")
    }

    /**
     * Fills bracketed placeholders in order, so "Page [cur] of [all]" with "2" and "5" becomes
     * "Page 2 of 5"; extra replacements are ignored, and placeholders left without a replacement
     * keep their bracket text.
     */
    private fun formatPagingInfo(pagingInfo: String, vararg replacements: String): String {
        // Regex to find placeholders within square brackets
        val regex = Regex("\\[.*?\\]")
        // Matches are collected from the original text once, so replacement values that contain
        // brackets are not matched again.
        val matches = regex.findAll(pagingInfo).toList()

        var result = pagingInfo
        var matchIndex = 0

        for (replacement in replacements) {
            if (matchIndex < matches.size) {
                // replaceFirst with a String pattern is a literal search, and because earlier
                // placeholders are already replaced, two identical placeholders are still filled
                // one after the other.
                result = result.replaceFirst(matches[matchIndex].value, replacement)
            } else {
                break
            }
            matchIndex++
        }

        return result
    }
    private fun setupVideoUi() {
        // Both URLs get the media base prefix, so a missing path leaves just that base string.
        val videoUrl = ImageUtils.BASE_MEDIA_URL + (response?.bookVideo.orEmpty())
        val coverUrl = ImageUtils.BASE_MEDIA_URL + (response?.bookCover.orEmpty())
        log("setupVideoUi(): video=$videoUrl, cover=$coverUrl")
        if (videoUrl.isBlank()){
            // Hide video UI if there is no video
            btnPlay.isEnabled = false
            btnPlay.text = response?.turnOffReading
            playerView.isVisible = false
            log("setupVideoUi(): video is blank → hiding player")
            return
        }
        playerView.isVisible = true
        btnPlay.isEnabled = true
        btnPlay.text = response?.turnOnReading
        btnPlay.isSelected = true
        // The VideoUtils is bound to the view lifecycle scope, so its coroutines end with the view
        // rather than with the fragment.
        videoUtils = VideoUtils(
            context = requireContext(),
            playerView = playerView,
            externalOverlay =coverOverlay,
            scope = viewLifecycleOwner.lifecycleScope
        ).apply {

            listener = object : VideoUtils.Listener {
                override fun onDurationReady(durationMillis: Long) {
                    super.onDurationReady(durationMillis) }
                override fun onPlayStateChanged(isPlaying: Boolean)
                {
                    btnPlay.text = when {
                        isPlaying  -> response?.turnOffReading
                        else       -> response?.turnOnReading
                    }
                    // Selected means not playing, which matches the initial isSelected = true set
                    // before playback starts.
                    btnPlay.isSelected = !isPlaying
                    gradientView.isVisible = coverOverlay.isVisible.not()
                    renderPaging()
                }

                override fun onSegmentsReady(segmentStartsMs: List<Long>) {
                    gradientView.isVisible = coverOverlay.isVisible.not()
                    app().requestManager.hideProgressBar()
                    // The page count equals the number of segment start times, and playback is
                    // reset to page 1 before the controls are redrawn.
                    totalPages = segmentStartsMs.size
                    currentPage = 1
                    renderPaging()
                }

                override fun onPageChanged(pageIndex1Based: Int, totalPages_: Int) {
                    gradientView.isVisible = coverOverlay.isVisible.not()

                    currentPage = pageIndex1Based

                    totalPages = totalPages_
                    renderPaging()
                }

                override fun onEnded() {
                    gradientView.isVisible = coverOverlay.isVisible.not()
                }

                override fun onError(t: Throwable) {
                    app().requestManager.hideProgressBar()
                    Log.e(TAG, "Video error: ${t.message}", t)
                }
            }
        }

        if (coverUrl.isNotBlank()) {
            // The cover is passed to VideoUtils when the image loader delivers it, which may
            // happen after prepare has been called.
            ImageUtils.getDrawableFromUrl(requireContext(), coverUrl, object : ImageUtils.OnDrawableReadyListener {
                override fun onDrawableReady(drawable: Drawable): Boolean {
                    videoUtils?.setCoverDrawable(drawable)
                    return true
                }
            })
        }

        // Prepares playback only for a URL containing "mp4" and a non-empty bookVideo; otherwise
        // the play button is disabled and dimmed, and paging is drawn with its default values of 1
        // of 1.
        if (videoUrl.contains("mp4") && response?.bookVideo?.isEmpty() != true)
            videoUtils?.prepare(videoUrl)
        else{
            app().requestManager.hideProgressBar()
            btnPlay.isEnabled = false
            btnPlay.alpha = 0.5f
            renderPaging()
        }
    }

    override fun onStop() {
        super.onStop()
        // togglePlay is called only while playing, because in any other state it would start
        // playback.
        if (videoUtils?.isPlaying == true){
            videoUtils?.togglePlay()
            playerView.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        playerView.onResume()
    }

    override fun onPause() {
        playerView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Puts the cover back in front and detaches the player from the view before VideoUtils is
        // released and dropped, so no callback keeps the released view.
        coverOverlay.isVisible = true
        coverOverlay.alpha = 1f
        playerView.isInvisible = true
        playerView.player = null
        videoUtils?.release()
        videoUtils = null
        super.onDestroyView()
    }
}
