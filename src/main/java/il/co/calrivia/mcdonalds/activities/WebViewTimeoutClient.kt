package il.co.calrivia.mcdonalds.activities

import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.utils.LoggingHelper

/**
 * WebViewClient that cancels the pending load timeout once the page
 * finishes loading and then initializes the Blings scene.
 */
class WebViewTimeoutClient(
    private val handler: Handler,
    private val timeoutRunnable: Runnable
) : WebViewClient() {

    /**
     * Cancels the loading timeout when the page finishes loading.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // Removing the callback first means a page that finishes before the deadline never runs
        // timeoutRunnable; if the timeout already fired, this removal does nothing.
        super.onPageFinished(view, url)
        // Page loaded successfully, cancel the timeout
        handler.removeCallbacks(timeoutRunnable)

        // Same initialization script as BlingsWebViewClient, so both copies must change together.
        // It needs the BlingsAndroid and AndroidMessageHandler bridges and adds a message listener
        // on every finished load.
        view?.evaluateJavascript("""
            javascript:(function() {
                try {
                    console.log('Initializing Blings');
                    var data = JSON.parse(BlingsAndroid.getBlingsData());
                    var scene = BlingsAndroid.getScene();
                    console.log('Data: ' + JSON.stringify(data));
                    console.log('Scene: ' + scene);
                    if (typeof setData === 'function') {
                        setData(data, scene);
                        console.log('setData called successfully');
                    } else {
                        console.error('setData function not found');
                    }
                    window.addEventListener('message', message => {
                        console.log(message.data)
                        console.log(message)
                        if (message.data && window.headerInfo && window.headerInfo.postMessageFromWebView) {
                            window.headerInfo.postMessageFromWebView(JSON.stringify(message.data));
                        } else {
                            console.error('headerInfo or postMessageFromWebView is not defined.');
                        }
                    });
                } catch (e) {
                    console.error('Error during Blings initialization:', e);
                    AndroidMessageHandler.handleMessage('error:' + e.message);
                }
            })()
        """.trimIndent()) { result ->
            if (result != "null") {
                // Only non-"null" results are logged, because the script itself returns nothing.
                LoggingHelper.d("Blings initialization result: $result")
            }
        }
    }

    /**
     * Called when an error occurs while loading the page.
     * Uses the default handling.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

        // Call parent implementation to ensure proper error handling
        super.onReceivedError(view, request, error)
    }
}
