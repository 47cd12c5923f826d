package il.co.calrivia.mcdonalds.activities

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import il.co.calrivia.utils.LoggingHelper

/**
 * BlingsWebViewClient.kt
 *
 * WebViewClient for the Blings WebView.
 * Initializes the Blings scene once the page has loaded.
 */
class BlingsWebViewClient : WebViewClient() {

    /**
     * Called when the Blings HTML page finishes loading.
     * Initializes the Blings scene with data from BlingsAndroid interface.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // The script below must run after the page finishes so that setData from the Blings page
        // is already defined.
        super.onPageFinished(view, url)

        // Initialize Blings with data from BlingsAndroid interface
        // This script:
        // 1. Retrieves product data and scene configuration from Android
        // 2. Calls the Blings setData function with them
        // 3. Sets up a listener for window messages
        // 4. Forwards each message to window.headerInfo.postMessageFromWebView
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
                // An IIFE with no return value yields the string "null", so only unexpected
                // results are logged.
                LoggingHelper.d("Blings initialization result: $result")
            }
        }
    }

    /**
     * Called when an error occurs while loading the page.
     * Uses the default handling.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Adds no behaviour beyond the default; load errors are not reported to the Blings script.
        super.onReceivedError(view, request, error)
    }
}
