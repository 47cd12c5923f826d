/*
 * Shows a server-supplied banner image inside a host view and hides it on close, on timeout or on
 * request. initView reads the banner and its display time from the session data, loads the image
 * and shows the host view only when an image URL is present. initTimer must come after initView,
 * because it checks the same banner and uses the stored millisecond delay. Tapping the image
 * passes a non-empty deep link to onDeepLinkListener.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.server_request_data.AppBanner
import il.co.calrivia.utils.images_fetcher.ImageUtils

class AppBannerView : LinearLayout {

    private var ivBgBanner: ImageView? = null
    /**
     * The view that the close button, the timeout and dismissBanner hide; it stays null until
     * initView finds an image, so those actions do nothing before then.
     */
    private var appBannerView: AppBannerView? = null
    private var appBanner: AppBanner? = null
    private var displayTime: Int = 0
    private var handler: Handler? = null

    private val runnable = Runnable {
        appBannerView?.visibility = View.GONE
    }

    var onDeepLinkListener: OnDeepLinkListener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_app_banner, this)
        if (!isInEditMode) initViewReference()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_app_banner, this)
        if (!isInEditMode) initViewReference()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_app_banner, this)
        if (!isInEditMode) initViewReference()
    }

    private fun initViewReference() {
        ivBgBanner = findViewById(R.id.ivBgBanner)

        findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            appBannerView?.visibility = View.GONE
        }

        ivBgBanner?.setOnClickListener {
            appBanner?.let {
                it.deepLink?.let { url ->
                    if (url.isNotEmpty()) {
                        onDeepLinkListener?.onDeepLink(url)
                    }
                }
            }
        }
    }

    fun initView(baseApplication: BaseApplication, appBannerView: AppBannerView) {
        // get data
        baseApplication.sessionData?.let {
            it.generalDeclarationResponse?.let { response ->
                this.appBanner = response.appBanner
                // Seconds from the server become the millisecond delay used by initTimer; for
                // example, 5 seconds gives 5000.
                this.displayTime = response.bannerDisplaySeconds * 1000
            }
        }

        if (!appBanner?.image.isNullOrEmpty()) {
            // load image
            ImageUtils.loadImage(appBanner!!.image!!, ivBgBanner)
            this.appBannerView = appBannerView
            appBannerView.visibility = View.VISIBLE
        } else {
            appBannerView.visibility = View.GONE
        }
    }

    fun initTimer() {
        // set timeout for view
        if (!appBanner?.image.isNullOrEmpty()) {
            // Handler() binds to the calling thread's Looper, so initTimer must run on a thread
            // that has one, typically the main thread.
            handler = Handler()
            handler?.postDelayed(runnable, displayTime.toLong())
        }
    }

    fun dismissBanner(){
        // Runs only after initTimer has created a handler; before that, this call does not hide
        // the banner.
        handler?.let {
            handler?.removeCallbacks(runnable)
            appBannerView?.visibility = View.GONE
        }
    }

    interface OnDeepLinkListener {
        /**
         * Listener for deep links
         * @param deepLink url to any site, any app or just screen in our app
         */
        fun onDeepLink(deepLink: String?)
    }
}
