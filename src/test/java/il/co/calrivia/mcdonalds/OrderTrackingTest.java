/*
 * Drives the app through Robolectric against the server behind server.state(), following paid
 * orders from the status screen through tracking, My orders, pushes and a restart. Each test
 * builds its order with base-class helpers such as paidRestaurantOrder, trackerOfAPaidOrder,
 * itemInTray and payWithCoins. It then taps views found by id or text, and uses waitFor until both
 * the screen and the server's recorded state (calls, order fields, session carts) match. Server
 * time moves by replacing server.state().clock. Geofence broadcasts, Wi-Fi scans, locations,
 * running tasks and pushes are fed in through shadows. Private helpers read session carts under a
 * lock on the server state and clear manager singletons to act like a new process.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.RemoteMessage;
import il.co.calrivia.managers.BaseManager;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.application.McApplication;
import il.co.calrivia.mcdonalds.fragments.ChooseCarFragment;
import il.co.calrivia.mcdonalds.fragments.MyOrdersFragment;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerDeliveryFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import il.co.calrivia.mcdonalds.geo_fencing.geo.ReceiveTransitionsBroadcastReceiver;
import il.co.calrivia.mcdonalds.services.McDonaldsFirebaseService;
import il.co.calrivia.mcdonalds.utils.WifiScanReceiver;
import il.co.calrivia.singleton_holders.SingletonHolder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.server.Session;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.server.Billing;

/**
 * Order tracking from the start: "I'm here" on the order status screen (by hand and by the
 * store's Wi-Fi on arrival), the restaurant tracker
 * with table service, serving to the car and the order's coins, My orders with cancelling and
 * reordering, the delivery tracker with the courier's map, pushes, and a start with an ongoing
 * order.
 */
public class OrderTrackingTest extends TrayAndPaymentTestBase {

    /** A paid order waiting in the restaurant for "I'm here", then My account, My orders. */
    private UnifiedMcActivity paidOrderInMyOrders() throws Exception {
        // Ends on the status screen first; the getView() check holds the wait until the fragment
        // has built its views, not just until it is attached, so the tab switch after it acts on a
        // settled screen.
        UnifiedMcActivity activity = paidRestaurantOrder();
        waitFor("the order status screen", () -> activity.getFragmentShowing() instanceof OrderStatusFragment
                && activity.getFragmentShowing().getView() != null);
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> screenTexts().contains(serverText("pa_my_orders")));
        clickText(serverText("pa_my_orders"));
        // The list must be shown and hold exactly one row, so the paid order is its only entry and
        // callers can tap row texts such as the cancel button without picking a row.
        waitFor("the order in my orders", () -> activity.getFragmentShowing() instanceof MyOrdersFragment
                && findInWindows(R.id.rvMyOrders) != null && findInWindows(R.id.rvMyOrders).isShown()
                && ((RecyclerView) findInWindows(R.id.rvMyOrders)).getChildCount() == 1);
        return activity;
    }

    @Test
    public void startsTheOrderOnArrivalAndTracksItWithTableAndCoins() throws Exception {
        // The order is paid but not started: the server's startedAt is still 0 until the user says
        // they are here.
        UnifiedMcActivity activity = paidRestaurantOrder();
        waitFor("the order status screen", () -> activity.getFragmentShowing() instanceof OrderStatusFragment
                && activity.getFragmentShowing().getView() != null);
        TextView start = findInWindows(R.id.startCookingButton);
        waitFor("the start button", () -> start.isShown());
        // The button's label is a server text, so the assertion reads the expected text from the
        // server rather than from app resources.
        assertEquals(serverText("mobile_status_order_start_cooking"), start.getText().toString());
        assertEquals(0, theOrder().startedAt);

        // "I'm here, start my order"
        start.performClick();
        // The tap swaps the status screen for the restaurant tracker. Only after the tracker shows
        // the making step are the server's calls checked, so both makeOrder and confirmOrder have
        // had time to arrive.
        waitFor("the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && activity.getFragmentShowing().getView() != null);
        String making = serverText("mobile_tracker_make_main_title_status");
        waitFor("the making step", () -> screenTexts().contains(making));
        assertTrue(server.state().calls.containsAll(List.of("makeOrder", "confirmOrder")));
        assertTrue(theOrder().startedAt > 0);

        // table service: the table number typed in goes to the server and shows on the tracker
        View table = findInWindows(R.id.btnServeToTable);
        // The table button appears with the tracker's layout, so the test waits for it to be shown
        // before tapping; performClick on a hidden view would not prove the user could reach it.
        waitFor("the table button", () -> table.isShown());
        table.performClick();
        waitFor("the table number field", () -> findInWindows(R.id.etSelfServeChooseTableNum) != null
                && findInWindows(R.id.etSelfServeChooseTableNum).isShown());
        ((EditText) findInWindows(R.id.etSelfServeChooseTableNum)).setText("12");
        findInWindows(R.id.btnConfirm).performClick();
        waitFor("the table on the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && findInWindows(R.id.llTableNum) != null && findInWindows(R.id.llTableNum).isShown());
        // The tracker shows the number the user typed. The server check comes after in its own
        // wait, because the update reaches the server asynchronously.
        assertEquals("12", ((TextView) findInWindows(R.id.tvChosenTableNum)).getText().toString());
        waitFor("the table at the server", () -> "12".equals(theOrder().tableNumber));

        // the coins the order earns
        findInWindows(R.id.tvWatchMcCoinsInfo).performClick();
        // The coins list fills from the server's getMcCoinsOrderDetails answer, so a non-empty
        // list implies the call; the title joins the server's drawer title and the order id with
        // one space.
        waitFor("the order's coins", () -> findInWindows(R.id.rvMcCoinsInfo) != null
                && ((RecyclerView) findInWindows(R.id.rvMcCoinsInfo)).getChildCount() > 0);
        assertTrue(server.state().calls.contains("getMcCoinsOrderDetails"));
        assertTrue(screenTexts().contains(serverText("mobile_details_from_mccoins_drawer_order_title") + " " + theOrder().id));
    }

    /** The tray paid with a new card on its page (the test sets the card paid), through the checkout. */
    private void payByCard(UnifiedMcActivity activity) throws Exception {
        // Declining the upsale with btnNo is what moves the checkout on to the payment methods.
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> screenTexts().contains(serverText("mobile_my_tray_finish_order")));
        clickText(serverText("mobile_my_tray_finish_order"));
        waitFor("the upsale offer", () -> findInWindows(R.id.btnNo) != null);
        findInWindows(R.id.btnNo).performClick();
        waitFor("the card among the payment methods", () -> findInWindows(R.id.orderTypesList) != null
                && visibleTexts(findInWindows(R.id.orderTypesList)).contains("Credit card"));
        // The card is marked paid on the server before the row is tapped, so the card page that
        // opens already leads to a paid result.
        server.state().billing().setPaidForTest(Billing.CARD, true);
        RecyclerView methods = findInWindows(R.id.orderTypesList);
        // Every visible row whose texts include "Credit card" gets a down and an up event at its
        // centre, 50 ms apart, with the same down time, which forms a single tap.
        for (int i = 0; i < methods.getChildCount(); i++) {
            View row = methods.getChildAt(i);
            if (visibleTexts(row).contains("Credit card")) {
                // the rows read touches
                long t = SystemClock.uptimeMillis();
                row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
            }
        }
        waitFor("the card page", () -> findInWindows(R.id.webView) != null
                && shadowOf((WebView) findInWindows(R.id.webView)).getLastLoadedUrl() != null);
        WebView web = findInWindows(R.id.webView);
        // The card page's own URL is fetched with redirects off, so the Location header holds the
        // address the page sends the browser to once paid.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // Handing that address to the WebView client's onPageFinished acts as if the WebView had
        // loaded it, which is how the app learns the payment's outcome.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getHeaderField("Location"));
    }

    @Test
    public void theStoresWifiOnArrivalTellsTheOrderCanStart() throws Exception {
        // (statics a JVM keeps from an earlier run of the test)
        OrderStatusFragment.Companion.setPOPUP_SHOWED(false);
        // The Wi-Fi lock counter and the ongoing-orders flag are companion statics too, so they
        // are put back to their starting values before this run.
        WifiScanReceiver.Companion.setWifiProcessLocked(0);
        WifiScanReceiver.Companion.setOngoingsOrdersChanged(false);
        // The arrival sound's resource URI is built from the package name and R.raw.sound, the
        // same form the media player is given.
        String sound = "android.resource://" + context().getPackageName() + "/" + R.raw.sound;
        // ShadowMediaPlayer needs media info for a data source before it can play it; here it is
        // 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates is collected, so the test can later find the one given the
        // arrival sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The user starts with no coins, and the order below is paid through payByCard.
        signedInWithCoins(0);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        itemInTray(activity, 0);
        payByCard(activity);
        waitForTheStartButton(activity);

        // at the door the phone enters the store's geofence with the store's network in range: the
        // transition comes as Location Services hands it to the app, which scans the Wi-Fi at once and
        // from then on by an alarm (the silent login that the entry also starts refills the ongoing
        // orders from the server, without their store, so the first scan is the one that matches)
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        // The scan results are set before the geofence broadcast, because the receiver scans at
        // once on entry and reads whatever the WifiManager shadow holds.
        shadowOf(wifi).setScanResults(List.of(network("02:00:5e:10:00:99"), network("02:00:5e:10:00:01")));
        String orderId = theOrder().id;
        // The geofence's request id is the order id, which ties the transition to this order. The
        // fence is written into a Parcel and its marshalled bytes go into the geofence_list extra,
        // the form in which the platform delivers triggering fences.
        Parcel fence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(orderId).setCircularRegion(32.0853, 34.7818, 40)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build())
                .writeToParcel(fence, 0);
        // An explicit intent to the receiver with ACTION_PROCESS_UPDATES and an ENTER transition
        // delivers the transition without Location Services.
        context().sendBroadcast(new Intent(context(), ReceiveTransitionsBroadcastReceiver.class)
                .setAction(ReceiveTransitionsBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(List.of(fence.marshall()))));
        // The Parcel is recycled only after marshall() has copied its bytes into the extra.
        fence.recycle();
        // The start button is hidden as INVISIBLE, not GONE, so the wait checks for exactly that
        // value.
        waitFor("the start button hidden", () -> findInWindows(R.id.startCookingButton).getVisibility() == View.INVISIBLE);
        // A scheduled alarm shows that the repeated Wi-Fi scans were set up after the first one.
        assertNotNull(shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // With a 500 ms sound the player may already have finished by the time the check runs, so
        // both STARTED and PLAYBACK_COMPLETED count.
        waitFor("the arrival sound", () -> players.stream().anyMatch(p -> p.getDataSource().equals(DataSource.toDataSource(sound))
                && (p.getState() == ShadowMediaPlayer.State.STARTED || p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)));
        // the order's geofence goes (Location Services is not on this machine: the manager's own log shows the request)
        assertTrue(ShadowLog.getLogsForTag("GeoFenceManager").stream().anyMatch(l -> l.msg.equals("entering removeGeofences")));

        // the alert asks to start the order: "later" brings the start button back
        waitFor("the start alert", () -> findInWindows(R.id.btnB) != null && findInWindows(R.id.btnB).isShown());
        // btnB is the alert's "later" button; its label is checked against the server text before
        // it is tapped.
        assertEquals(serverText("mobile_alert_later"), ((TextView) findInWindows(R.id.btnB)).getText().toString());
        findInWindows(R.id.btnB).performClick();
        // After "later" the start button is shown again, so the order can still be started by
        // hand.
        waitFor("the start button back", () -> findInWindows(R.id.startCookingButton).isShown());

        // at the counter the phone's position asks again, and the alert's start starts the order
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The simulated position has the same coordinates as the geofence centre, so the phone
        // reads as inside the store's area.
        here.setLatitude(32.0853);
        here.setLongitude(34.7818);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor("the start alert again", () -> findInWindows(R.id.btnA) != null && findInWindows(R.id.btnA).isShown());
        // This time btnA, the alert's start button, is used; its tap must lead to the same server
        // calls and startedAt as the manual start.
        assertEquals(serverText("mobile_alert_start_cooking"), ((TextView) findInWindows(R.id.btnA)).getText().toString());
        findInWindows(R.id.btnA).performClick();
        waitFor("the tracker at the making step", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && screenTexts().contains(serverText("mobile_tracker_make_main_title_status")));
        assertTrue(server.state().calls.containsAll(List.of("makeOrder", "confirmOrder")));
        assertTrue(theOrder().startedAt > 0);
    }

    /**
     * Only BSSID varies between results; every network gets the same SSID, so matching can only
     * depend on the BSSID.
     */
    private static ScanResult network(String bssid) {
        ScanResult network = new ScanResult();
        network.BSSID = bssid;
        network.SSID = "Wi-Fi";
        return network;
    }

    @Test
    public void listsThePastOrderAndCancelsIt() throws Exception {
        paidOrderInMyOrders();
        assertTrue(screenTexts().contains("Central Station"));
        // paid is the balance after paying and spent is the order's coins on the server. A cancel
        // must refund them, so if paid were 300 and spent 200, the balance must end at 500.
        int paid = coinsBalance();
        int spent = theOrder().coinsSpent;
        assertTrue(spent > 0);

        clickText(serverText("mobile_my_order_cancel_order"));
        waitFor("the cancel question", () -> findInWindows(R.id.btnYes) != null && findInWindows(R.id.btnYes).isShown());
        findInWindows(R.id.btnYes).performClick();
        // The wait also needs the yes button gone, so the dialog has closed before the balance is
        // read.
        waitFor("the order cancelled", () -> theOrder().cancelledAt > 0 && findInWindows(R.id.btnYes) == null);
        assertEquals(paid + spent, coinsBalance());
        // Once cancelled the order stays in the list, but its cancel button disappears.
        waitFor("the list without the cancel", () -> !screenTexts().contains(serverText("mobile_my_order_cancel_order")));
    }

    @Test
    public void aCancelTheServerRefusesShowsItsAnswer() throws Exception {
        paidOrderInMyOrders();
        clickText(serverText("mobile_my_order_cancel_order"));
        waitFor("the cancel question", () -> findInWindows(R.id.btnYes) != null && findInWindows(R.id.btnYes).isShown());
        // the order stopped waiting meanwhile
        server.state().clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(181));
        findInWindows(R.id.btnYes).performClick();
        // The expected message is the server's refusal template with its {0} placeholder replaced
        // by the text of status 8.
        String refused = serverText("server_error_cancel_refused").replace("{0}", serverText("server_order_status_8"));
        waitFor("the server's answer", () -> screenTexts().contains(refused));
        // A refused cancel leaves the server's cancelledAt at 0.
        assertEquals(0, theOrder().cancelledAt);
    }

    @Test
    public void aReadyPushOpensTheTrackerAndAMessagePushItsDialog() throws Exception {
        // The tab switch leaves the tracker, so the push is what must bring it back.
        UnifiedMcActivity activity = trackerOfAPaidOrder();
        String making = serverText("mobile_tracker_make_main_title_status");
        activity.findViewById(R.id.tabMain).performClick();
        waitForMainMode();

        // the user goes to another app; the "ready" push comes
        controller.pause().stop();
        // The running tasks list another launcher's task first and the app's task after it, so the
        // app does not look like it is in front when the push is handled.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("other.launcher", "other.launcher.Home");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.baseActivity = new ComponentName(context(), UnifiedMcActivity.class);
        ours.topActivity = ours.baseActivity;
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(launcher, ours));
        String orderId = theOrder().id;
        String ready = serverText("mobile_notification_message_order_ready");
        McDonaldsFirebaseService service = Robolectric.setupService(McDonaldsFirebaseService.class);
        // The push's message data is the shown text and the order id joined by "##"; this is the
        // form that ties the push to an order.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", ready + "##" + orderId).build());
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // The notification text joins the message, the server's order-number label and the order
        // id, each separated by one space.
        assertEquals(ready + " " + serverText("mobile_status_order2_inmanage_number") + " " + orderId,
                shadowOf(shown).getContentText().toString());

        // a tap on it brings the app back on the order's tracker
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] started = new Intent[1];
        // Started activities are drained one by one until one targets UnifiedMcActivity. The
        // one-slot array keeps the match, because the lambda can only change an effectively final
        // variable's contents.
        waitFor("the app asked to come back", () -> {
            Intent next = shadowOf((Application) context()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && UnifiedMcActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // The intent carries the order id under OrderIdFromTakenPush, which is how the activity
        // knows which tracker to open.
        assertEquals(orderId, started[0].getStringExtra("OrderIdFromTakenPush"));
        // Now only the app's task is listed, so it counts as in front when the intent is handed to
        // the existing activity.
        shadowOf(am).setTasks(List.of(ours));
        // newIntent passes the intent to the same activity instance before it starts and resumes,
        // as when a running app is brought back.
        controller.newIntent(started[0]).start().resume();
        waitFor("the tracker again", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && screenTexts().contains(making));

        // a plain message while the app is open: its tap shows the message
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Hello there").build());
        // (the tapped notification's number is free again: the new one takes it)
        waitFor("the second notification", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Hello there".equals(String.valueOf(shadowOf(n).getContentText()))));
        // Notifications are matched by their text rather than by index, because the new one may
        // take the tapped one's number.
        shadowOf(nm).getAllNotifications().stream().filter(n -> "Hello there".equals(String.valueOf(shadowOf(n).getContentText())))
                .findFirst().orElseThrow().contentIntent.send();
        waitFor("the message on the screen", () -> screenTexts().contains("Hello there"));
    }

    @Test
    public void aStartWithAnOngoingOrderOpensItsTracker() throws Exception {
        // The first activity is not used again; only the server's order and what the app wrote to
        // disk carry over.
        UnifiedMcActivity first = trackerOfAPaidOrder();
        String making = serverText("mobile_tracker_make_main_title_status");

        // the app is closed and started again: a new process has new managers, the disk stays
        controller.pause().stop().destroy();
        newProcessManagers();
        UnifiedMcActivity again = startApp();
        waitFor("the order's tracker at the start", () -> again.getFragmentShowing() instanceof TrackerRestaurantFragment
                && screenTexts().contains(making), 30000);
        // The tracker must show this order, checked by the server id the fragment's order carries.
        assertEquals(theOrder().id, ((TrackerRestaurantFragment) again.getFragmentShowing()).getOrder().getOrderIdForServer());
    }

    @Test
    public void aCarOrderIsServedToTheCarOnArrival() throws Exception {
        // A balance of 500 coins lets payWithCoins pay the whole order later in the test.
        signedInWithCoins(500);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // The lambda runs during the order setup of itemInTray and picks "To my car". It then adds
        // a car through the toggle, type, number and colour fields, and saves it before the item
        // is added.
        itemInTray(activity, () -> {
            clickText("To my car");
            findInWindows(R.id.tvContinue).performClick();
            waitFor("the cars", () -> activity.getFragmentShowing() instanceof ChooseCarFragment
                    && findInWindows(R.id.addCarToggleOff) != null);
            findInWindows(R.id.addCarToggleOff).performClick();
            ((EditText) findInWindows(R.id.edtCarType)).setText("Mazda 3");
            ((EditText) findInWindows(R.id.edtCarNum)).setText("1234567");
            ((EditText) findInWindows(R.id.edtCarColor)).setText("אדום");
            findInWindows(R.id.btnSaveCar).performClick();
        });
        payWithCoins();
        waitForTheStartButton(activity);
        // Starting the order by hand is what brings up the tracker that offers serving to the car.
        findInWindows(R.id.startCookingButton).performClick();
        waitFor("the car button on the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && findInWindows(R.id.btnServeToCar) != null && findInWindows(R.id.btnServeToCar).isShown());

        // "I'm at the restaurant with my car"
        findInWindows(R.id.btnServeToCar).performClick();
        String toCar = serverText("mobile_tracker_ready_serve_to_car_main_title_status");
        // The server's carArrivedAt must be set and the tracker must show the serve-to-car status
        // before the calls are checked.
        waitFor("the order on its way to the car", () -> theOrder().carArrivedAt > 0 && screenTexts().contains(toCar));
        assertTrue(server.state().calls.contains("serveToCar"));
        // Once the car is reported the button hides, so it cannot be sent twice.
        waitFor("the car button gone", () -> !findInWindows(R.id.btnServeToCar).isShown());
    }

    @Test
    public void aTakenOrderIsOrderedAgainFromMyOrders() throws Exception {
        // a Wednesday noon, when every store is open
        long noon = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(server.state().stores.zone()).toInstant().toEpochMilli();
        Duration toNoon = Duration.ofMillis(noon - System.currentTimeMillis());
        server.state().clock = Clock.offset(Clock.systemUTC(), toNoon);
        UnifiedMcActivity activity = trackerOfAPaidOrder();
        // the order is taken
        server.state().clock = Clock.offset(Clock.systemUTC(), toNoon.plusMinutes(20));

        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> screenTexts().contains(serverText("pa_my_orders")));
        clickText(serverText("pa_my_orders"));
        waitFor("the taken order in my orders", () -> activity.getFragmentShowing() instanceof MyOrdersFragment
                && findInWindows(R.id.rvMyOrders) != null && ((RecyclerView) findInWindows(R.id.rvMyOrders)).getChildCount() == 1);
        // ivToggleOff expands the order's row, which shows its items and the add-to-tray button.
        findInWindows(R.id.ivToggleOff).performClick();
        waitFor("the order's items", () -> findInWindows(R.id.rlAddToTray) != null && findInWindows(R.id.rlAddToTray).isShown());
        findInWindows(R.id.rlAddToTray).performClick();
        // a new order: the user chooses how and where, as for the first one
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnInRestaurant) != null);
        findInWindows(R.id.btnInRestaurant).performClick();
        waitFor("the stores", () -> findInWindows(R.id.rvStores) != null
                && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvStores)).getChildAt(0).performClick();
        // the store chosen for the first order counts as chosen: its row opens its page, where the user orders
        waitFor("the store's page", () -> findInWindows(R.id.orderFromThisButton) != null
                && findInWindows(R.id.orderFromThisButton).isShown());
        findInWindows(R.id.orderFromThisButton).performClick();
        waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvOptions)).getChildAt(0).performClick();
        findInWindows(R.id.tvContinue).performClick();
        // The menu fragment is matched by a class name containing "Menu". The
        // loadFromUserLastOrder call shows that the server rebuilt the cart from the last order.
        waitFor("the menu with the order's items in the tray", () -> server.state().calls.contains("loadFromUserLastOrder")
                && activity.getFragmentShowing() != null && activity.getFragmentShowing().getClass().getSimpleName().contains("Menu")
                && activity.getFragmentShowing().getView() != null);
        // The server state is locked while its sessions are read, so the cart cannot change while
        // the stream runs.
        synchronized (server.state()) {
            Session session = server.state().sessions.values().stream().filter(x -> !x.cart.verified().isEmpty()).findFirst().orElseThrow();
            // The first verified cart line must have the same groupStr as the order's first line,
            // which shows the item was copied with its choices.
            assertEquals(theOrder().lines.get(0).groupStr, session.cart.verified().get(0).groupStr);
        }
    }

    @Test
    public void aDeliveryIsTrackedWithItsCourierOnTheMap() throws Exception {
        long noon = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(server.state().stores.zone()).toInstant().toEpochMilli();
        // The server clock is set to the same noon in the stores' zone, so the store can be chosen
        // for delivery.
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofMillis(noon - System.currentTimeMillis()));
        signedInWithCoins(500);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        tapThePromotion(activity);
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnDelivery) != null);
        findInWindows(R.id.btnDelivery).performClick();
        waitFor("the delivery screen", () -> findInWindows(R.id.edtSearchAddress) != null);
        EditText search = findInWindows(R.id.edtSearchAddress);
        search.requestFocus();
        // Focus is requested before typing so the address search reacts to the text as it would to
        // typing.
        search.setText("Harbour Road");
        waitFor("the address suggestions", () -> ((RecyclerView) findInWindows(R.id.rvAutoCompleteAddresses)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvAutoCompleteAddresses)).getChildAt(0).performClick();
        waitFor("the stores that deliver there", () -> ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildAt(0).performClick();
        findInWindows(R.id.btnContinue).performClick();
        // The promotion tap with a delivery address adds its item, seen as the homePageSale call
        // and at least one verified cart line.
        waitFor("the item in the tray", () -> server.state().calls.contains("homePageSale") && trayLines() > 0);
        // more of it, up to the delivery's minimum order
        while (trayItemsTotal() < 40) {
            int lines = trayLines();
            activity.findViewById(R.id.tabMain).performClick();
            waitForMainMode();
            tapThePromotion(activity);
            waitFor("one more in the tray", () -> trayLines() == lines + 1);
        }
        payWithCoins();
        waitFor("the delivery tracker", () -> activity.getFragmentShowing() instanceof TrackerDeliveryFragment
                && activity.getFragmentShowing().getView() != null && server.state().calls.contains("getTrackerStatus"));

        // Right after payment the delivery order's status is "1".
        assertEquals("1", ((TrackerDeliveryFragment) activity.getFragmentShowing()).getOrder().getOrderStatus());

        // the courier has left the store when the user comes back to the app
        controller.pause().stop();
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofMillis(noon - System.currentTimeMillis()).plusMinutes(12));
        controller.restart().resume();
        // The wait needs a getGpsLocation call, the map layout shown, two children in the bottom
        // sheet and the ready status joined with the estimated-time text by one space.
        waitFor("the courier on the map", () -> server.state().calls.contains("getGpsLocation")
                && findInWindows(R.id.layoutDeliveryMap).isShown()
                && ((ViewGroup) findInWindows(R.id.bottom_sheet)).getChildCount() == 2
                && screenTexts().contains(serverText("mobile_tracker_status_text_ready") + " " + serverText("mobile_tracker_status_text_estimated_delivery_time")));
        // The bottom sheet's second child is the courier's MapView.
        assertTrue(((ViewGroup) findInWindows(R.id.bottom_sheet)).getChildAt(1) instanceof MapView);
    }

    /**
     * Returns the first session whose cart has any raw lines; it throws if there is none, which is
     * when the app has no cart on the server.
     */
    private Session theSession() {
        synchronized (server.state()) {
            return server.state().sessions.values().stream().filter(x -> !x.cart.lines.isEmpty()).findFirst().orElseThrow();
        }
    }

    /**
     * The total is computed by the server's menu for the session's cart, under the same lock as
     * the session lookup.
     */
    private double trayItemsTotal() {
        synchronized (server.state()) {
            return server.state().menu.itemsTotal(theSession().cart);
        }
    }

    /**
     * Counts verified lines, while theSession picks the session by its raw lines, so a cart whose
     * lines are still unverified gives 0.
     */
    private int trayLines() {
        synchronized (server.state()) {
            return theSession().cart.verified().size();
        }
    }

    /** The managers a new process would have (as AppTestBase makes them before each test). */
    private void newProcessManagers() throws Exception {
        // First the application's managers are reset. Then each manager class and all its
        // superclasses up to Object are searched for a static Companion field; getDeclaredField
        // sees only a class's own fields, so each level is checked separately.
        McApplication app = app();
        app.resetManagers();
        // A copy of the managers list is iterated, so the loop does not walk the application's own
        // list while holders are being reset.
        for (BaseManager manager : new ArrayList<>(app.getManagers())) {
            for (Class<?> c = manager.getClass(); c != Object.class; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field companion = c.getDeclaredField("Companion");
                    companion.setAccessible(true);
                    // Only a Companion that is a SingletonHolder has its cached instance reset;
                    // other companion objects are left alone.
                    if (companion.get(null) instanceof SingletonHolder) {
                        ((SingletonHolder<?>) companion.get(null)).resetInstance();
                    }
                } catch (NoSuchFieldException e) {
                    // no holder of its own
                }
            }
        }
        // The application's managers are reset again after every holder has been cleared, so the
        // cached instances from before are not kept.
        app.resetManagers();
    }
}
