package il.co.calrivia.mcdonalds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import standin.server.Session;

/**
 * The checkout areas' start: a signed-in user whose tray holds an item, put there by the home
 * promotion of a single item (its order started in the restaurant, at the first store).
 */
public abstract class TrayTestBase extends AppTestBase {

    protected static final String EMAIL = "dana@example.com";

    /** The payment page the web view opened, loaded as the web view would: its redirect is the page it finishes on. */
    protected void finishPaymentPage(int webViewId) throws Exception {
        finishPaymentPage(webViewId, null);
    }

    /** As finishPaymentPage(int), the end page's message, when one is given, in place of the server's. */
    protected void finishPaymentPage(int webViewId, String message) throws Exception {
        waitFor("the payment page", () -> findInWindows(webViewId) != null
                && shadowOf((WebView) findInWindows(webViewId)).getLastLoadedUrl() != null);
        WebView web = findInWindows(webViewId);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        String end = c.getHeaderField("Location");
        if (message != null) {
            end = end.substring(0, end.indexOf("?json=") + 6)
                    + URLEncoder.encode("{\"content\":\"" + message + "\"}", "UTF-8");
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, end);
    }

    /** The order's status opens; the user, at the restaurant, starts the cooking (makeOrder). */
    protected void startCookingFromStatus(UnifiedMcActivity activity) {
        stepUntil("the order's status", () -> activity.getFragmentShowing() instanceof OrderStatusFragment
                && activity.getFragmentShowing().getView() != null);
        activity.getFragmentShowing().getView().findViewById(R.id.startCookingButton).performClick();
        stepUntil("makeOrder", () -> server.state().calls.contains("makeOrder"));
    }

    protected UnifiedMcActivity startWithItemInTray() throws Exception {
        return startWithItemInTray(null);
    }

    /** As startWithItemInTray(), the app started by the intent (a link) instead of its launcher. */
    protected UnifiedMcActivity startWithItemInTray(Intent launch) throws Exception {
        cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp(launch);
        waitForMainMode();
        RecyclerView list = activity.findViewById(R.id.rvMain);
        // the promotion of a single item (type 2), among the promotions in their order
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : server.state().home.getAsJsonArray("sales")) {
            sales.add(e.getAsJsonObject());
        }
        sales.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        JsonObject sale = sales.stream().filter(s -> s.get("type").getAsInt() == 2).findFirst().orElseThrow();
        waitFor("the promotions' pictures", () -> promotionPictures(list).size() == sales.size());
        promotionPictures(list).get(sales.indexOf(sale)).performClick();
        orderInTheRestaurantAtTheFirstStore();
        waitFor("the sale's item in the tray", () -> trayLines() > 0);
        return activity;
    }

    /** A finger's tap on the view (down and up at its middle), for views that read touches rather than clicks. */
    protected static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows the text. */
    protected void tapRow(int listId, String text) {
        RecyclerView list = findInWindows(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                tap(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the list: " + visibleTexts(list));
    }

    /** Clicks the view with the id in the row of the list that shows the text (leaves the looper to the caller). */
    protected void clickInRow(int listId, String text, int id) {
        RecyclerView list = findInWindows(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the list: " + visibleTexts(list));
    }

    /**
     * Runs the main looper one task at a time until the condition holds. For screens with a view
     * animation that restarts itself (the order status's shaking button), which idle() never
     * finishes: Robolectric runs such a chain's frames at once.
     */
    protected void stepUntil(String what, java.util.function.BooleanSupplier condition) {
        org.robolectric.shadows.ShadowPausedLooper looper = (org.robolectric.shadows.ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long until = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (!looper.isIdle() || (next > 0 && next - android.os.SystemClock.uptimeMillis() <= 20)) {
                looper.runOneTask();
            } else {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    protected int trayLines() {
        int n = 0;
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                n += session.cart.verified().size();
            }
        }
        return n;
    }

    /** From the tray's finish button through the upsale (declined) to the payment methods sheet. */
    protected UnifiedMcActivity toPaymentMethods() throws Exception {
        return toPaymentMethods(null);
    }

    protected UnifiedMcActivity toPaymentMethods(Intent launch) throws Exception {
        UnifiedMcActivity activity = startWithItemInTray(launch);
        openTray(activity);
        clickText(serverText("mobile_my_tray_finish_order"));
        waitFor("the upsale offer", () -> findInWindows(R.id.btnNo) != null);
        findInWindows(R.id.btnNo).performClick();
        waitFor("the payment methods", () -> findInWindows(R.id.orderTypesList) != null);
        return activity;
    }

    /** Opens the tray tab and waits for its items. */
    protected MyTrayFragment openTray(UnifiedMcActivity activity) {
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment
                && activity.getFragmentShowing().getView() != null
                && ((RecyclerView) activity.getFragmentShowing().getView().findViewById(R.id.rvTrayItems)).getChildCount() > 0);
        return (MyTrayFragment) activity.getFragmentShowing();
    }
}
