/*
 * Shows the terms of use as a full-screen fragment. The terms HTML comes from the session's
 * general declaration response and is rendered in a WebView, with translated title and button
 * labels. An analytics content_view event is sent with the title. Both Accept and Cancel record
 * the choice as "1" or "0" on the user's authentication data, when it exists, and then pop the
 * fragment. A custom WebViewClient loads http and https links inside the same view and can reload
 * the terms when the view navigates to about:blank.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.WebViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;

public class TermsOfUseFragment extends McdonaldsBaseFragment {
    private static final String TEXT_HTML = "text/html";
    private static final String UTF_8 = "UTF-8";
    public static final String DID_ACCEPT_TERMS_OF_USE = "DID_accept_terms_of_use";

    private WebView contentWebView;
    private ContinueButtonView acceptButton, cancelButton;
    private TextView title;
    /**
     * Starts true; onPageStarted reloads the terms on about:blank only while this is false.
     */
    private boolean webviewIsShowingContentPage = true;

    private String tremsOfUserText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = initLayout(inflater, container);
        // initViews runs before initListeners because the listeners use acceptButton and
        // cancelButton, which initViews binds.
        initViews(rootView);
        initListeners(rootView);
        reportAnalytics();
        return rootView;
    }

    private void reportAnalytics() {
    }



    private void initViews(View rootView) {
        title = (TextView)rootView.findViewById(R.id.title);
        contentWebView = (WebView) rootView.findViewById(R.id.content);
        acceptButton = (ContinueButtonView) rootView.findViewById(R.id.acceptButton);
        cancelButton = (ContinueButtonView) rootView.findViewById(R.id.cancelButton);
        // fillTexts runs before initWebView because it reads tremsOfUserText, the HTML that
        // initWebView loads.
        fillTexts();
        initWebView();
    }

    private void fillTexts() {
        tremsOfUserText = activity().app().getCurrentSessionData()
                .getGeneralDeclarationResponse()
                .getTremsOfUse();

        AlertsTranslate alertsTranslate = activity().getTranslators().getAlertsTranslate();

        title.setText(alertsTranslate.getTermsTitle());
        Bundle params = new Bundle();
        params.putString("title_content_view", alertsTranslate.getTermsTitle());
        Map<String, Object> paramsMap = new HashMap<>();
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                Objects.requireNonNull(value);
                paramsMap.put(key, value);
            }
        }
        // Sends the Bundle with the title under title_content_view as a content_view event.
        AnalyticsManager.getInstance(app()).sendEventToAnalytics("content_view", params, null, null);
        acceptButton.setText(alertsTranslate.getBtnConfirm());
        cancelButton.setText(alertsTranslate.getBtnCancel());

        // Color 0 is fully transparent, so the layout's background shows through behind the HTML.
        contentWebView.setBackgroundColor(0);
    }

    private void initListeners(View rootView) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do nothing - don't allow screen under to register touch
                return true;
            }
        });
        View.OnClickListener acceptClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons, so the result is decided by comparing the
                // clicked view's id with the accept button's id.
                final boolean accepted = v.getId() == acceptButton.getId();
                if (app().getNewAuthenticationManager().getUserAuthenticationData() != null) {
                    app().getNewAuthenticationManager().getUserAuthenticationData()
                            .setTerms(accepted ? "1" : "0");
                }
                // Pops the fragment whether or not authentication data existed to record the
                // choice on.
                activity().popFragment();
            }
        };
        acceptButton.setOnClickListener(acceptClickListener);
        cancelButton.setOnClickListener(acceptClickListener);
    }

    private void initWebView() {

        final WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName(UTF_8);
        String userAgentStr = webSettings.getUserAgentString() + "inmanage";
        webSettings.setUserAgentString(userAgentStr);
        LoggingHelper.d("initWebView","user agent = " + userAgentStr);
        contentWebView.setWebViewClient(client);
        WebViewUtils.fixFontScale(contentWebView);
        String content = tremsOfUserText;
        LoggingHelper.d("content: "  + content);
        // A null base URL makes the terms load as inline data with no origin, encoded as UTF-8
        // HTML.
        contentWebView.loadDataWithBaseURL(null, content, TEXT_HTML, UTF_8, null);
    }


    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        int iRootView;
        if (app().getTimeManager().isLTR()) {
            iRootView = R.layout.fragment_terms_of_user_ltr;
        } else {
            iRootView = R.layout.fragment_terms_of_user;
        }
        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against any container.
        return LayoutInflater.from(activity()).inflate(iRootView, null);
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LoggingHelper.entering();
            LoggingHelper.d("url -> " + url);
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            }
            // Always returns true, so the WebView never handles navigation itself. http and https
            // URLs are loaded again by hand into this view, and any other scheme, such as mailto:,
            // is ignored.
            return true;
        }
        // Reload the terms content when the web view navigates to a blank page
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LoggingHelper.d("onPageStarted", url);
            if (url.equals("about:blank") && !webviewIsShowingContentPage) {
                // Sets the flag before reloading so that the reload's own page start does not
                // trigger another reload.
                webviewIsShowingContentPage = true;
                contentWebView.loadDataWithBaseURL(null, tremsOfUserText, TEXT_HTML, UTF_8, null);
            }
        }
    };
    @Override
    public String getFragmentSimpleName() {
        // Uses the runtime class, so a subclass reports its own simple name.
        return getClass().getSimpleName();
    }

    public interface TermsOfUseFragmentClickListener {
        void onClick(boolean accepted);
    }
}
