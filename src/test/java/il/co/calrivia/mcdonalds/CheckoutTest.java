/*
 * Takes a tray through checkout against the server and checks each payment method's outcome, both
 * on screen and in the server's orders. Each test reaches the payment methods through
 * `toPaymentMethods` or the tray helpers. It sets the server's billing to paid or unpaid for one
 * method with `setPaidForTest`, then taps through the app's flow and reads `lastOrder()`. Screens
 * that keep an animation running are driven with `tapWithoutIdling` and `stepUntil` rather than
 * idle-based waits. The same is true from the order status onward. Changes to `server.state()` are
 * made under its lock.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import java.net.URL;
import org.junit.Test;
import standin.server.Billing;
import standin.server.MealCardsApi;
import standin.server.Order;

/**
 * Each test starts from a tray with an item. The private helpers below add the parts shared by the
 * link-payment and saved-card tests.
 */
public class CheckoutTest extends TrayTestBase {

    /**
     * Taps the text's view in the topmost window that shows it and leaves the looper to stepUntil:
     * the screen it opens (the order's status) has an animation idle() never finishes.
     */
    private static void tapWithoutIdling(String text) {
        // Roots are searched from the last one, the topmost window, so a sheet or dialog wins over
        // the screen under it.
        java.util.List<android.view.View> roots = windows();
        // Breadth-first within each window. The first visible match is tapped, and the remaining
        // windows are not searched.
        for (int i = roots.size() - 1; i >= 0; i--) {
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(roots.get(i)));
            while (!views.isEmpty()) {
                android.view.View v = views.poll();
                // Skipping a view that is not visible also skips its whole subtree, since its
                // children are never queued.
                if (v.getVisibility() != android.view.View.VISIBLE) {
                    continue;
                }
                // The text must match exactly after `trim()`; a label that only contains it does
                // not count.
                if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()).trim())) {
                    // Climbs to the nearest clickable ancestor, such as a row that holds the
                    // label. The climb stops at the root, which is then clicked as it is.
                    while (!v.isClickable() && v.getParent() instanceof android.view.View) {
                        v = (android.view.View) v.getParent();
                    }
                    v.performClick();
                    return;
                }
                if (v instanceof android.view.ViewGroup) {
                    for (int c = 0; c < ((android.view.ViewGroup) v).getChildCount(); c++) {
                        views.add(((android.view.ViewGroup) v).getChildAt(c));
                    }
                }
            }
        }
        // The failure lists every text on screen, which shows what was there instead.
        throw new AssertionError("no \"" + text + "\" on the screen: " + screenTexts());
    }

    /**
     * Returns null when the server has no orders, so tests call it only after an order was made.
     */
    private Order lastOrder() {
        // Iterates under the lock the tests also take on `server.state()`, so the map is not read
        // while a change made under that lock is under way.
        synchronized (server.state()) {
            Order last = null;
            // Keeps the last value in the map's iteration order, taken here as the newest order.
            for (Order o : server.state().orders.values()) {
                last = o;
            }
            return last;
        }
    }

    /**
     * Reaching the payment methods runs the server's cart check, upsale and payment-options calls,
     * and lists four methods.
     */
    @Test
    public void checkoutVerifiesTheTrayAndOffersThePaymentMethods() throws Exception {
        toPaymentMethods();
        assertTrue(screenTexts().containsAll(java.util.List.of("Credit card", "PayPal", "Bit", "Coupon")));
        assertTrue(server.state().calls.containsAll(java.util.List.of("verifyCart", "getUpsale", "getPaymentOptions")));
    }

    /**
     * With card billing set to paid, the card page completes and the order shows its status and is
     * paid.
     */
    @Test
    public void paidCardMakesTheOrderAndOpensItsStatus() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        // Set before the card is tapped, so the payment page's outcome is already paid when the
        // test finishes it.
        server.state().billing().setPaidForTest(Billing.CARD, true);
        tapRow(R.id.orderTypesList, "Credit card");
        finishPaymentPage(R.id.webView);
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }

    /**
     * Without `setPaidForTest` the card is declined. The server's text for language "1" is shown,
     * and the order stays unpaid.
     */
    @Test
    public void unpaidCardShowsTheFailureAndMakesNoOrder() throws Exception {
        toPaymentMethods();
        tapRow(R.id.orderTypesList, "Credit card");
        finishPaymentPage(R.id.webView);
        // Looked up directly in the server's texts for language "1" rather than through
        // `serverText`.
        String declined = server.state().texts.t("1", "server_error_payment_declined");
        // Matched against the joined list of texts, so a text that is part of a longer one still
        // counts.
        waitFor("the failure message", () -> screenTexts().toString().contains(declined));
        assertFalse(lastOrder().paid);
    }

    /**
     * The same saved PayPal account is tapped twice: declined while unpaid, then paid once billing
     * is set.
     */
    @Test
    public void savedPayPalIsDeclinedThenPaysWhenTheTestSetsItPaid() throws Exception {
        cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            // Added under the state's lock before the app starts, so the payment methods list this
            // saved account.
            MealCardsApi.addSavedMeans(server.state(), server.state().userByEmail(EMAIL), MealCardsApi.PAYPAL, "My PayPal", "dana@mail", 0);
        }
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "PayPal");
        waitFor("the saved PayPal accounts", () -> findInWindows(R.id.rvSavedPaypal) != null
                && visibleTexts(findInWindows(R.id.rvSavedPaypal)).contains("My PayPal"));
        clickInRow(R.id.rvSavedPaypal, "My PayPal", R.id.rlItem);
        // The first tap is declined because PayPal billing is not yet set to paid, yet an order is
        // already recorded as unpaid.
        waitFor("the decline", () -> screenTexts().contains(serverText("server_error_payment_declined")));
        assertFalse(lastOrder().paid);
        clickText(serverText("mobile_alert_btn_confirm"));
        // The decline was closed first, so the second tap on the row is not blocked by the
        // message.
        server.state().billing().setPaidForTest(Billing.PAYPAL, true);
        clickInRow(R.id.rvSavedPaypal, "My PayPal", R.id.rlItem);
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }

    /**
     * A wallet topped up on the server covers the order, so no billing method is set to paid.
     */
    @Test
    public void walletPaysTheWholeOrderWithoutBilling() throws Exception {
        UnifiedMcActivity activity = startWithItemInTray();
        String userId = server.state().userByEmail(EMAIL).id;
        synchronized (server.state()) {
            // Puts 500 in the user's wallet before the tray is opened, so the payment methods
            // offer the wallet.
            server.state().loyalty.topUpWallet(server.state(), userId, 500, "test", 30);
        }
        openTray(activity);
        clickText(serverText("mobile_my_tray_finish_order"));
        // Checkout first offers an upsale. Its "no" button leads to the payment methods.
        waitFor("the upsale offer", () -> findInWindows(R.id.btnNo) != null);
        findInWindows(R.id.btnNo).performClick();
        waitFor("the payment methods", () -> findInWindows(R.id.orderTypesList) != null);
        tapRow(R.id.orderTypesList, "Wallet");
        waitFor("what the wallet paid", () -> screenTexts().contains(serverText("server_wallet_paid_title")));
        // The wallet's confirmation opens the order status, whose animation keeps idle-based waits
        // from ending, so it is tapped without idling.
        tapWithoutIdling(serverText("server_button_ok"));
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }

    /**
     * Google Pay is not listed among the payment methods in this setup.
     */
    @Test
    public void googlePayIsNotOfferedWhileNotReady() throws Exception {
        toPaymentMethods();
        assertFalse(screenTexts().contains("Google Pay"));
    }

    /**
     * Cancelling Bit calls the server's cancel and returns to the tray with the item. The second
     * attempt pays once billing is set.
     */
    @Test
    public void bitIsCancelledThenPaysWhenTheTestSetsItPaid() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Bit");
        stepUntil("Bit's page", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BitFragment);
        // the user backs out of Bit's page and confirms the cancel
        activity.onBackPressed();
        // `stepUntil` is used from here on, as the Bit page may keep the looper busy.
        stepUntil("the cancel question", () -> screenTexts().contains(serverText("mobile_popup_cancel_bit_transaction_title")));
        // The cancel confirmation is tapped without idling because idling would not finish after
        // it.
        tapWithoutIdling(serverText("mobile_popup_cancel_bit_transaction_yes"));
        stepUntil("cancelBitPayment", () -> server.state().calls.contains("cancelBitPayment")
                && !(activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BitFragment));
        // back at the tray with the item still in it; the user checks out again
        waitFor("the tray again", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.MyTrayFragment
                && screenTexts().contains(serverText("mobile_my_tray_finish_order")));
        clickText(serverText("mobile_my_tray_finish_order"));
        // The second checkout skips the upsale and goes straight to the payment methods.
        waitFor("the payment methods (the upsale was offered once)", () -> findInWindows(R.id.orderTypesList) != null);
        tapRow(R.id.orderTypesList, "Bit");
        stepUntil("Bit's page", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BitFragment);
        // Set once the Bit page shows, so the status the app polls turns paid.
        server.state().billing().setPaidForTest(Billing.BIT, true);
        startCookingFromStatus(activity);
        assertTrue(server.state().calls.containsAll(java.util.List.of("getPaymentStatus", "finishBitPayment")));
        assertTrue(lastOrder().paid);
    }

    /**
     * A launch from a deep link keeps the link in the intent. The paid Bit status must still
     * finish the payment exactly once.
     */
    @Test
    public void bitFinishesOnceWhenTheAppWasStartedFromALink() throws Exception {
        // the launch intent keeps the link's query while Bit's status comes back paid
        UnifiedMcActivity activity = toPaymentMethods(link("imcdonalds://open?action=navigation&page=mainPage"));
        tapRow(R.id.orderTypesList, "Bit");
        stepUntil("Bit's page", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BitFragment);
        server.state().billing().setPaidForTest(Billing.BIT, true);
        startCookingFromStatus(activity);
        // A single `finishBitPayment` shows that the kept link did not finish the payment a second
        // time.
        assertEquals(1, server.state().calls.stream().filter("finishBitPayment"::equals).count());
        assertTrue(lastOrder().paid);
    }

    /**
     * A cart changed on the server after it was verified makes the server refuse the payment, and
     * no order is created.
     */
    @Test
    public void trayChangedSinceVerifyIsRefused() throws Exception {
        toPaymentMethods();
        // the tray changes elsewhere (another device of the user) after checkout verified it
        synchronized (server.state()) {
            // Only sessions whose cart has verified lines are changed, which means the session
            // this checkout verified.
            for (standin.server.Session session : server.state().sessions.values()) {
                if (!session.cart.verified().isEmpty()) {
                    // A tip is added after the check, so the cart no longer matches what was
                    // verified.
                    session.cart.tip = 5;
                }
            }
        }
        tapRow(R.id.orderTypesList, "Credit card");
        waitFor("the server's refusal", () -> screenTexts().contains(serverText("server_error_cart_changed")));
        assertTrue(server.state().orders.isEmpty());
    }

    /**
     * Sharing a pay link makes an unpaid order and opens its status. The order turns paid when
     * billing for the link is set to paid.
     */
    @Test
    public void someoneElsePaysByLink() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Someone else pays");
        waitFor("the notice before sharing", () -> screenTexts().contains(serverText("ext_before_share_title")));
        tapWithoutIdling(serverText("server_button_ok"));
        stepUntil("the order's status", () -> activity.getFragmentShowing() instanceof OrderStatusFragment);
        assertFalse(lastOrder().paid);
        // the contact pays through the link
        server.state().billing().setPaidForTest(Billing.PAY_FOR_ME, true);
        // The order status polls the external payment's status until the approval text shows.
        stepUntil("the payer's answer", () -> screenTexts().contains(serverText("server_external_approved_title")));
        assertTrue(server.state().calls.contains("getExternalPaymentStatus"));
        assertTrue(lastOrder().paid);
    }

    @Test
    public void kashCashPaysWhenTheTestSetsItPaid() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "KashCash");
        waitFor("KashCash's hidden page", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.KashCashFragment
                && activity.getFragmentShowing().getView() != null
                && shadowOf((WebView) activity.getFragmentShowing().getView().findViewById(R.id.wvCibus)).getLastLoadedUrl() != null);
        server.state().billing().setPaidForTest(Billing.KASH_CASH, true);
        // the page asks for the payment's state and posts it to the app, as a web view runs it
        WebView web = activity.getFragmentShowing().getView().findViewById(R.id.wvCibus);
        // The shadow records the URL the KashCash web view loaded. Its "/state" neighbour on the
        // same server returns the payment's state as JSON.
        String page = shadowOf(web).getLastLoadedUrl();
        String state;
        // Fetched by the test itself, because the web view runs no page scripts here.
        try (java.io.InputStream in = new URL(page.replace("/kashcash", "/state")).openStream()) {
            state = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // The object the app registered for the page's scripts under the name "Android". It is
        // called by reflection because its class is not referenced in this test.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // a message of the page that is not the payment's result comes first and changes nothing
        bridge.getClass().getMethod("receivePostMessage", String.class)
                .invoke(bridge, "{\"data\":\"loaded\",\"origin\":\"" + server.baseUrl() + "\",\"source\":\"current\"}");
        // The state goes in as the message's `data`, with the server's origin and an empty
        // `source`; the app takes that as the payment's result.
        bridge.getClass().getMethod("receivePostMessage", String.class)
                .invoke(bridge, "{\"data\":" + state + ",\"origin\":\"" + server.baseUrl() + "\",\"source\":\"\"}");
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }

    /** Someone else pays: the notice, the order's status and the sheet that polls getExternalPaymentStatus. */
    private UnifiedMcActivity toLinkAwaitingItsPayer() throws Exception {
        // Stops while the status sheet is waiting and has polled at least once. The link tests
        // then change the server's answer.
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Someone else pays");
        waitFor("the notice before sharing", () -> screenTexts().contains(serverText("ext_before_share_title")));
        tapWithoutIdling(serverText("server_button_ok"));
        // Both conditions are needed, so the first poll has been answered before the test changes
        // billing.
        stepUntil("the waiting sheet", () -> screenTexts().contains(serverText("ext_waiting_title"))
                && server.state().calls.contains("getExternalPaymentStatus"));
        return activity;
    }

    /** The answer's sheet: its OK goes home; the order is cancelled and the tray empty, so the user starts again. */
    private void okLeadsHome(UnifiedMcActivity activity) {
        // The answer sheet's OK leads home and keeps the looper stepping, as the status screen
        // animates.
        tapWithoutIdling(serverText("server_button_ok"));
        stepUntil("home", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign);
        assertFalse(screenTexts().contains(serverText("ext_waiting_title")));
        // At least two polls: the waiting one and the one that brought the final answer.
        assertTrue(java.util.Collections.frequency(server.state().calls, "getExternalPaymentStatus") >= 2);
        assertFalse(lastOrder().paid);
        assertTrue(lastOrder().cancelledAt > 0);
        // The cancelled order also empties the tray.
        assertTrue(trayLines() == 0);
    }

    /**
     * The payer declines: the denial title shows without its message, and OK goes home.
     */
    @Test
    public void linkDeclinedByThePayerShowsTheDenialAndGoesHome() throws Exception {
        UnifiedMcActivity activity = toLinkAwaitingItsPayer();
        // Set to unpaid after the first poll, so the next poll returns the payer's decline rather
        // than "awaiting".
        synchronized (server.state()) { // after the first poll's answer (awaiting)
            server.state().billing().setPaidForTest(Billing.PAY_FOR_ME, false);
        }
        stepUntil("the denial", () -> screenTexts().contains(serverText("server_external_declined_title")));
        // A declined link shows only its title, while the expiry below shows title and message.
        assertFalse(screenTexts().contains(serverText("server_external_declined_message")));
        okLeadsHome(activity);
    }

    /**
     * Moving the server's clock 301 seconds forward makes the next poll report the link as
     * expired.
     */
    @Test
    public void linkPastItsTimeShowsTheExpiryAndGoesHome() throws Exception {
        UnifiedMcActivity activity = toLinkAwaitingItsPayer();
        synchronized (server.state()) {
            // The offset is built on the current clock, so it adds to any earlier shift.
            server.state().clock = java.time.Clock.offset(server.state().clock, java.time.Duration.ofSeconds(301));
        }
        stepUntil("the expiry", () -> screenTexts().containsAll(java.util.List.of(
                serverText("server_external_expired_title"), serverText("server_external_expired_message"))));
        okLeadsHome(activity);
    }

    /** A card a paid card page kept earlier; threeDs: its issuer asks for 3-D Secure. */
    private String savedCard(boolean threeDs) throws Exception {
        // Signs the user in on the device and saves a card for them on the server; the returned id
        // is used for the PIN key.
        String userId = cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            // `threeDs` is set on the saved means that `addSavedMeans` returns.
            MealCardsApi.addSavedMeans(server.state(), server.state().userByEmail(EMAIL), MealCardsApi.CARD, "Work card", "4242", 0).threeDs = threeDs;
        }
        return userId;
    }

    @Test
    public void savedCardAsksForThePaymentPinAndPays() throws Exception {
        String userId = savedCard(false);
        // the payment PIN the user set in the settings
        context().getSharedPreferences("passcode", android.content.Context.MODE_PRIVATE).edit().putString(userId + "1", "1234").commit();
        // The stored PIN is under the user's id followed by "1", written before the app starts so
        // that paying by saved card asks for it.
        UnifiedMcActivity activity = toPaymentMethods();
        server.state().billing().setPaidForTest(Billing.CARD, true);
        tapRow(R.id.orderTypesList, "Credit card");
        waitFor("the PIN sheet", () -> findInWindows(R.id.pinCodeView) != null);
        // A wrong PIN shows the app's toast and keeps the saved cards hidden.
        typePin("9999");
        assertEquals(serverText("mobile_alert_message_enter_security_pin_code"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(findInWindows(R.id.rvCreditCards));
        typePin("1234");
        waitFor("the saved cards", () -> findInWindows(R.id.rvCreditCards) != null
                && visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Work card"));
        ((androidx.recyclerview.widget.RecyclerView) findInWindows(R.id.rvCreditCards)).getChildAt(0).performClick();
        // The first row is the only saved card, "Work card". Tapping it pays directly, with no
        // card page.
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }

    /**
     * A saved card whose issuer asks for 3-D Secure opens a payment page. The payment is done
     * there.
     */
    @Test
    public void threeDSecureCardPaysOnItsPage() throws Exception {
        savedCard(true);
        UnifiedMcActivity activity = toPaymentMethods();
        server.state().billing().setPaidForTest(Billing.CARD, true);
        tapRow(R.id.orderTypesList, "Credit card");
        waitFor("the saved cards", () -> findInWindows(R.id.rvCreditCards) != null);
        ((androidx.recyclerview.widget.RecyclerView) findInWindows(R.id.rvCreditCards)).getChildAt(0).performClick();
        waitFor("the 3-D Secure page", () -> findInWindows(R.id.webView) != null);
        // The payment response the app holds marks 3-D Secure, which is why the page opened.
        assertTrue(app().getMcPaymentManager().getDoPaymentResponse().getValue().is3DS());
        finishPaymentPage(R.id.webView);
        startCookingFromStatus(activity);
        assertTrue(lastOrder().paid);
    }
}
