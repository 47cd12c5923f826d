/*
 * Runs a meal-card payment: it asks the server for a payment page, shows that page in a WebView
 * and reads the outcome from the page's later navigations. initListeners builds the request from
 * mealCard and the payment manager's state and queues it. On success, initWebView sets up the
 * view, records the page's host, copies the request manager's cookies into CookieManager and loads
 * the URL. The WebViewClient then decodes each navigation and hands success, failure or error URLs
 * to the payment manager. Navigations on the recorded host get their cookies copied again.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.mcdonalds.managers.PaymentMethodType
import il.co.calrivia.mcdonalds.server_request_data.DoPaymentRequestData
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageWebView
import java.net.URLDecoder

class MealCardWebViewFragment : McBaseFragment() {
    private var wvCibus: InManageWebView? = null
    private var url: String? = null
    /**
     * Set from the success redirect just before it is reported to analytics.
     */
    private var doPaymentResponseRedirect: DoPaymentResponse? = null
    /**
     * Stays null until initWebView runs, so isPaymentHost returns false for every URL before then.
     */
    private var paymentHost: String? = null

    /**
     * Must be set before initListeners runs; without both an id and a paymentType no request data
     * is built and nothing is sent.
     */
    var mealCard: MealCard? = null

    override fun getContentResource(): Int {
        return R.layout.fragmrnt_mealcard_webview
    }

    override fun initViews(view: View?) {
        // With a null view wvCibus stays null and every later wvCibus?. call does nothing.
        if (view == null)
            return

        wvCibus = view
            .findViewById(R.id.wvCibus)
    }

    override fun initTexts(translations: Translations?) {
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initListeners() {
        // The payment request is sent only while the url field is null or empty.
        if (url.isNullOrEmpty()) {
            var requestData: DoPaymentRequestData? = null
            if (mealCard?.id != null && mealCard?.paymentType != null) {
                // A missing continuation value counts as false.
                val isContinuePayment: Boolean = app().mcPaymentManager.isContinuePayment?.value ?: false
                // The last three arguments are passed by position after the named ones, as empty
                // strings.
                requestData = DoPaymentRequestData(
                    paymentId = PaymentMethodType.MEAL_CARDS.id,
                    selectedCreditCardId = "",
                    isUseMcCoins = app().mcPaymentManager.shouldUseMccoins.value!!,
                    subPaymentId = mealCard?.id.toString(),
                    isContinuationPayment = isContinuePayment,
                    "",
                    "",
                    ""
                    )
            }
            requestData?.let {
                DoPaymentServerRequest(
                    doPaymentRequestData = it,
                    onServerRequestDoneListener = object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: DoPaymentServerRequest,
                            baseResponse: DoPaymentResponse
                        ) {
                            // A success response without a url leaves the WebView empty.
                            baseResponse.url?.let { initWebView(it) }
                        }

                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: DoPaymentServerRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                            // Any request failure closes this fragment.
                            app().currentActivity?.popFragment()
                        }
                    }
                ).let {
                    app().requestManager.addToRequestQueue(it)
                }
            }
        }
    }

    private fun initWebView(
        url: String
    ) {
        // The client is installed before loadUrl so that every redirect from the first page passes
        // through shouldOverrideUrlLoading.
        wvCibus?.webViewClient = client

        wvCibus?.settings?.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            builtInZoomControls = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
        }
        wvCibus?.settings?.loadWithOverviewMode = true
        wvCibus?.settings?.useWideViewPort = true
        wvCibus?.requestFocus()
        wvCibus?.settings?.mixedContentMode = 0

        // Third-party cookies are accepted for this WebView, so cookies from other hosts it visits
        // are kept too.
        CookieManager.getInstance().apply {
            this.setAcceptCookie(true)
            this.setAcceptThirdPartyCookies(wvCibus, true)

        }

        paymentHost = Uri.parse(url).host

        // Cookies are copied only when requestManager.cookies is non-empty, so cocCookieList on
        // its own is never copied at first load.
        if (app().requestManager.cookies.isNotEmpty()) {
            insertCookies(url)
        }
        wvCibus?.loadUrl(url)
    }

    private fun isPaymentHost(uri: Uri?): Boolean {
        // Returns false when the URI or its host is null.
        val host: String = uri?.host ?: return false
        return host.equals(paymentHost, ignoreCase = true)
    }

    private fun insertCookies(
        url: String
    ) {
        val cookieManager: CookieManager = CookieManager.getInstance()

        cookieManager.apply {
            this.setAcceptCookie(true)
            this.setAcceptThirdPartyCookies(wvCibus, true)

            if (app().requestManager.cookies.isNotEmpty()) {
                // The request manager's cookies string becomes the value of the PHPSESSID cookie
                // for this URL.
                this.setCookie(
                    url,
                    "PHPSESSID=" + app().requestManager.cookies
                )
            }

            for (cookie in
                app().requestManager.cocCookieList) {
                // Each cookie has its own try, so one failing cookie is logged and the rest are
                // still set.
                try {
                    this.setCookie(
                        url,
                        "${cookie.name}=${cookie.value}"
                    )
                } catch (e: Exception) {
                    FileUtils.saveException(
                        app(),
                        e,
                        LoggingHelper.getMethodName()
                    )
                }
            }
        }
        // Writes the cookies to persistent storage.
        cookieManager.flush()
    }

    private val client: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?
        ) {
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        // The payment result is read from the redirect URL
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request gives the string "null", which matches no marker, so the WebView goes
            // on loading.
            val url: String = request?.url.toString()
            return try {
                // Decoding lets percent-encoded markers match. A malformed escape throws, and the
                // catch below logs it and returns false.
                val decodedUrl: String = URLDecoder.decode(url, "UTF-8")
                // Markers are checked in order, so a URL with both "/success/" and "ErrorCode="
                // counts as a success.
                if (decodedUrl.contains("/success/")) {
                    val response = DoPaymentResponse(decodedUrl)
                    doPaymentResponseRedirect = response
                    app().mcPaymentManager.reportToAnalytics(doPaymentResponseRedirect!!)

                    app().mcPaymentManager.handleSuccessfulPayment(
                        paymentMethodId = mealCard?.id,
                        doPaymentResponse = response
                    )

                    // Returning true below stops the WebView from loading the redirect while the
                    // fragment is popped.
                    wvCibus?.visibility = View.GONE

                    app().currentActivity?.popFragment()

                    true
                } else if (decodedUrl.contains("/failure/"))
                {
                    // Passes the fragment's url field, not the redirect URL.
                    app().mcPaymentManager.handlePaymentFailure(this@MealCardWebViewFragment.url)
                    true
                }
                else if (decodedUrl.contains("ErrorCode=")) {
                    app().mcPaymentManager.handlePaymentFailure(null)
                    true
                }
                else {
                    // Other navigations load normally; cookies are copied for the decoded URL
                    // first only when its host matches paymentHost.
                    if (isPaymentHost(request?.url)) {
                        insertCookies(decodedUrl)
                    }
                    false
                }
            } catch (e: Exception) {
                FileUtils.saveException(app(), e, LoggingHelper.getMethodName())
                false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // WebView pause and resume follow the fragment's lifecycle.
        wvCibus?.onPause()
    }

    override fun onResume() {
        super.onResume()
        wvCibus?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView when the fragment is destroyed.
        wvCibus?.destroy()
    }
}
