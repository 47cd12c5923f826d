/*
 * Shows a content page in a web view: an external URL from the response, or its HTML fragment
 * styled with the app's font settings. initViews finds the web view and calls initWebView only
 * when the response carried a non-null URL. initWebView configures settings, installs a chrome
 * client that filters permission requests and opens a file chooser, copies the request manager's
 * cookies into the web view's cookie store, then calls loadWebView. Navigation rules live in
 * client, which keeps the last handled URL in webViewPreviousUrl. The file chooser stores its
 * callback and camera file URI in fields that onActivityResult reads and then clears.
 */
package il.co.calrivia.mcdonalds.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageWebView

import java.io.File
import java.io.IOException
import java.net.HttpCookie
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The response's content, title and URL are copied into fields once, when the fragment is
 * constructed.
 */
class ContentPageFragment(getContentPageResponse: GetContentPageResponse) : McBaseFragment() {
    private var content = getContentPageResponse.content
    private var actionBarTitle = getContentPageResponse.title
    private var wvContentPage: InManageWebView? = null
    /**
     * Read through app() when the fragment is constructed, so cookies the request manager receives
     * later are not picked up by this screen.
     */
    private var cookies: List<HttpCookie>? = app().requestManager.cocCookieList
    private var webviewIsShowingContentPage = true
    /**
     * Decoded form of the last URL that client handled; a second request for the same decoded URL
     * is consumed without loading anything.
     */
    private var webViewPreviousUrl: String? = null
    /**
     * Set by onShowFileChooser and consumed by onActivityResult, which delivers one result and
     * then clears it.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var webkitPermissionRequest: PermissionRequest? = null
    private var url = getContentPageResponse.url
    /**
     * URI of the temporary file handed to the camera intent; onActivityResult uses it when the
     * result carries neither data nor clipData.
     */
    private var cameraPhotoUri: Uri? = null


    /**
     * The system recreates fragments through a no-argument constructor; this one builds from an
     * empty GetContentPageResponse, so the fields take that object's defaults.
     */
    constructor() : this(GetContentPageResponse())

    override fun getContentResource() = R.layout.fragment_content_page


    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(parentView: View?) {
        parentView ?: return

        // The web view is set up only once the layout is inflated, and only when there is a URL;
        // with a null URL nothing is loaded.
        if (isViewInflated) {
            wvContentPage = parentView.findViewById(R.id.webViewContainer)
            if (url != null) {
                initWebView(url!!)
            }
        }
    }

    override fun initListeners() {
    }


    override fun initTexts(translations: Translations?) {
    }

    /**
     * Chooses the source. An empty URL string renders content, with a padding style prepended, and
     * only when htmlFontStyle is present. A URL containing the onelink host string is handed to
     * another app, and goes to the web view only if startActivity throws. Any other URL loads
     * directly in the web view.
     */
    private fun loadWebView() {
        if (url.isNullOrEmpty()) {
            val fontStyle = app().generalDeclaration?.htmlFontStyle
            fontStyle?.let {
                wvContentPage?.loadRtlDataWithBaseURL(
                    null,
                    "<style>body {margin:0px; padding:12px;}</style>$content",
                    fontStyle
                )
            }
        } else {//load external url
            try {
                url?.let {
                    if (it.contains("onelink.me")) {
                        try {
                            // The action string is the value of Intent.ACTION_VIEW.
                            val intent = Intent("android.intent.action.VIEW", Uri.parse(it));
                            startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wvContentPage?.loadUrl(url!!)
                            }
                    }else{
                        wvContentPage?.loadUrl(url!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Replaces the client installed by initWebView after loading has started. URL overrides
        // and page starts are still forwarded to client, so its rules keep applying, and CSS is
        // injected after each finished page.
        wvContentPage?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                client.shouldOverrideUrlLoading(view, url)

            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                client.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectCSS()
            }
        }
    }

    /**
     * Appends a new style element to the head of the current document. Because it runs on every
     * onPageFinished, each page the web view finishes gets its own copy. The result callback is
     * null, so the script's return value is ignored.
     */
    private fun injectCSS() {
        val css = """var style = document.createElement('style');
style.innerHTML = `
    .cms_content_container{
        padding-top: 0;
    }
    .cms_content_container.cms_content > h4 {
        text-align: center;
        font-size: 24px;
    }
`;
document.head.appendChild(style);"""

        wvContentPage?.evaluateJavascript(css, null)
    }

    var client: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    // Decoding lets encoded and plain forms match: "a%20b" and "a b" both become
                    // "a b" before the comparison.
                    val decodedURL = URLDecoder.decode(url, "UTF-8")
                    if (decodedURL == webViewPreviousUrl) {
                        return true
                    } else {
                        // Stored before the scheme checks, so a URL that ends up neither dialled
                        // nor loaded still counts as the previous URL.
                        webViewPreviousUrl = decodedURL
                        if (decodedURL.startsWith("tel:")) {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(decodedURL))
                            startActivity(intent)
                            return true
                        }
                        if (decodedURL.contains("onelink.me")) {
                            try {
                                val intent = Intent("android.intent.action.VIEW", Uri.parse(decodedURL));
                                startActivity(intent)
                                return true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                view.loadUrl(url)
                                return true
                            }
                        }
                        // The original, undecoded URL is loaded in this same web view, and
                        // returning true keeps the web view from loading it a second time.
                        if (decodedURL.startsWith("http:") || decodedURL.startsWith("https:")) {
                            view.loadUrl(url)
                            return true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            // Any other scheme, a repeat URL or a decoding failure ends here; returning true means
            // the web view does not load the URL itself.
            return true
        }


        // When the frame shows about:blank and the flag is false, the flag is set and content is
        // loaded as HTML with no base URL.
        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            if (url == "about:blank") {
                if (webviewIsShowingContentPage.not()) {
                    webviewIsShowingContentPage = true
                    content?.let {
                        wvContentPage?.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
                    }
                }
            }
        }



    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(urlToLoad: String) {

        wvContentPage?.webViewClient = client
        val webSettings = wvContentPage?.settings
        webSettings?.javaScriptEnabled = true
        wvContentPage?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The marker is appended straight onto the existing user agent, with no separating space.
        webSettings?.userAgentString = webSettings?.userAgentString + "inmanage"
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        webSettings?.builtInZoomControls = true
        webSettings?.domStorageEnabled = true
        webSettings?.allowFileAccessFromFileURLs = false
        webSettings?.allowUniversalAccessFromFileURLs = false
        webSettings?.allowFileAccess = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.useWideViewPort = true
        webSettings?.allowContentAccess = true
        webSettings?.setSupportZoom(false)
        webSettings?.setSupportMultipleWindows(true)
        webSettings?.defaultTextEncodingName = "UTF-8"
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        wvContentPage?.settings?.apply {
            // Media on the page will not play until the user interacts with it.
            mediaPlaybackRequiresUserGesture = true
        }

        wvContentPage?.settings?.apply {
            loadWithOverviewMode = true
        }

        wvContentPage?.settings?.apply {
            useWideViewPort = true
        }

        webSettings?.apply {
            // Every load bypasses the web view cache and goes to the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        wvContentPage?.requestFocus()

        wvContentPage?.webChromeClient = object : WebChromeClient() {
            // The origin is compared with this fragment's URL field, not with the page that is
            // currently showing. Ports must match exactly: a URL written with ":443" has port 443,
            // while an origin without a port has -1, so such a request is denied.
            override fun onPermissionRequest(request: PermissionRequest) {
                // Only the page this screen opened (its scheme, host and port) may use the camera
                // or microphone; any other page the web view reaches is refused.
                val page = Uri.parse(url)
                if (request.origin.scheme != page.scheme || request.origin.host != page.host || request.origin.port != page.port) {
                    request.deny()
                    return
                }

                val requested = request.resources
                val granted = mutableListOf<String>()

                // Only resources that match one of the listed constants are copied into granted;
                // any other requested resource is left out.
                for (permission in requested) {
                    when (permission) {
                        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> granted.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> granted.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        Manifest.permission.CAMERA -> granted.add(Manifest.permission.CAMERA)
                        Manifest.permission.MODIFY_AUDIO_SETTINGS -> granted.add(Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        Manifest.permission.ACCESS_NETWORK_STATE -> granted.add(Manifest.permission.ACCESS_NETWORK_STATE)
                        Manifest.permission.CAPTURE_AUDIO_OUTPUT -> granted.add(Manifest.permission.CAPTURE_AUDIO_OUTPUT)
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> granted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        Manifest.permission.READ_EXTERNAL_STORAGE -> granted.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                }

                // When nothing matched, neither grant nor deny is called here.
                if (granted.isNotEmpty()) {
                    request.grant(granted.toTypedArray())
                }

                webkitPermissionRequest = request
            }

            override fun getVideoLoadingProgressView(): View? {
                return super.getVideoLoadingProgressView()
            }

            override fun getDefaultVideoPoster(): Bitmap? {
                return super.getDefaultVideoPoster()
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest) {
                super.onPermissionRequestCanceled(request)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {

                // createIntentArray always puts fileChooserParams' own intent first, so index 0
                // always exists and becomes the chooser's main target.
                val intentArray: Array<Intent?> = createIntentArray(fileChooserParams)

                val chooserIntent = Intent.createChooser(intentArray[0], "Select")

                // The camera and video capture intents, when present, appear as extra choices
                // beside the main target.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.drop(1).filterNotNull().toTypedArray())

                // The result comes back to onActivityResult under request code 1001; the callback
                // is stored so that method can answer the web view.
                startActivityForResult(chooserIntent, 1001)
                mFilePathCallback = filePathCallback
                return true
            }
        }

        // CookieManager is a process-wide singleton, so these settings apply to every web view in
        // the app.
        val cookieManager = CookieManager.getInstance()

// Enable cookie management
        cookieManager.setAcceptCookie(true)

// Enable third-party cookies for WebView
        cookieManager.setAcceptThirdPartyCookies(wvContentPage, true)

// Pass the stored cookies on to the WebView
        cookies?.let {
            setCookie(it) {
            }
        }

        loadWebView()
    }

    /**
     * Returns without doing anything for a null or empty list. Otherwise it clears the whole
     * cookie store, not just these domains, and writes the cookies only inside the removal
     * callback, so they are never wiped by that removal. A cookie sid with value 42 and domain d
     * is stored for d as "sid=42; domain=d". It then flushes and reports true.
     */
    private fun setCookie(
        cookieList: List<HttpCookie>?,
        valueCallback: ValueCallback<Boolean>?
    ) {
        cookieList?.let {

            if (it.isEmpty()) return

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.removeAllCookies { success ->
                for (cookie in it) {
                    val cookieString =
                        "${cookie.name}=${cookie.value}; domain=${cookie.domain}"
                    cookieManager.setCookie(cookie.domain, cookieString)
                }

                cookieManager.flush()

                valueCallback?.onReceiveValue(true)
            }
        }
    }


    /**
     * Chooses URIs in order: the single data URI, then every clipData item, then the camera file
     * URI. Three images picked as clipData give an array of 3. A cancelled or failed result sends
     * null, which tells the web view that no file was chosen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && mFilePathCallback != null) {
            val imageUriArray: Array<Uri>? = if (resultCode == RESULT_OK) {
                if (data?.data != null && data.data != null)
                    arrayOf(data.data!!)
                else if (data?.clipData != null) {
                    val count = data.clipData!!.itemCount
                    Array(count) {
                        data.clipData!!.getItemAt(it).uri
                    }
                } else cameraPhotoUri?.let { arrayOf(it) }
            } else {
                null
            }

            mFilePathCallback?.onReceiveValue(imageUriArray)
            // Both fields are cleared, so the next chooser starts fresh and this callback is
            // answered only once.
            mFilePathCallback = null
            cameraPhotoUri = null
        }
    }


    /**
     * Builds the list in a fixed order: the chooser params' intent, then camera capture when an
     * app resolves and a temp file could be created, then video capture when an app resolves. The
     * result has one to three entries.
     */
    private fun createIntentArray(fileChooserParams: WebChromeClient.FileChooserParams): Array<Intent?> {

        val listOfIntents = mutableListOf<Intent?>()

        val originalIntent: Intent = fileChooserParams.createIntent()
        listOfIntents.add(originalIntent)

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (cameraIntent.resolveActivity(app().packageManager) != null) {
            val photoFile: File? = createImageFile()

            photoFile?.let {
                // getUriForFile needs a FileProvider registered under this authority, the package
                // name plus ".fileprovider", and throws otherwise.
                val photoURI = FileProvider.getUriForFile(
                    app() as Context,
                    app().packageName + ".fileprovider",
                    photoFile
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Set here, before the user picks anything, so onActivityResult can fall back to
                // it.
                cameraPhotoUri = photoURI
                listOfIntents.add(cameraIntent)
            }
        }

        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        if (videoIntent.resolveActivity(app().packageManager) != null) {
            listOfIntents.add(videoIntent)
        }

        return listOfIntents.toTypedArray()
    }

    /**
     * createTempFile adds random characters between the prefix and ".jpg", giving
     * "IMG_yyyyMMdd_HHmmss_<random>.jpg". If getExternalFilesDir returns null, the file goes to
     * the default temp directory. On IOException this returns null and the camera option is left
     * out.
     */
    private fun createImageFile(): File? {

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_${timeStamp}_"
        val storageDir = app().getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        return try {
            File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
            )
        } catch(ex: IOException){
            ex.printStackTrace()
            null
        }
    }

    /**
     * The web view is paused and resumed together with the fragment.
     */
    override fun onPause() {
        super.onPause()
        wvContentPage?.onPause()
    }

    override fun onResume() {
        super.onResume()
        wvContentPage?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After destroy the web view must not be used, and wvContentPage still refers to it.
        wvContentPage?.destroy()
    }
}
