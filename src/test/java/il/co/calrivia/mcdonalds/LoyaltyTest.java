/*
 * Drives the loyalty screens reached from the account tab, each as a signed-in user whose coin
 * balance signedInWithCoins sets on the test server. Tests compare what the screens show with
 * server state read under its lock. Some change that state mid-flow (lowering a balance, topping
 * up the wallet) to see how the app follows or how the server refuses. Shared helpers open the
 * account tab, the stickers section, or a dessert offered for coins. The sticker test ends by
 * restarting the app as a second user who redeems a shared code through a link.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment;
import il.co.calrivia.mcdonalds.fragments.MenuFragment;
import il.co.calrivia.mcdonalds.fragments.MyAccountFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.McDrivePunchCardsFragment;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import il.co.calrivia.mcdonalds.fragments.PunchCardsFragment;
import il.co.calrivia.mcdonalds.fragments.PunchCardsSectionsFragment;
import il.co.calrivia.mcdonalds.fragments.UserMcCoinsFragment;
import il.co.calrivia.mcdonalds.fragments.mc_wallet.McWalletHistoryFragment;
import java.util.List;
import org.junit.Test;

/** Loyalty from the account tab: the coins and their tabs, spending coins, the wallet, punch cards and stickers. */
public class LoyaltyTest extends TrayAndPaymentTestBase {

    /**
     * Returns once the account fragment shows the wallet label, so the entries on the account
     * screen can be tapped.
     */
    private UnifiedMcActivity signedInOnMyAccount(int coins) throws Exception {
        signedInWithCoins(coins);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_wallet")));
        return activity;
    }

    @Test
    public void showsTheCoinsBalanceAndItsFourTabs() throws Exception {
        UnifiedMcActivity activity = signedInOnMyAccount(120);
        findInWindows(R.id.rlMyMccoinsButton).performClick();
        waitFor("the coins screen", () -> activity.getFragmentShowing() instanceof UserMcCoinsFragment
                && activity.getFragmentShowing().getView() != null);
        assertTrue(server.state().calls.contains("getUserMcMoney"));
        int balance;
        // The balance is read under the server state's lock, as the server may be updating users.
        synchronized (server.state()) {
            balance = server.state().users.get(userId).coinsBalance;
        }
        TextView amount = findInWindows(R.id.tvMccoinsAmount);
        assertEquals(120, balance);
        // The shown amount must be the server's balance as plain digits.
        assertEquals("120", amount.getText().toString());
        TabLayout tabs = findInWindows(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        // Each of the four tab labels is looked up from the server's texts by key; the key is the
        // failure message.
        for (String key : List.of("user_mccoins_total_active_tab_placeholder", "user_mccoins_summaries_tab_placeholder",
                "user_mccoins_redemptions_tab_placeholder", "user_mccoins_expired_tab_placeholder")) {
            assertTrue(key, screenTexts().contains(serverText(key)));
        }
        // the active tab lists the credit of 120
        waitFor("the active coins", () -> screenTexts().contains("120"));
    }

    @Test
    public void showsTheWalletHistory() throws Exception {
        UnifiedMcActivity activity = signedInOnMyAccount(0);
        synchronized (server.state()) {
            // The top-up is made after the account screen opens but before the wallet is opened,
            // so the wallet request already sees the 50.
            server.state().loyalty.topUpWallet(server.state(), userId, 50, "", 365);
        }
        clickText(serverText("pa_wallet"));
        waitFor("the wallet", () -> activity.getFragmentShowing() instanceof McWalletHistoryFragment
                && screenTexts().contains("₪50"));
        assertTrue(server.state().calls.contains("getUserMcWallet"));
        List<String> texts = screenTexts();
        // The loaded amount shows; the empty-redemptions text appears, but the empty-loads text
        // must not.
        assertTrue(texts.contains("50"));
        assertTrue(texts.contains(serverText("server_wallet_no_redemptions")));
        assertFalse(texts.contains(serverText("server_wallet_no_loads")));
    }

    @Test
    public void addsAPunchCodeAndShowsTheServersErrorForAWrongOne() throws Exception {
        UnifiedMcActivity activity = signedInOnMyAccount(0);
        clickText(serverText("pa_punch_cards"));
        waitFor("the punch card sections", () -> activity.getFragmentShowing() instanceof PunchCardsSectionsFragment
                && findInWindows(R.id.rvSections) != null && ((RecyclerView) findInWindows(R.id.rvSections)).getChildCount() == 2);
        ((RecyclerView) findInWindows(R.id.rvSections)).getChildAt(0).performClick();
        waitFor("the coffee cards", () -> activity.getFragmentShowing() instanceof PunchCardsFragment
                && activity.getFragmentShowing().getView() != null && screenTexts().contains("Coffee card"));

        // a wrong code: the server's error
        findInWindows(R.id.tvGotCode).performClick();
        waitFor("the code sheet", () -> findInWindows(R.id.etDrop1) != null && findInWindows(R.id.etDrop1).isShown());
        ((EditText) findInWindows(R.id.etDrop1)).setText("XX0000");
        findInWindows(R.id.btnOk).performClick();
        String wrong = serverText("server_error_punch_code_wrong");
        waitFor("the server's error", () -> screenTexts().contains(wrong));
        clickText(serverText("mobile_alert_btn_confirm"));
        // Confirming the error must close both the alert and the code sheet.
        waitFor("the error and the sheet closed", () -> !screenTexts().contains(wrong) && findInWindows(R.id.etDrop1) == null);

        // a right code: a punch on the coffee card
        activity.onBackPressed();
        waitFor("the sections", () -> activity.getFragmentShowing() instanceof PunchCardsSectionsFragment
                && findInWindows(R.id.rvSections) != null && ((RecyclerView) findInWindows(R.id.rvSections)).getChildCount() == 2);
        ((RecyclerView) findInWindows(R.id.rvSections)).getChildAt(0).performClick();
        waitFor("the coffee cards again", () -> activity.getFragmentShowing() instanceof PunchCardsFragment
                && activity.getFragmentShowing().getView() != null && findInWindows(R.id.tvGotCode) != null);
        findInWindows(R.id.tvGotCode).performClick();
        waitFor("the code sheet", () -> findInWindows(R.id.etDrop1) != null && findInWindows(R.id.etDrop1).isShown());
        ((EditText) findInWindows(R.id.etDrop1)).setText("CF1001");
        findInWindows(R.id.btnOk).performClick();
        waitFor("the punch added", () -> screenTexts().contains(serverText("mobile_punch_card_success_title")));
        synchronized (server.state()) {
            assertTrue(server.state().loyalty.usedPunchCodes.containsKey("CF1001"));
        }
    }
    /**
     * Pays for an item with coins, checks the balance fell by the coins spent, then starts the
     * order and checks the earned coins were credited and shown.
     */
    @Test
    public void paysWithCoinsAndTheBalanceFalls() throws Exception {
        signedInWithCoins(500);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        int before = coinsBalance();
        itemInTray(activity, 0);
        payWithCoins();
        waitForTheStartButton(activity);
        int spent = theOrder().coinsSpent;
        assertTrue(spent > 0);
        // For example, with 500 before and 30 spent, the balance must be 470.
        assertEquals(before - spent, coinsBalance());
        // "I'm here": the order starts and the app takes the balance the server answers
        findInWindows(R.id.startCookingButton).performClick();
        String making = serverText("mobile_tracker_make_main_title_status");
        waitFor("the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && screenTexts().contains(making));
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> activity.getFragmentShowing() instanceof MyAccountFragment && findInWindows(R.id.rlMyMccoinsButton) != null);
        findInWindows(R.id.rlMyMccoinsButton).performClick();
        waitFor("the coins screen", () -> activity.getFragmentShowing() instanceof UserMcCoinsFragment
                && activity.getFragmentShowing().getView() != null);
        // the order's own coins were credited once it started
        int now = coinsBalance();
        // After the order starts, the balance is the one after the spend plus the order's earned
        // coins, and the screen shows the same number.
        assertEquals(before - spent + theOrder().coinsEarned, now);
        assertEquals(Integer.toString(now), ((TextView) findInWindows(R.id.tvMccoinsAmount)).getText().toString());
    }

    @Test
    public void coinsShortOfTheTotalAreRefused() throws Exception {
        signedInWithCoins(500);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        itemInTray(activity, 0);
        // the coins were spent elsewhere after the payment options offered them
        payWithCoins(() -> {
            synchronized (server.state()) {
                server.state().users.get(userId).coinsBalance = 1;
            }
        });
        String refused = serverText("server_error_not_enough_coins");
        waitFor("the server's refusal", () -> screenTexts().contains(refused));
        // After the refusal the order stays unpaid, the balance stays 1, and no order status
        // screen opens.
        assertFalse(theOrder().paid);
        assertEquals(1, coinsBalance());
        assertFalse(activity.getFragmentShowing() instanceof OrderStatusFragment);
    }

    /** The champion stickers' section, opened from My account. */
    private void openStickers(UnifiedMcActivity activity) {
        clickText(serverText("pa_punch_cards"));
        waitFor("the punch card sections", () -> activity.getFragmentShowing() instanceof PunchCardsSectionsFragment
                && findInWindows(R.id.rvSections) != null && ((RecyclerView) findInWindows(R.id.rvSections)).getChildCount() == 2);
        ((RecyclerView) findInWindows(R.id.rvSections)).getChildAt(1).performClick();
        waitFor("the stickers road", () -> activity.getFragmentShowing() instanceof McDrivePunchCardsFragment
                && findInWindows(R.id.rvStickersRoad) != null && ((RecyclerView) findInWindows(R.id.rvStickersRoad)).getChildCount() > 0);
    }

    @Test
    public void collectsStickersAndSendsASpareOneToAFriend() throws Exception {
        UnifiedMcActivity activity = signedInOnMyAccount(0);
        openStickers(activity);
        // two goalkeepers
        for (String code : List.of("DC2001", "DC2002")) {
            // The first code is entered on the road opened above. Before the second, the section
            // is left and reopened, because the previous confirmation closed the sheets.
            if (code.equals("DC2002")) {
                activity.onBackPressed();
                waitFor("the sections", () -> activity.getFragmentShowing() instanceof PunchCardsSectionsFragment
                        && findInWindows(R.id.rvSections) != null && ((RecyclerView) findInWindows(R.id.rvSections)).getChildCount() == 2);
                ((RecyclerView) findInWindows(R.id.rvSections)).getChildAt(1).performClick();
                waitFor("the stickers again", () -> activity.getFragmentShowing() instanceof McDrivePunchCardsFragment
                        && findInWindows(R.id.tvGotCode) != null);
            }
            findInWindows(R.id.tvGotCode).performClick();
            waitFor("the code sheet", () -> findInWindows(R.id.etDrop1) != null && findInWindows(R.id.etDrop1).isShown());
            ((EditText) findInWindows(R.id.etDrop1)).setText(code);
            findInWindows(R.id.btnOk).performClick();
            waitFor("the sticker added", () -> screenTexts().contains(serverText("mobile_punch_card_success_confirm_title")));
            clickText(serverText("mobile_punch_card_success_confirm_title"));
            // Both the success confirmation and the code sheet must be gone before the next code.
            waitFor("the sheets closed", () -> !screenTexts().contains(serverText("mobile_punch_card_success_confirm_title"))
                    && findInWindows(R.id.etDrop1) == null);
        }
        // the road shows the spare one when the section is opened again
        activity.onBackPressed();
        waitFor("the sections", () -> activity.getFragmentShowing() instanceof PunchCardsSectionsFragment);
        activity.onBackPressed();
        waitFor("my account", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_punch_cards")));
        openStickers(activity);
        assertTrue(screenTexts().contains("x2"));
        ((RecyclerView) findInWindows(R.id.rvStickersRoad)).getChildAt(0).performClick();
        String send = serverText("mobile_transfer_sticker_send_to_friend_btn");
        waitFor("the send question", () -> screenTexts().contains(send));
        clickText(send);
        waitFor("the sticker's code", () -> {
            synchronized (server.state()) {
                return !server.state().loyalty.transfers.isEmpty();
            }
        });
        String code;
        synchronized (server.state()) {
            // The first key is taken as the code, since this test creates a single transfer.
            code = server.state().loyalty.transfers.keySet().iterator().next();
        }
        waitFor("the code on the screen", () -> findInWindows(R.id.btnWhite) != null
                && ((TextView) findInWindows(R.id.btnWhite)).getText().toString().trim().equals(code));
        // shared: the message with the code, and a link
        findInWindows(R.id.btnYellow).performClick();
        String shared = sharedText();
        // The shared message must start with the server's template with [X] replaced by the code.
        // The link is taken as the last space-separated token.
        assertTrue(shared.startsWith(serverText("mobile_punch_card_info_msg_to_share").replace("[X]", code)));
        String sharedLink = shared.substring(shared.lastIndexOf(' ') + 1);
        // a friend's code redeemed here: this one is the user's own, which the server refuses
        findInWindows(R.id.tvFriendCode).performClick();
        waitFor("the friend's code sheet", () -> findInWindows(R.id.edtCode) != null && findInWindows(R.id.edtCode).isShown());
        ((EditText) findInWindows(R.id.edtCode)).setText(code);
        findInWindows(R.id.tvApply).performClick();
        String own = serverText("server_error_transfer_own_code");
        waitFor("the server's answer", () -> findInWindows(R.id.tvError) != null
                && own.equals(((TextView) findInWindows(R.id.tvError)).getText().toString()));
        synchronized (server.state()) {
            assertEquals(null, server.state().loyalty.transfers.get(code).usedBy);
        }

        // a friend redeems it on her own phone
        controller.pause().stop().destroy();
        newProcess();
        String friend = cachedSignedInUser("noa@example.com", "Noa", "Cohen", "0527654321");
        synchronized (server.state()) {
            // Every login reward id from the engagement data is added to the second user's account
            // before the app starts.
            for (JsonElement reward : server.state().loyalty.data("engagement").getAsJsonArray("login_rewards")) {
                server.state().loyalty.account(friend).loginRewards.add(reward.getAsJsonObject().get("id").getAsString());
            }
        }
        // she opens the shared link: the friend's code sheet with the code filled in
        startApp(link(sharedLink));
        waitFor("the friend's code sheet", () -> findInWindows(R.id.edtCode) != null && findInWindows(R.id.edtCode).isShown()
                && code.equals(((EditText) findInWindows(R.id.edtCode)).getText().toString()));
        findInWindows(R.id.tvApply).performClick();
        waitFor("the sheet closed", () -> findInWindows(R.id.edtCode) == null);
        synchronized (server.state()) {
            standin.server.Loyalty.Transfer sent = server.state().loyalty.transfers.get(code);
            assertEquals(friend, sent.usedBy);
            // The transfer is marked as used by the second user, and one of her punch cards for
            // the transferred card must have a counter of 1 under the transfer's punch key.
            assertTrue(server.state().loyalty.account(friend).punchCards.values().stream().flatMap(List::stream)
                    .anyMatch(p -> p.cardId.equals(sent.cardId) && p.counters.getOrDefault(sent.punchKey, 0) == 1));
        }
    }

    /** With a promotion's item in the tray, a dessert from the menu: the app offers it for coins. */
    private UnifiedMcActivity coinDessertOffered() throws Exception {
        signedInWithCoins(100);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        itemInTray(activity, 0);
        activity.findViewById(R.id.tabMenu).performClick();
        waitFor("the menu", () -> activity.getFragmentShowing() instanceof MenuFragment && screenTexts().contains("Burgers"));
        RecyclerView categories = activity.findViewById(R.id.rvMenuCategories);
        // The categories list is scrolled to its last entry so that Desserts is on screen before
        // it is tapped.
        categories.scrollToPosition(categories.getAdapter().getItemCount() - 1);
        waitFor("the desserts category", () -> screenTexts().contains("Desserts"));
        clickText("Desserts");
        waitFor("the desserts", () -> screenTexts().contains("Ice Cream Cone"));
        clickText("Ice Cream Cone");
        String withCoins = serverText("mcmoney_linked_item_popup_btn_mc");
        waitFor("the coins question", () -> screenTexts().contains(withCoins));
        return activity;
    }

    @Test
    public void spendsCoinsOnAMenuItem() throws Exception {
        UnifiedMcActivity activity = coinDessertOffered();
        clickText(serverText("mcmoney_linked_item_popup_btn_mc"));
        waitFor("the item builder", () -> activity.getFragmentShowing() instanceof AdditionsPickerFragment
                && screenTexts().contains("40"));
        clickText(serverText("mobile_item_add"));
        waitFor("the dessert in the tray", () -> {
            synchronized (server.state()) {
                // Passes once some session's verified cart lines hold a line costing 40 coins.
                return server.state().sessions.values().stream().anyMatch(s -> s.cart.verified().stream().anyMatch(l -> l.coins == 40));
            }
        });
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment && screenTexts().contains("Ice Cream Cone"));
        // Adding the coin item does not yet take coins; the balance stays 100 until payment.
        assertEquals(100, coinsBalance());
        payWithCoins();
        waitFor("the order status screen", () -> activity.getFragmentShowing() instanceof OrderStatusFragment);
        standin.server.Order order = theOrder();
        // the dessert's 40 coins and the coins that paid the rest
        assertEquals(40 + (int) Math.ceil(order.total), order.coinsSpent);
        assertEquals(100 - order.coinsSpent, coinsBalance());
    }

    @Test
    public void aMenuItemForMoreCoinsThanTheBalanceIsRefused() throws Exception {
        UnifiedMcActivity activity = coinDessertOffered();
        // the coins were spent elsewhere after the app took the balance
        synchronized (server.state()) {
            // A balance of 30 is below the dessert's 40, so the server must refuse the coin offer.
            server.state().users.get(userId).coinsBalance = 30;
        }
        clickText(serverText("mcmoney_linked_item_popup_btn_mc"));
        String refused = serverText("server_error_not_enough_coins");
        waitFor("the server's refusal", () -> screenTexts().contains(refused));
        // After the refusal no item builder opens, the balance stays 30, and no cart line carries
        // coins.
        assertFalse(activity.getFragmentShowing() instanceof AdditionsPickerFragment);
        assertEquals(30, coinsBalance());
        synchronized (server.state()) {
            assertTrue(server.state().sessions.values().stream().allMatch(s -> s.cart.lines.values().stream().allMatch(l -> l.coins == 0)));
        }
    }

    /** The app's top-up of the wallet: a wallet coupon typed at the payment methods. */
    @Test
    public void aWalletCouponLoadsTheWallet() throws Exception {
        signedInWithCoins(0);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        itemInTray(activity, 0);
        activity.findViewById(R.id.tabMyTray).performClick();
        String finish = serverText("mobile_my_tray_finish_order");
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment && screenTexts().contains(finish));
        clickText(finish);
        waitFor("the upsale offer", () -> findInWindows(R.id.btnNo) != null);
        findInWindows(R.id.btnNo).performClick();
        waitFor("the payment methods", () -> findInWindows(R.id.orderTypesList) != null
                && visibleTexts(findInWindows(R.id.orderTypesList)).contains("Coupon"));
        RecyclerView methods = findInWindows(R.id.orderTypesList);
        // Every visible row whose texts include Coupon is tapped through TrayTestBase.tap.
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (visibleTexts(methods.getChildAt(i)).contains("Coupon")) {
                TrayTestBase.tap(methods.getChildAt(i));
            }
        }
        waitFor("the coupon options", () -> findInWindows(R.id.btnInsertManually) != null);
        findInWindows(R.id.btnInsertManually).performClick();
        waitFor("the code field", () -> findInWindows(R.id.edtCoupon) != null);
        ((EditText) findInWindows(R.id.edtCoupon)).setText("W100200");
        findInWindows(R.id.tvApplyCoupon).performClick();
        String loaded = serverText("server_wallet_loaded_title");
        waitFor("the wallet sheet", () -> screenTexts().contains(loaded) && findInWindows(R.id.btnYes) != null);
        synchronized (server.state()) {
            // The coupon must load 50 into the wallet, compared with a delta of 0.
            assertEquals(50, server.state().loyalty.walletBalance(server.state(), userId), 0);
        }
        findInWindows(R.id.btnYes).performClick();
        waitFor("the sheet closed", () -> !screenTexts().contains(loaded));
    }
}
