/*
 * Copies the app HTTP client's cookies into the WebView CookieManager. It first snapshots the
 * WebView's own cookies for the domain list in the session data, then clears every WebView cookie.
 * In the clear's completion callback it restores that snapshot, adds the client cookies, flushes,
 * and signals the caller. fixFontScale separately pins WebView text zoom.
 */
package il.co.calrivia.mcdonalds.utils.android;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class WebViewUtils {

    /**
     * When the client cookie store is null or empty nothing happens and valueCallback is never
     * invoked; otherwise it receives true only after the asynchronous clear has finished and the
     * cookies have been rewritten and flushed.
     */
    public static void setCookie(BaseApplication app,ValueCallback<Boolean> valueCallback) {
        List<Cookie> cookieList = app.getHttpClient().getCookieStore().getCookies();
        if (cookieList != null && !cookieList.isEmpty()) {
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The snapshot must be taken before removeAllCookies, because the clear would
            // otherwise discard these cookies before they can be restored.
            final HashMap<String,String[]> cibusCookies =
                WebViewUtils.getCibusCookies(App.getInstance().getCurrentSessionData().
                    getGeneralDeclarationResponse().getCibusDomainList());
            // Re-adding happens inside the completion callback so that the clear cannot wipe
            // cookies set while it is still running.
            cookieManager.removeAllCookies(new android.webkit.ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    if (cibusCookies!=null) {
                        for (Map.Entry<String,String[]> entry : cibusCookies.entrySet()) {
                            if (entry.getValue()!=null) {
                                for (String cookie:entry.getValue()) {
                                    cookieManager.setCookie(entry.getKey(), cookie);
                                }
                            }
                        }
                    }
                    for (Cookie cookie : cookieList) {
                        // Only the name and value are passed, for example "sid=abc"; path, expiry
                        // and secure attributes from the client cookie are not carried over.
                        String cookieString = cookie.getName() + "=" + cookie.getValue();
                        cookieManager.setCookie(cookie.getDomain(), cookieString);
                    }

                    // Writes the in-memory cookie changes to persistent storage before the caller
                    // is told the work is done.
                    cookieManager.flush();
                    if (valueCallback!=null) {
                        valueCallback.onReceiveValue(true);
                    }
                }
            });
        }
    }

    /**
     * Maps each URL to its WebView cookie string split on ";", so "a=1; b=2" becomes ["a=1", "
     * b=2"] with the leading space kept. Any exception, such as a null list or getCookie returning
     * null for a URL with no cookies, makes the whole result null rather than a partial map.
     */
    public static HashMap<String,String[]> getCibusCookies(List<String> cibusUrls){
        try {
            HashMap<String,String[]> cibusCookies = new HashMap<>();
            CookieManager cookieManager = CookieManager.getInstance();
            for (String url:cibusUrls){
                cibusCookies.put(url,cookieManager.getCookie(url).
                    split(";"));
            }
            return cibusCookies;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void fixFontScale(WebView webView) {
        WebSettings settings = webView.getSettings();
        // A fixed zoom of 100 percent keeps the system font-scale setting from enlarging web
        // content.
        settings.setTextZoom((int) (1 * 100));
    }

}
