/*
 * Runs the app end to end under Robolectric against a StandInServer started on a free port for
 * each test. Before each test it starts the server, clears the app's static application and
 * singleton managers so it behaves like a new process, and saves the server's base URL as the
 * environment before the launcher activity starts. Tests call startApp and then drive the screen
 * through the window helpers (windows, findInWindows, clickText). Between steps, waitFor turns the
 * main looper while the app's network threads get their answers. After each test, the activity is
 * destroyed before the server stops. Server state is read and changed under its own lock.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.JsonParser;
import il.co.calrivia.base.BaseEncryption;
import il.co.calrivia.managers.BaseLanguageManager;
import il.co.calrivia.managers.BaseManager;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.application.McApplication;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.data.UserAuthenticationData;
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign;
import il.co.calrivia.mcdonalds.managers.MyAccountManager;
import il.co.calrivia.mcdonalds.managers.UserCacheManager;
import il.co.calrivia.singleton_holders.SingletonHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import standin.server.Order;
import standin.server.Session;
import standin.server.StandInServer;

/**
 * Starts the stand-in server, points the app at it through the saved environment setting (as the
 * app's own environment switcher does) and runs the app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Created for each test in startServer on port 0, so the operating system picks the port and
     * every test has its own base URL.
     */
    protected StandInServer server;
    /**
     * Set only by startApp, so it stays null in a test that never launches the app, and stopServer
     * checks for that before tearing down.
     */
    protected ActivityController<UnifiedMcActivity> controller;

    /**
     * A device's runtime always has a default uncaught-exception handler (the app's
     * CustomExceptionHandler hands on to it); a plain JVM has none. This one prints, as the JVM does.
     */
    @BeforeClass
    public static void defaultExceptionHandler() {
        // Installs a handler only when none is set, so a handler set earlier in this JVM is kept;
        // the one installed only prints and never ends the process.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                System.err.println("Exception in thread \"" + t.getName() + "\"");
                e.printStackTrace();
            });
        }
    }

    /** Whether the app's log (logcat) goes to stdout, beside the stand-in server's log. */
    protected boolean showsLog() {
        return true;
    }

    @Before
    public void startServer() throws Exception {
        // A subclass returns false from showsLog to keep logcat out of stdout.
        if (showsLog()) {
            ShadowLog.stream = System.out;
        }
        // Started before newProcess and before the environment is written, because the URL saved
        // on the next line comes from this server.
        server = StandInServer.start(0);
        newProcess();
        // Written after newProcess, which keeps what is on disk, and before any startApp, so the
        // launched activity finds this test's server URL under QA_FILE/env rather than the last
        // test's port.
        app().writeToDisk("QA_FILE", "env", server.baseUrl());
    }

    /**
     * The app as a new process has it: the app keeps its application in static fields and its
     * managers in singleton holders, which in this JVM live on from the last test or the last start.
     * What the app saved (files, preferences) stays, as on a device.
     */
    protected void newProcess() throws Exception {
        // Clears the static appInstance through reflection, so no reference to the previous test's
        // application object survives into this one.
        Field cached = McApplication.class.getDeclaredField("appInstance");
        cached.setAccessible(true);
        cached.set(null, null);
        McApplication app = ApplicationProvider.getApplicationContext();
        // The app lists its managers (resetManagers), each is dropped through its own holder
        // (SingletonHolder.resetInstance, as the framework managers' reset() does for theirs), and
        // resetManagers then resets the old ones and builds new ones.
        app.resetManagers();
        // Walks a copy of the list. For each manager it checks every class from the manager's own
        // up to Object, so a holder declared on a superclass is reset as well.
        for (BaseManager manager : new ArrayList<>(app.getManagers())) {
            for (Class<?> c = manager.getClass(); c != Object.class; c = c.getSuperclass()) {
                try {
                    // A Kotlin companion object is reached through the static Companion field. A
                    // class without one throws NoSuchFieldException, which is caught. A companion
                    // that is not a SingletonHolder is left alone.
                    Field companion = c.getDeclaredField("Companion");
                    companion.setAccessible(true);
                    if (companion.get(null) instanceof SingletonHolder) {
                        ((SingletonHolder<?>) companion.get(null)).resetInstance();
                    }
                } catch (NoSuchFieldException e) {
                    // no holder of its own
                }
            }
        }
        // This second call must come after the holder loop: calling resetManagers only once,
        // before it, would build the new managers from the old holders' instances.
        app.resetManagers();
        // managers the app holds but does not list: the language (read from disk anew) and the account's
        BaseLanguageManager.Companion.resetInstance();
        MyAccountManager.Companion.resetInstance();
    }

    @After
    public void stopServer() {
        // frames as before, where a test held them to the clock
        ShadowChoreographer.setPaused(false);
        // Pause, stop and destroy run in lifecycle order, and they run before the server stops, so
        // the activity goes down while its server still answers.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    protected UnifiedMcActivity startApp() {
        // A plain launch with a null intent, as a tap on the launcher icon gives.
        return startApp(null);
    }

    /** Starts the app from its launcher activity with the intent (a link), as the system hands it over. */
    protected UnifiedMcActivity startApp(Intent intent) {
        // A device lists the app's own task, with its activity on top, to the app (the app asks
        // getRunningTasks whether it is in the foreground); Robolectric lists none unless told.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Base and top are the same launcher activity, so the app sees a task of its own with its
        // activity in front.
        task.baseActivity = new ComponentName(context(), UnifiedMcActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // Robolectric's setup() runs create, start, post-create, resume and visible in one call,
        // so the returned activity is already resumed and laid out.
        controller = Robolectric.buildActivity(UnifiedMcActivity.class, intent).setup();
        return controller.get();
    }

    /** The link as a browser sends it; the app's manifest takes it to the launcher activity. */
    protected static Intent link(String url) {
        // Resolving through the package manager fails the test here when the manifest's filters
        // don't take the URL, or send it to another activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + url, target);
        assertEquals(UnifiedMcActivity.class.getName(), target.activityInfo.name);
        // Names the resolved class explicitly, so buildActivity gets an intent that targets the
        // launcher activity.
        return intent.setClassName(context(), target.activityInfo.name);
    }

    /** The text the app shares: the next activity it starts is the system's chooser over a plain-text send. */
    protected String sharedText() {
        ShadowApplication shadow = shadowOf((Application) app());
        // peek leaves the intent queued. getNextStartedActivity then removes it, so a second call
        // waits for the next activity started.
        waitFor("the share chooser", () -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT, which is where
        // Intent.createChooser puts it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    protected static McApplication app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The app's text for a key, as the stand-in server's data gives it (Hebrew, the app's default language). */
    protected String serverText(String key) {
        // Reads the server's text table directly, so an assertion compares the screen with what
        // the server serves rather than with a fixed string.
        return server.state().texts.t("1", key);
    }

    /** The root views of the app's windows (the activity, dialogs, bottom sheets), the topmost last. */
    protected static List<View> windows() {
        // WindowManagerGlobal holds every attached root view, so dialog and sheet windows are
        // reached even though they are not in the activity's own view tree.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            roots.add(global.getRootView(name));
        }
        return roots;
    }

    /** The visible texts of every window, the topmost last. */
    protected static List<String> screenTexts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            out.addAll(visibleTexts(root));
        }
        return out;
    }

    /** The view with the id in the topmost window that has one. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findInWindows(int id) {
        List<View> roots = windows();
        // Searches from the last root down, so a view in a dialog wins over one with the same id
        // in the activity beneath. It returns null when no window has the id. The cast is
        // unchecked, so a wrong T fails only at the caller's use.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    /** The visible view showing the text in the topmost window that shows it. */
    protected static View findTextInWindows(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the visible text (the first clickable view holding it) in the topmost window that shows it. */
    protected void clickText(String text) {
        View v = findTextInWindows(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + screenTexts());
        }
        // Climbs from the matched text to its nearest clickable ancestor, because a row usually
        // takes the click on a parent. When nothing is clickable it stops at the root view, whose
        // parent is not a View, and clicks that.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted (listeners, fragment transactions) before the test looks at
        // the screen again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not go into it.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact after trimming: "OK " matches "OK", but a longer text containing it
        // does not. The walk is depth-first and returns the first match in child order.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Start-up has handed over to the main mode: the bottom tabs are shown and the home tab is open. */
    protected void waitForMainMode() {
        UnifiedMcActivity activity = controller.get();
        // Null checks come first because the bottom navigation and the shown fragment only exist
        // after start-up. A non-null getView means the home fragment's view has been created, not
        // just that the fragment is attached.
        waitFor("the main mode", () -> activity.getBottomNavigation() != null
                && activity.getBottomNavigation().getVisibility() == View.VISIBLE
                && activity.getFragmentShowing() instanceof MainFragmentNewDesign
                && activity.getFragmentShowing().getView() != null);
    }

    /**
     * A user who signed in on this device before: the account is registered and confirmed on the
     * stand-in server (authUser, then the code it sent), and the app keeps the user for silent
     * login as its own sign-in does (UserCacheManager.saveSilentLoginInfo). Returns the user id.
     */
    protected String cachedSignedInUser(String email, String firstName, String lastName, String phone) throws Exception {
        // e-mail and code encrypted, as the app sends them
        BaseEncryption encryption = BaseEncryption.Companion.getInstance();
        // Only the e-mail is encrypted; names, phone and the terms flag go as plain form fields.
        // post fails the test if the server answers with status false.
        String auth = post("authUser", "servicePayload[email]", encryption.encryptAes(email), "servicePayload[first_name]", firstName,
                "servicePayload[last_name]", lastName, "servicePayload[cellphone]", phone, "servicePayload[terms]", "1");
        // The token is read from data.two_factor_auth.token. A missing object on that path throws
        // here, which fails the test.
        String token = JsonParser.parseString(auth).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("two_factor_auth").get("token").getAsString();
        // lastSentCode is the code the server recorded when authUser sent it, so it belongs to
        // this registration as long as nothing else asked for a code in between.
        post("validateTwoFactorAuthLogin", "token", token, "code", encryption.encryptAes(server.state().lastSentCode));
        User user = new User();
        user.setUserID(server.state().userByEmail(email).id);
        user.setEmail(email);
        // The saved user carries only the server's id and the e-mail, with an empty
        // UserAuthenticationData.
        app().getUserCacheManager().saveSilentLoginInfo(user, new UserAuthenticationData());
        // Polls the disk instead of assuming the save is done on return; the check reads back the
        // file and key that UserCacheManager names for silent login.
        waitFor("the silent-login cache on disk",
                () -> app().readFromDisk(UserCacheManager.FILE_NAME_SILENT_LOGIN, UserCacheManager.KEY_SILENT_LOGIN_INFO) != null);
        return user.getUserID();
    }

    /** A restaurant order of the user at the first store (49), paid, placed and started at the time. */
    protected Order startedRestaurantOrder(String userId, long started) {
        // Holds the server state's lock across the new id, the store lookup and the insert, so
        // they happen as one step for anything else that locks the same state, as sessionStore
        // does.
        synchronized (server.state()) {
            Order order = new Order(server.state().nextId(), userId);
            order.storeId = server.state().stores.all().get(0).get("id").getAsString();
            order.pickupChannel = 1;
            order.packingChannel = 1;
            order.paid = true;
            order.total = 49;
            order.placedAt = started;
            order.startedAt = started;
            server.state().orders.put(order.id, order);
            return order;
        }
    }

    protected String post(String method, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Reads the arguments two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // at the last key. Keys and values are URL-encoded in UTF-8, so servicePayload[email] goes
        // out as servicePayload%5Bemail%5D.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        // The URL is baseUrl + API_PREFIX + "8.7/" + method, so authUser is posted to that prefix
        // followed by 8.7/authUser.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + StandInServer.API_PREFIX + "8.7/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // getInputStream is what sends the request and waits for the reply. An HTTP error status
        // makes it throw IOException, which fails the test.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A reply with status false fails the test with the whole answer in the message; a
            // reply with no status field throws a NullPointerException here.
            if (!JsonParser.parseString(answer).getAsJsonObject().get("status").getAsBoolean()) {
                throw new AssertionError(method + " failed: " + answer);
            }
            return answer;
        }
    }

    /** Runs the main looper (and the network threads beside it) until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time, because the server and the app's requests run on real
        // threads. The looper's clock is advanced separately by idleFor.
        long until = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the first round, so one that already holds costs only
        // the final idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the main looper's clock 50 ms, running due and delayed tasks, then
            // sleeps 10 ms of real time so network threads can post their results. With the
            // default 20000 ms that is at most about 2000 rounds, up to 100 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Once the condition holds, a last idle runs whatever the final round posted, so the
        // screen is settled when waitFor returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // Default timeout of 20 s of real time.
        waitFor(what, condition, 20000);
    }

    /** The order-method sheet's answer: in the restaurant, at the first store, its first packing. */
    protected void orderInTheRestaurantAtTheFirstStore() {
        // The default choice taps the first packing option and then Continue.
        orderInTheRestaurantAtTheFirstStore(() -> {
            // the store's menu is read before the user goes on (the order's setup waits for it)
            waitFor("the store's menu", () -> Boolean.TRUE.equals(app().getStoresManager().getDidFinishMenuParsing().getValue()));
            ((RecyclerView) findInWindows(R.id.rvOptions)).getChildAt(0).performClick();
            findInWindows(R.id.tvContinue).performClick();
        });
    }

    /** As above, with the user's own steps from the packing choices on. */
    protected void orderInTheRestaurantAtTheFirstStore(Runnable packingChoice) {
        // Each tap waits for the next view to appear, because each step loads data from the server
        // first. The first store row is always the one chosen.
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnInRestaurant) != null);
        findInWindows(R.id.btnInRestaurant).performClick();
        // Waits for rows, not just the list, because the RecyclerView lays out children only after
        // its adapter has the stores.
        waitFor("the stores", () -> findInWindows(R.id.rvStores) != null
                && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvStores)).getChildAt(0).performClick();
        waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > 0);
        // Runs with the packing options on screen, so a caller can pick another row or stop before
        // Continue.
        packingChoice.run();
    }

    /** Types a PIN into the PIN sheet, a digit at a time. */
    protected void typePin(String pin) {
        android.widget.EditText pinView = findInWindows(R.id.pinCodeView);
        for (char c : pin.toCharArray()) {
            // Appending one character at a time fires the view's text watchers once per digit, as
            // typing does, rather than once for the whole PIN.
            pinView.append(String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper while requests run. */
    protected void settle(long millis) {
        // Unlike waitFor it has no condition and always runs the full time, in the same 50 ms
        // looper steps with 10 ms real sleeps.
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the visible views under root, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-blank texts are kept, trimmed. Buttons and edit fields count too, since they
        // extend TextView.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the window to a PNG (Robolectric native graphics). */
    public static File screenshot(View root, File out) throws Exception {
        // Math.max(1, ...) stops a view that is not laid out yet (0 px) from making createBitmap
        // throw on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    protected static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The promotion rows of the home list that show their picture, in the list's order. */
    protected static List<ImageView> promotionPictures(RecyclerView list) {
        List<ImageView> pictures = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts only if it is itself an ImageView with a drawable and a laid-out
            // height. Rows whose picture has not loaded, or that have collapsed to 0 px, are left
            // out. Only children the RecyclerView has laid out are seen, not every item of the
            // adapter.
            if (row instanceof ImageView && ((ImageView) row).getDrawable() != null && row.getHeight() > 0) {
                pictures.add((ImageView) row);
            }
        }
        return pictures;
    }

    /** The store of the server session that has one. */
    protected String sessionStore() {
        // Returns the first session with a store in the map's iteration order, or null when none
        // has one. Which session is found first among several depends on that order.
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                if (session.storeId != null) {
                    return session.storeId;
                }
            }
        }
        return null;
    }
}
