/*
 * Hosts a WebView that loads the payment URL given to createHidden, and after each page load
 * injects JavaScript that forwards page messages to a native bridge registered as "Android". The
 * bridge parses each forwarded JSON envelope and, on the UI thread, acts only on the first one
 * whose data object holds a status key. On that message it invokes onPostMessageReceived with the
 * raw envelope and switches the main activity to the tray tab. url must be set before
 * initListeners, which configures and loads the WebView found by initViews.
 */
package il.co.calrivia.mcdonalds.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageWebView

import java.net.URLDecoder

import org.json.JSONObject

/**
 * KashCash payment fragment that handles payment processing and post message responses.
 * This fragment loads a WebView with the payment page and listens for third-party
 * post message callbacks to handle payment completion.
 */
class KashCashFragment : McBaseFragment() {
    
    private var wvCibus: InManageWebView? = null

    /**
     * Makes sure only the first status message is acted on; onDestroy is the only place that
     * clears it.
     */
    private var messageProcessed = false

    /**
     * Set by createHidden and read once, by initListeners, as the address to load.
     */
    internal var url: String? = null
    
    private var doPaymentResponseRedirect: DoPaymentResponse? = null
    
    companion object {
        /**
         * Creates a new KashCash hidden WebView fragment.
         * 
         * @param paymentUrl The payment URL to load in the WebView
         * @return KashCashFragment instance ready to be added
         */
        fun createHidden(paymentUrl: String): KashCashFragment {
            val fragment = KashCashFragment()
            fragment.url = paymentUrl
            return fragment
        }
    }
    
    override fun getContentResource(): Int {
        return R.layout.fragment_kashcash
    }
    
    override fun initViews(view: View?) {
        // With a null view wvCibus stays null, so every later safe call on it, including setup and
        // loading, does nothing.
        if (view == null) return
        
        wvCibus = view.findViewById(R.id.wvCibus)
    }
    
    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }
    
    override fun initTexts(translations: Translations?) {
    }
    
    override fun initListeners() {
        initWebView(url.toString())
    }

    /**
     * The client and the bridge are attached before loadUrl so the first page already gets them;
     * the bridge name must match the Android object the injected script calls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(url: String) {
        LoggingHelper.d("Initializing WebView: $url")

        // Set up WebViewClient
        wvCibus?.setWebViewClient(client)

        // JavaScript interface for post message handling
        wvCibus?.addJavascriptInterface(PostMessageInterface(), "Android")

        // WebView Settings
        wvCibus?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true

            javaScriptCanOpenWindowsAutomatically = true

            // Other settings
            setBuiltInZoomControls(true)
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW


            wvCibus?.apply {
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                requestFocus()
            }
        }

        wvCibus?.loadUrl(url)


    }

    private val client = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            try {
                URLDecoder.decode(url, "UTF-8")
            } catch (e: Exception) {
                FileUtils.saveException(app(), e, LoggingHelper.getMethodName())
            }
            // Returning false lets the WebView load every navigation itself; the decode result is
            // not kept, so the try only records URLs with malformed escapes.
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggingHelper.d("Page finished loading: $url")
            // Listeners added by script are lost when the document changes, so they are injected
            // again after every finished page, including redirects.
            injectPostMessageListener()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }
    }

    private fun injectPostMessageListener() {
        // The first listener forwards every message as 'current'; the second forwards again, as
        // 'parent', those not sent by this window. A frame posting one message therefore reaches
        // native code twice. The postMessage wrapper reports outgoing calls, with the target
        // origin in the origin field, before calling the real method.
        val js = """
            console.log('KashCash: Injecting postMessage listener');
            
            window.addEventListener('message', function(event) {
                console.log('KashCash: Received message:', event.data, 'from origin:', event.origin);
                Android.receivePostMessage(JSON.stringify({
                    data: event.data,
                    origin: event.origin,
                    source: 'current'
                }));
            }, false);
            
            window.addEventListener('message', function(event) {
                if (event.source !== window) {
                    console.log('KashCash: Received message from parent/iframe:', event.data);
                    Android.receivePostMessage(JSON.stringify({
                        data: event.data,
                        origin: event.origin,
                        source: 'parent'
                    }));
                }
            }, false);
            
            const originalPostMessage = window.postMessage;
            window.postMessage = function(message, targetOrigin) {
                console.log('KashCash: Outgoing postMessage:', message, 'to:', targetOrigin);
                Android.receivePostMessage(JSON.stringify({
                    data: message,
                    origin: targetOrigin,
                    source: 'outgoing'
                }));
                return originalPostMessage.call(this, message, targetOrigin);
            };
            
            console.log('KashCash: PostMessage listener injection complete');
        """

        // The callback gets the value of the script's last expression; it is only logged.
        wvCibus?.evaluateJavascript(js) { result ->
            LoggingHelper.d("PostMessage injection result: $result")
        }
    }

    /**
     * Handle third-party payment service response
     */
    private fun handleThirdPartyResponse(data: String, origin: String, source: String) {
    }

    /**
     * Receives the whole envelope string with data, origin and source, not just the data field.
     */
    var onPostMessageReceived : ((String) -> Unit)? = null

    override fun onPause() {
        super.onPause()
        wvCibus?.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        wvCibus?.onResume()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets a new instance of this view accept a fresh result.
        messageProcessed = false
        wvCibus?.destroy()
    }

    inner class PostMessageInterface {

        /**
         * JavaScript interface methods run off the main thread, so UI work and the
         * messageProcessed check are posted to the UI thread; with no activity the message is
         * dropped.
         */
        @JavascriptInterface
        fun receivePostMessage(message: String) {
            try {
                LoggingHelper.d("KashCash: Received postMessage: $message")

                val jsonMessage = JSONObject(message)
                // A data object comes back from optString as its JSON text; a missing field gives
                // an empty string.
                val data = jsonMessage.optString("data", "")
                val origin = jsonMessage.optString("origin", "")
                val source = jsonMessage.optString("source", "")

                LoggingHelper.d("KashCash PostMessage - Data: $data, Origin: $origin, Source: $source")

                // Handle the postMessage response on the main UI thread
                activity?.runOnUiThread {
                    // Only the payment's result, whose data carries a status, completes the page;
                    // any other message before it is passed over.
                    if (!messageProcessed && jsonMessage.optJSONObject("data")?.has("status") == true) {
                        // Example: {"data":{"status":"ok"}} passes the check, while
                        // {"data":"done"} or a data string holding JSON does not, since
                        // optJSONObject yields null for strings. The duplicate copy of a frame
                        // message is stopped here by the flag.
                        messageProcessed = true

                        // Notify the listener about the postMessage
                        onPostMessageReceived?.invoke(message)

                        // Handle third-party callback response
                        McApplication.app.mainActivity?.onMyTrayTabSelected()
                        handleThirdPartyResponse(data, origin, source)
                    }
                }
            } catch (e: Exception) {
                // Malformed JSON from the page ends here; it is logged and saved, and nothing else
                // happens.
                LoggingHelper.d("KashCash: Error processing postMessage: ${e.message}")
                FileUtils.saveException(app(), e, LoggingHelper.getMethodName())
            }
        }
    }
    
}
