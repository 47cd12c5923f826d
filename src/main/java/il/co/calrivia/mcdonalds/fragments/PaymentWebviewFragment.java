/*
 * Shows a payment page in a WebView and reads the URL of each page it finishes loading to decide
 * how the payment ended. onCreateView reads the method id, page URL and QA flag from the arguments
 * and binds the views. It then sets a cookie, and only when that callback fires does it configure
 * and load the page. The client shows a progress dialog when a page starts and hides it when the
 * page finishes. A successful result is parsed into a DoPaymentResponse, stored in the inherited
 * field and passed to the listener, while failure pages go to handlePaymentFaliure.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.managers.PaymentManager;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.WebViewUtils;

import java.net.URLDecoder;

public class PaymentWebviewFragment extends PaymentFragment implements PaymentManager.OnScanCardListener {

    public static final String PAYMENT_METHOD = "paymentMethodId";
    public static final String URL = "url";
    public static final String IS_QA_USER = "isQaUser";
    private WebView webView;
    private ProgressBar progressBar;
    private String selectedPaymentMethodId;
    private EditText urlText;
    private PaymentManager.OnAddCardResponse onAddCardResponse;
    boolean isQaUser;

    public PaymentWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);
        selectedPaymentMethodId = getArguments().getString(PAYMENT_METHOD);
        final String paymentUrl = getArguments().getString(URL);
        // This must be read before initView, which uses it to decide whether the URL field is
        // shown.
        isQaUser = getArguments().getBoolean(IS_QA_USER);
        LoggingHelper.d("isQaUser:" + isQaUser);
        initView(view);
        // The load waits for the cookie callback and runs whatever Boolean comes back. webView
        // must already be bound by initView, because the callback uses it.
        WebViewUtils.setCookie(app(), new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                initWebView(paymentUrl);
            }
        });
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_payment_webview, container, false);
    }

    private void initView(View view) {
        webView = (WebView) view.findViewById(R.id.paymentWebView);
        WebViewUtils.fixFontScale(webView);

        // Disable the default focus highlight
        if (Build.VERSION.SDK_INT >= 29) {
            webView.setDefaultFocusHighlightEnabled(false);
        }

        urlText = (EditText) view.findViewById(R.id.url);
        // The field is bound for every user because the client always writes into it; only QA
        // users can see it.
        urlText.setVisibility(isQaUser ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            return;
        }

        // Disable the default focus highlight
        if (Build.VERSION.SDK_INT >= 29) {
            webView.setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView == null) {
            return;
        }

        // Disable the default focus highlight
        if (Build.VERSION.SDK_INT >= 29) {
            webView.setDefaultFocusHighlightEnabled(false);
        }
    }

    private WebViewClient client = new WebViewClient() {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DialogHelper.showProgressDialog(activity());
            urlText.setText(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            LoggingHelper.d(url);
            DialogHelper.hideProgressDialog(activity());
            try {
                // Decoding lets the checks below match encoded redirects; for example,
                // "%2Fsuccess%2F" becomes "/success/". Any exception here is caught and saved by
                // the catch block below.
                String decode = URLDecoder.decode(url, "UTF-8");
                // A page counts as a success only when both markers are present. The whole decoded
                // URL, not just the json part, is handed to DoPaymentResponse.
                if (decode.contains("/success/") && decode.contains("json=")) {
                    DoPaymentResponse doPaymentResponse = new DoPaymentResponse(decode);
                    PaymentWebviewFragment.this.doPaymentResponse = doPaymentResponse;

                    // For method "1" a progress dialog is shown again right after onPageFinished
                    // hid it, so it stays up after success.
                    if (selectedPaymentMethodId.equals("1")) {
                        DialogHelper.showProgressDialog(activity());
                    }

                    if (onAddCardResponse != null) {
                        onAddCardResponse.addCardSuccessful(doPaymentResponse);
                    }
                    // The WebView is hidden once a success is handled, so the result page is never
                    // shown.
                    webView.setVisibility(View.GONE);
                } else if (decode.contains("return_3ds_payment_form.php")) {
                    // 3DS return page: nothing to handle here
                } else if (decode.contains("/failure/")) {
                    handlePaymentFaliure(decode);
                } else if (decode.contains("ErrorCode=")) {
                    // An ErrorCode page that matched neither the success nor the failure branch is
                    // treated as a failure after one second, with no URL passed on. The Handler
                    // posts to the thread that delivers the WebViewClient callbacks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlePaymentFaliure(null);
                        }
                    }, 1000);
                }
                // This replaces the raw URL set in onPageStarted with the decoded one, on every
                // finished page.
                urlText.setText(decode);
            } catch (Exception e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
    };

    private void initWebView(String paymentUrl) {
        webView.setWebViewClient(client);
        WebSettings webSettings = webView.getSettings();
        // The page relies on JavaScript, which cardScanned needs to call fillCreditCardData; wide
        // viewport with overview mode fits the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.requestFocus();
        CookieManager.getInstance().setAcceptCookie(true);

        webView.loadUrl(paymentUrl);
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * When this is never set, a success is only stored in doPaymentResponse and the WebView is
     * hidden.
     */
    public void setOnAddCardResponse(PaymentManager.OnAddCardResponse onAddCardResponse) {
        this.onAddCardResponse = onAddCardResponse;
    }

    @Override
    public void cardScanned(String cardNumber, String expDate) {
        // The number is placed in the call unquoted and the expiry in single quotes. For example,
        // "123" and "0130" give javascript:fillCreditCardData(123,'0130').
        webView.loadUrl("javascript:fillCreditCardData(" + cardNumber + ",'" + expDate +"')");
    }
}
