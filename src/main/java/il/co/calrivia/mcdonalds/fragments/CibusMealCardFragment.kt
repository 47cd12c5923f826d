/*
 * Runs a meal-card payment inside a WebView. When no url is preset, it sends a payment request
 * built from the selected meal card and the payment manager's flags, then loads the page URL the
 * server returns. Before that load, and again whenever navigation reaches a matching host, it
 * copies the session id and per-domain cookies into the WebView cookie store. The WebViewClient
 * checks each finished page URL for success, failure or error markers and passes the result to the
 * payment manager. initWebView must set paymentHost before isCibusUrl can recognise the payment
 * page's own host.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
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
import java.net.HttpCookie
import java.net.URLDecoder

class CibusMealCardFragment : McBaseFragment() {

    var wvCibus: InManageWebView? = null
    var doPaymentResponseCibus: DoPaymentResponse? = null
    var mealCard: MealCard? = null
    /**
     * A non-empty value here makes initListeners skip the payment request.
     */
    var url: String? = null
    /**
     * Host of the URL from the payment response; isCibusUrl accepts it and its subdomains.
     */
    private var paymentHost: String? = null

    override fun getContentResource() = R.layout.layout_cibus_meal_card

    override fun initViews(view: View?) {
        view ?: return

        wvCibus = view.findViewById(R.id.wvCibus)
    }

    override fun initTexts(translations: Translations?) {}

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initListeners() {
        if (url.isNullOrEmpty()) {
            // The request is built only when the meal card has both an id and a payment type;
            // otherwise nothing is sent and the WebView stays empty. Each flag counts as false
            // when its holder or value is null.
            val doPaymentRequestData = if (mealCard?.id != null && mealCard?.paymentType != null) DoPaymentRequestData(
                PaymentMethodType.MEAL_CARDS.id,
                "",
                app().mcPaymentManager.shouldUseMccoins?.value == true,
                mealCard?.id.toString(),
                app().mcPaymentManager.isContinuePayment?.value == true,
                "", "", ""
            ) else null

            doPaymentRequestData?.let {
                DoPaymentServerRequest(it, object : OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse> {
                    override fun onSuccess(requestName: String, baseServerRequest: DoPaymentServerRequest, baseResponse: DoPaymentResponse) {
                        // A success response without a url does nothing further.
                        val url = baseResponse.url ?: return
                        initWebView(url)
                    }

                    override fun onFailure(requestName: String, baseServerRequest: DoPaymentServerRequest, serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse) {
                        // Any request failure closes this screen.
                        app().currentActivity?.popFragment()
                    }
                }).let {
                    app().requestManager.addToRequestQueue(it)
                }
            }
        }
    }

    private fun initWebView(url: String) {
        // Stored before the client is attached, so the first redirects can already be matched
        // against this host.
        paymentHost = Uri.parse(url).host
        wvCibus?.webViewClient = client

        wvCibus?.settings?.let {
            it.javaScriptEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.builtInZoomControls = true
            it.domStorageEnabled = true
        }

        wvCibus?.settings?.loadWithOverviewMode = true
        wvCibus?.settings?.useWideViewPort = true
        wvCibus?.requestFocus()

        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(wvCibus, true)

        // This checks the session string, while insertCookies then checks the cookie store, so
        // both must be non-empty for any cookie to be copied.
        if (app().requestManager?.cookies?.isNotEmpty() == true) {
            insertCookies(url)
        }
        // Cookies are set before loading, so the first request already carries them.
        wvCibus?.loadUrl(url)
    }

    private fun insertCookies(url: String) {
        val cookieStore: List<HttpCookie>? = app().requestManager?.cookieManager?.cookieStore?.cookies

        if (cookieStore?.isNotEmpty() == true) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            val cibusDomains = app().generalDeclaration?.cibusDomainList
            // These values are read back from the WebView's own cookie manager, so this step
            // re-sets cookies it already holds under the same domain strings.
            val cookies = cibusDomains?.let { getCibusCookies(it) }
            cookieManager.setAcceptThirdPartyCookies(wvCibus, true)

            // Add the PHPSESSID cookie to android webview cookie store
            val phpsessionid = app().requestManager?.cookies ?: ""
            // For example, a session value of abc123 is set on the page URL as PHPSESSID=abc123.
            if(phpsessionid.isNotEmpty()) {
                cookieManager.setCookie(url, "PHPSESSID=$phpsessionid")
            }

            // Add each cibus domain cookie to android webview cookie store
            cookies?.let {
                for (item in it) {
                    val domain = item.key
                    val array = item.value
                    for (value in array) {
                        cookieManager.setCookie(domain, value)
                    }
                }
            }

            // Only name and value are copied, so path, expiry and flags are not carried over. If
            // cibusRedirect is null, the empty string matches every domain and every stored cookie
            // is copied. The matched cookie's domain in the shared store is also rewritten.
            for (httpCookie in cookieStore) {
                val cookieString = httpCookie.name + "=" + httpCookie.value
                val domain = httpCookie.domain

                if (domain.contains(app().generalDeclaration?.cibusRedirect ?: "") == true) {
                    httpCookie.domain = app().generalDeclaration?.cibusRedirect
                    cookieManager.setCookie(url, cookieString)
                }
            }
        }
    }

    private fun isCibusUrl(url: String): Boolean {
        // URLs without a host never match.
        val host = Uri.parse(url).host ?: return false
        val hosts = mutableListOf<String?>(paymentHost, app().generalDeclaration?.cibusRedirect)
        // A bare host such as pay.example.com parses with no host, so the entry is used as it is.
        app().generalDeclaration?.cibusDomainList?.mapTo(hosts) { Uri.parse(it).host ?: it }
        // Matching ignores case. With pay.example.com, both pay.example.com and a.pay.example.com
        // match, but xpay.example.com does not because of the required leading dot.
        return hosts.any { !it.isNullOrEmpty() && (host.equals(it, true) || host.endsWith(".$it", true)) }
    }

    /**
     * A function for returning the list of cookies according to cibus domain list
     * @return HashMap :  Map<DOMAIN_URL, Array<String> Cookie List>, or null on error
     */
    fun getCibusCookies(domains: List<String>): HashMap<String, Array<String>>? {
        try {
            val cookies: HashMap<String, Array<String>> = hashMapOf()
            val cookieManager = CookieManager.getInstance()

            for (domain in domains) {
                // getCookie gives null for a domain with no cookies, so the !! throws and the
                // whole map becomes null. Entries after the first keep a leading space from the
                // split.
                val cookiesList = cookieManager.getCookie(domain)!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                cookies[domain] = cookiesList
            }

            return cookies
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private val client: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isCibusUrl(url)) {
                insertCookies(url)
            }
            // The default result lets the WebView load the URL itself, after the cookies above are
            // set.
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            try {
                // Decoding lets encoded markers match; for example, %2Fsuccess%2F becomes
                // /success/.
                val decodedUrl = URLDecoder.decode(url, "UTF-8") // get response url

                // The markers are tested in order, so a URL with both /success/ and ErrorCode=
                // counts as a success. Pages that match none are ignored.
                if (decodedUrl.contains("/success/")) {
                    val response = DoPaymentResponse(decodedUrl)
                    doPaymentResponseCibus = response
                    app().mcPaymentManager.reportToAnalytics(doPaymentResponseCibus!!)

                    app().mcPaymentManager.handleSuccessfulPayment(mealCard?.id, response)
                    // The WebView is hidden only after a success, not after a failure.
                    wvCibus?.visibility = View.GONE
                } else if (decodedUrl.contains("/failure/")) {
                    app().mcPaymentManager.handlePaymentFailure(decodedUrl)
                } else if (decodedUrl.contains("ErrorCode=")) {
                    app().mcPaymentManager.handlePaymentFailure(null)
                }

            } catch (e: Exception) {
                // A malformed percent escape makes decoding throw, and that error is logged here
                // rather than crashing the client.
                FileUtils.saveException(app(), e, LoggingHelper.methodName)
            }
        }
    }
}
