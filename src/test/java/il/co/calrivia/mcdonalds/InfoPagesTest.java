/*
 * Drives the header's More menu against the test server and checks what each entry shows or
 * starts. openMore starts the app, waits for main mode and taps the header's action icon. Each
 * later step opens one entry by its server text, then backToMore returns with the back button. The
 * second test points the first content page at an address on the server, then hands the page's web
 * chrome client two hand-made camera requests, one from that address and one from another site,
 * and checks which one is granted.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AboutFragment;
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment;
import il.co.calrivia.mcdonalds.fragments.FaqsFragment;
import il.co.calrivia.mcdonalds.fragments.MoreFragment;
import java.util.List;
import org.junit.Test;

/** The header's More menu: the FAQ, About, the content pages and contact through WhatsApp. */
public class InfoPagesTest extends AppTestBase {

    /**
     * Waits for both the MoreFragment and the WhatsApp row's server text, so callers can click
     * menu rows by text as soon as this returns.
     */
    private UnifiedMcActivity openMore() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.getHeaderView().findViewById(R.id.ivActionIcon).performClick();
        waitFor("the More menu", () -> activity.getFragmentShowing() instanceof MoreFragment
                && screenTexts().contains(serverText("page_whatsapp")));
        return activity;
    }

    /**
     * Back from an entry must land on the More menu again. The same two-part wait as openMore
     * keeps the next clickText from looking for a row before the menu's texts are on screen.
     */
    private void backToMore(UnifiedMcActivity activity) {
        activity.onBackPressed();
        waitFor("the More menu", () -> activity.getFragmentShowing() instanceof MoreFragment
                && screenTexts().contains(serverText("page_whatsapp")));
    }

    @Test
    public void readsTheFaqAboutAndAContentPageAndContactsThroughWhatsApp() {
        UnifiedMcActivity activity = openMore();

        // The questions come from the server, so the getFaqs call is checked once a question's
        // text is showing.
        clickText(serverText("mobile_faq_title"));
        String question = "Can I cancel an order?";
        waitFor("the questions", () -> activity.getFragmentShowing() instanceof FaqsFragment && screenTexts().contains(question));
        assertTrue(server.state().calls.contains("getFaqs"));
        clickText(question);
        // Tapping a question expands its row. The answer is HTML that the row's web view takes
        // through loadDataWithBaseURL, so the wait reads the shadow's last loaded data; it stays
        // null until the row has loaded it.
        waitFor("the answer", () -> {
            WebView answer = findAnswer(activity.getFragmentShowing().getView(), question);
            return answer != null && answer.getVisibility() == View.VISIBLE && shadowOf(answer).getLastLoadDataWithBaseURL() != null
                    && shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("until you start it");
        });
        backToMore(activity);

        clickText(serverText("mobile_my_account_about"));
        // About shows the app's and the server's version labels and their values as separate
        // texts, and all four must be on screen. Signed out, the user's rows are absent.
        waitFor("about", () -> activity.getFragmentShowing() instanceof AboutFragment
                && screenTexts().containsAll(List.of(serverText("mobile_about_version_application"), "8.7.0",
                        serverText("mobile_about_version_server"), "8.7")));
        // signed out: no user rows
        assertFalse(screenTexts().contains(serverText("mobile_about_user_email")));
        backToMore(activity);

        clickText(serverText("page_terms"));
        waitFor("the terms page", () -> activity.getFragmentShowing() instanceof ContentPageFragment
                && activity.getFragmentShowing().getView() != null);
        // The content page is HTML data in the fragment's webViewContainer, not a loaded address,
        // so its text is checked in the last loadDataWithBaseURL.
        WebView page = activity.getFragmentShowing().getView().findViewById(R.id.webViewContainer);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Orders placed in the app are prepared"));
        backToMore(activity);

        clickText(serverText("page_whatsapp"));
        // WhatsApp leaves the app through an ACTION_VIEW activity, seen in the application
        // shadow's queue. Peeking leaves the intent queued, so getNextStartedActivity can take it
        // afterwards.
        waitFor("WhatsApp", () -> {
            Intent next = shadowOf((Application) app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent whatsapp = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals("https://wa.me/97235550100", whatsapp.getDataString());
        // The app itself stays on the More menu.
        assertTrue(activity.getFragmentShowing() instanceof MoreFragment);
    }

    @Test
    public void onlyThePageTheAppOpenedGetsTheCamera() {
        // the terms as a page of the app's server, opened by its address
        String terms = server.baseUrl() + "/terms";
        // The server's state is shared with its request threads, so it is edited under its lock.
        // Giving the first page a url makes the app load that address, which the assertion below
        // reads with getLastLoadedUrl.
        synchronized (server.state()) {
            server.state().loyalty.data("content").getAsJsonArray("pages").get(0).getAsJsonObject().addProperty("url", terms);
        }
        UnifiedMcActivity activity = openMore();
        clickText(serverText("page_terms"));
        waitFor("the terms page", () -> activity.getFragmentShowing() instanceof ContentPageFragment
                && activity.getFragmentShowing().getView() != null);
        WebView page = activity.getFragmentShowing().getView().findViewById(R.id.webViewContainer);
        assertEquals(terms, shadowOf(page).getLastLoadedUrl());

        // the terms page asks for the camera and gets it; a page of another site the view reaches is refused
        CameraAsked own = new CameraAsked(terms);
        // The decision goes by the request's origin: the page the app opened gets exactly the
        // video capture resource granted.
        shadowOf(page).getWebChromeClient().onPermissionRequest(own);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, own.granted);
        // A request from another origin must end in deny(), with grant never called, so granted
        // stays null.
        CameraAsked other = new CameraAsked("https://elsewhere.example/form");
        shadowOf(page).getWebChromeClient().onPermissionRequest(other);
        assertNull(other.granted);
        assertTrue(other.denied);
    }

    /** A page's request for the camera, as the web view hands it to the app. */
    private static final class CameraAsked extends PermissionRequest {
        /**
         * grant stores what it was given and deny sets a flag, so the test can read afterwards
         * which one the app called. Both keep their defaults when neither is called.
         */
        final Uri origin;
        String[] granted;
        boolean denied;

        CameraAsked(String page) {
            origin = Uri.parse(page);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            // The request asks for the camera alone, so a grant of this same array means the whole
            // request was granted.
            return new String[] {RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /** The answer (web view) in the row of a question. */
    private static WebView findAnswer(View root, String question) {
        // Only the rows the RecyclerView has attached as children are searched, so an unbound
        // question is not found. Returning null lets the caller's waitFor keep polling.
        for (View row : rowsOf(root.findViewById(R.id.rvFaqs))) {
            if (visibleTexts(row).contains(question)) {
                return row.findViewById(R.id.webViewContainer);
            }
        }
        return null;
    }

    /**
     * Collects the attached child views in child order. The list is empty when no rows are bound.
     */
    private static List<View> rowsOf(androidx.recyclerview.widget.RecyclerView list) {
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
