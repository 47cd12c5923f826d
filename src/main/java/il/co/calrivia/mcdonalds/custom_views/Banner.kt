/*
 * Shows a promotional card sized to 90% of the display and centred in this layout. setData fills
 * it from a BannerData. show makes it visible and can start an auto-close timer. Every way of
 * closing goes through bannerListener, so the host decides how to remove the view: the close icon,
 * the button and the timer all report there. Both click handlers cancel the pending timer before
 * notifying, so a user click is not followed by a second onClose from the timer.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.BannerData
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Callbacks for the host. onClose is used both by the close icon and by the timer that show
     * starts.
     */
    interface BannerListener {
        fun onBtnClick()
        fun onClose()
    }

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread, where touching the
     * listener and views is allowed.
     */
    private val durationHandler = Handler(Looper.getMainLooper())

    /**
     * Reads bannerListener when it runs, not when show is called. A listener attached after show
     * still gets the timeout, and a null listener makes the timeout do nothing.
     */
    private val durationRunnable = Runnable {
        bannerListener?.onClose()
    }

    private var rlBanner: CardView? = null
    private var ivBannerClose: ImageView? = null
    private var ivBannerBackground: ImageView? = null
    private var ivBannerIcon: ImageView? = null
    private var tvBannerTitle: InManageTextView? = null
    private var tvBannerSubtitle: InManageTextView? = null
    private var ivBannerLogo: ImageView? = null
    private var llBannerBtn: LinearLayout? = null
    private var tvBannerBtn: InManageTextView? = null

    var bannerListener: BannerListener? = null

    /**
     * initViews must run first, because setDimensions resizes rlBanner and rlBanner stays null
     * until findViewById has run.
     */
    init {
        initViews()
        setDimensions()
    }

    /**
     * Takes the full display size, not the parent's size, and keeps 90% of each side. For example,
     * a 1080x2340 display gives a 972x2106 card.
     */
    private fun setDimensions() {
        context?.let {
            val wm = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val dialogWidth = (width * 0.9).toInt()
            val dialogHeight = (height * 0.9).toInt()
            rlBanner?.let { rlBanner ->
                val params = LayoutParams(dialogWidth, dialogHeight)
                params.addRule(CENTER_IN_PARENT)
                params.setMargins(0, 0, 0, 0)
                rlBanner.layoutParams = params
            }
        }
    }

    private fun initViews() {
        inflate(context, R.layout.view_banner, this)
        rlBanner = findViewById(R.id.rlBanner)
        ivBannerBackground = findViewById(R.id.ivBannerBackground)
        ivBannerClose = findViewById(R.id.ivBannerClose)
        ivBannerIcon = findViewById(R.id.ivBannerIcon)
        tvBannerTitle = findViewById(R.id.tvBannerTitle)
        tvBannerSubtitle = findViewById(R.id.tvBannerSubtitle)
        ivBannerLogo = findViewById(R.id.ivBannerLogo)
        llBannerBtn = findViewById(R.id.llBannerBtn)
        tvBannerBtn = findViewById(R.id.tvBannerBtn)
        ivBannerClose?.setOnClickListener {
            // Removing the timer before calling onClose keeps the timeout from firing onClose a
            // second time later.
            durationHandler.removeCallbacks(durationRunnable)
            bannerListener?.onClose()
        }
        llBannerBtn?.setOnClickListener {
            // The button also cancels the timer, so choosing the button does not lead to a later
            // automatic onClose.
            durationHandler.removeCallbacks(durationRunnable)
            bannerListener?.onBtnClick()
        }
    }

    /**
     * Every colour string goes through Color.parseColor, which throws IllegalArgumentException for
     * text it cannot parse; empty colour fields are skipped and keep the layout's colour.
     */
    fun setData(bannerData: BannerData) {
                tvBannerTitle?.let {
                    it.text = bannerData.title
                    if (bannerData.titleColor.isNotEmpty()) it.setTextColor(Color.parseColor(bannerData.titleColor))
                }
                tvBannerSubtitle?.let {
                    // Content is parsed as HTML, and line breaks are inserted after list items,
                    // headings, lists, blockquotes, divs and paragraphs. This overload of
                    // Html.fromHtml with flags needs API 24 or newer.
                    it.text = Html.fromHtml(bannerData.content, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
                    if (bannerData.contentColor.isNotEmpty()) it.setTextColor(Color.parseColor(bannerData.contentColor))
                }
                tvBannerBtn?.let {
                    it.text = bannerData.buttonContent
                    if (bannerData.buttonContentColor.isNotEmpty()) it.setTextColor(Color.parseColor(bannerData.buttonContentColor))
                    if (bannerData.buttonBackgroundColor.isNotEmpty()) it.setBackgroundColor(Color.parseColor(bannerData.buttonBackgroundColor))
                    // The button text view is hidden when buttonContent is empty, so a banner
                    // without button text shows no button label.
                    it.visibility = if (bannerData.buttonContent.isNotEmpty()) View.VISIBLE else View.GONE
                }
                // With an empty contentImage the logo view keeps whatever the layout gives it.
                if (bannerData.contentImage.isNotEmpty()) {
                    ImageUtils.loadImage(bannerData.contentImage, ivBannerLogo)
                }
                // The image path needs both a non-empty URL and backgroundType "image". In every
                // other case the colour branch is tried. If both are empty, the card keeps its
                // layout colour.
                if (bannerData.backgroundImage.isNotEmpty() && bannerData.backgroundType == "image") {
                    ImageUtils.loadImage(bannerData.backgroundImage, ivBannerBackground)
                } else if (bannerData.backgroundColor.isNotEmpty()) {
                    rlBanner?.setCardBackgroundColor(Color.parseColor(bannerData.backgroundColor))
                }

    }

    /**
     * duration is in milliseconds and defaults to 5000. A value of 0 posts no timer, so the banner
     * stays until the close icon or the button is used.
     */
    fun show(duration: Long = 5000) {
        visibility = View.VISIBLE
        if (duration != 0L) {
            durationHandler.postDelayed(durationRunnable, duration)
        }
    }
}
