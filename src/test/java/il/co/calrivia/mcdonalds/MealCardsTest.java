/*
 * Checks the saved payment means under My Account and the checkout's card, gift card and meal-card
 * flows against the test server. Each test seeds the signed-in user's saved means in the server
 * state under its lock, then drives the screens by tapping list rows by their text. It then reads
 * back both the screen and the server's recorded call names or stored means. The checkout tests
 * start from TrayTestBase's path to the payment methods sheet. For a paid result, the server's
 * billing is set to paid before the final tap, and startCookingFromStatus then runs the order
 * through to makeOrder.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertTrue;

import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import java.util.List;
import org.junit.Test;
import standin.server.MealCardsApi;
import standin.server.User;

public class MealCardsTest extends TrayTestBase {

    @Test
    public void savedCardIsShownRenamedAndRemoved() throws Exception {
        // The user is cached in the app as signed in before it starts, and the server gets the
        // same email, so the saved means below belong to this session's user.
        cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            // Seeding happens under the state's lock because the server's threads read the same
            // objects.
            User user = server.state().userByEmail(EMAIL);
            // a card a paid card page kept
            MealCardsApi.addSavedMeans(server.state(), user, MealCardsApi.CARD, "Work card", "4242", 0);
        }
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // My Account is a tab whose list may sit in any window, hence findInWindows. The wait
        // needs the credit cards row's server text before tapRow looks for it.
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> findInWindows(R.id.rvAccount) != null
                && visibleTexts(findInWindows(R.id.rvAccount)).contains(serverText("pa_credit_cards")));
        // tapRow dispatches a touch down and up on the matched row, since these rows read touches
        // rather than clicks.
        tapRow(R.id.rvAccount, serverText("pa_credit_cards"));
        waitFor("the saved cards", () -> findInWindows(R.id.rvCreditCards) != null
                && visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Work card"));
        // rename: the edit button opens the name field, a second tap saves it
        findInWindows(R.id.rlEdit).performClick();
        ((android.widget.EditText) findInWindows(R.id.edtCardName)).setText("Home card");
        // The second tap on the edit button saves the typed name. The app sends editUserCard and
        // the row shows the new name.
        findInWindows(R.id.rlEdit).performClick();
        waitFor("the new name", () -> visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Home card"));
        assertTrue(server.state().calls.contains("editUserCard"));
        // Removal asks first in a sheet. Only btnYes confirms it, and the app then sends
        // removeToken.
        findInWindows(R.id.rlDelete).performClick();
        waitFor("the remove sheet", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        waitFor("removeToken", () -> server.state().calls.contains("removeToken"));
        synchronized (server.state()) {
            // After removal, none of the user's means on the server is still marked saved.
            assertTrue(server.state().userByEmail(EMAIL).means.stream().noneMatch(m -> m.saved));
        }
        waitFor("the card gone", () -> !visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Work card"));
    }

    @Test
    public void savedPayPalAndMealCardAreShownAndRemoved() throws Exception {
        // Two PayPal accounts let one be removed while the other is checked as kept. The card and
        // meal card check that each list shows only its own kind.
        cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            User user = server.state().userByEmail(EMAIL);
            MealCardsApi.addSavedMeans(server.state(), user, MealCardsApi.PAYPAL, "My PayPal", "dana@mail", 0);
            MealCardsApi.addSavedMeans(server.state(), user, MealCardsApi.PAYPAL, "Old PayPal", "old@mail", 0);
            MealCardsApi.addSavedMeans(server.state(), user, MealCardsApi.CARD, "Work card", "4242", 0);
            MealCardsApi.addSavedMeans(server.state(), user, MealCardsApi.MEAL_CARD, "Lunch card", "5678", 0);
        }
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> findInWindows(R.id.rvAccount) != null
                && visibleTexts(findInWindows(R.id.rvAccount)).contains(serverText("pa_paypal")));
        tapRow(R.id.rvAccount, serverText("pa_paypal"));
        waitFor("the saved PayPal account", () -> findInWindows(R.id.rvSavedPaypal) != null
                && visibleTexts(findInWindows(R.id.rvSavedPaypal)).contains("Old PayPal"));
        // The delete icon is a view inside the row, so it is clicked through the row that shows
        // the account's name rather than tapped.
        clickInRow(R.id.rvSavedPaypal, "Old PayPal", R.id.ivDelete);
        waitFor("the remove sheet", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        // the list is refilled with the PayPal accounts left, not the credit cards
        waitFor("the PayPal account gone", () -> !visibleTexts(findInWindows(R.id.rvSavedPaypal)).contains("Old PayPal"));
        // After the refill, the remaining account shows its address under its name, and no card
        // from another kind of means appears.
        List<String> shown = visibleTexts(findInWindows(R.id.rvSavedPaypal));
        // each account with its address under its name
        assertTrue(shown.toString(), shown.contains("My PayPal") && shown.contains("dana@mail") && !shown.contains("Work card"));
        // The wait also requires the PayPal list to be gone, so the next tapRow reads My Account's
        // list and not the old one.
        activity.onBackPressed();
        waitFor("my account again", () -> findInWindows(R.id.rvSavedPaypal) == null && findInWindows(R.id.rvAccount) != null);
        tapRow(R.id.rvAccount, serverText("pa_meal_cards"));
        waitFor("the saved meal card", () -> findInWindows(R.id.rvSavedMealCards) != null
                && visibleTexts(findInWindows(R.id.rvSavedMealCards)).contains("Lunch card"));
        // With a single meal card saved, the first rlDelete found is that card's.
        findInWindows(R.id.rlDelete).performClick();
        waitFor("the remove sheet", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        waitFor("the meal card gone", () -> !visibleTexts(findInWindows(R.id.rvSavedMealCards)).contains("Lunch card"));
        synchronized (server.state()) {
            // No means with the meal card's payment id is left for the user.
            assertTrue(server.state().userByEmail(EMAIL).means.stream().noneMatch(m -> MealCardsApi.MEAL_CARD.equals(m.paymentId)));
        }
    }

    @Test
    public void cardInUseIsRemovedFromTheCheckoutsPicker() throws Exception {
        cachedSignedInUser(EMAIL, "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            MealCardsApi.addSavedMeans(server.state(), server.state().userByEmail(EMAIL), MealCardsApi.CARD, "Work card", "4242", 0);
        }
        // toPaymentMethods starts signed in with a promotion's item in the tray, goes through the
        // tray's finish button, and declines the upsale to reach the methods sheet.
        toPaymentMethods();
        // The checkout's picker lists the same saved cards, and a card can be removed from it too.
        tapRow(R.id.orderTypesList, "Credit card");
        waitFor("the saved cards to pay with", () -> findInWindows(R.id.rvCreditCards) != null
                && visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Work card"));
        findInWindows(R.id.rlDelete).performClick();
        waitFor("the remove sheet", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        waitFor("removeToken", () -> server.state().calls.contains("removeToken"));
        waitFor("the card gone", () -> !visibleTexts(findInWindows(R.id.rvCreditCards)).contains("Work card"));
        synchronized (server.state()) {
            // The user had only this card, so the list of means is empty afterwards.
            assertTrue(server.state().userByEmail(EMAIL).means.isEmpty());
        }
        // Removing a card from the picker must not pay for the order.
        assertTrue(!server.state().calls.contains("doPayment"));
    }

    /** From the tray's finish button through the upsale (declined) to the gift card's code sheet. */
    private UnifiedMcActivity toGiftCardCode() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Gift card");
        // With no gift card saved, the app asks first in a sheet, and its yes button leads to the
        // code field.
        waitFor("no gift cards yet", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        waitFor("the gift card's code", () -> findInWindows(R.id.etDrop1) != null);
        return activity;
    }

    @Test
    public void giftCardIsAddedAndPays() throws Exception {
        UnifiedMcActivity activity = toGiftCardCode();
        // The server will report the gift card payment as paid. It is set before the code is sent,
        // so the payment that follows succeeds.
        server.state().billing().setPaidForTest(standin.server.Billing.GIFT_CARD, true);
        ((android.widget.EditText) findInWindows(R.id.etDrop1)).setText("123456789012");
        findInWindows(R.id.btnOk).performClick();
        // startCookingFromStatus steps the looper task by task, since the status screen's
        // repeating animation never lets idle finish.
        startCookingFromStatus(activity);
        assertTrue(server.state().calls.contains("addMealsCard"));
    }

    @Test
    public void giftCardCodeTheFormRefuses() throws Exception {
        toGiftCardCode();
        ((android.widget.EditText) findInWindows(R.id.etDrop1)).setText("123");
        findInWindows(R.id.btnOk).performClick();
        // The expected text is the server's card-field message with the field's name put in its
        // {0} placeholder.
        String refusal = serverText("server_error_card_field").replace("{0}", "Gift card code");
        // The short code is still sent as addMealsCard. The refusal then shows, and no payment
        // follows.
        waitFor("addMealsCard", () -> server.state().calls.contains("addMealsCard"));
        waitFor("the refusal", () -> screenTexts().contains(refusal));
        assertTrue(!server.state().calls.contains("doPayment"));
    }

    /** From the payment methods to the meal-card companies. */
    private UnifiedMcActivity toMealCardCompanies() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Meal card");
        // At least one company row must be bound, because the meal-card test picks a row by
        // position and the other test picks one by text.
        waitFor("the meal card companies", () -> findInWindows(R.id.rvCompanies) != null
                && ((androidx.recyclerview.widget.RecyclerView) findInWindows(R.id.rvCompanies)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void mealCardIsAddedAndPays() throws Exception {
        // a company card of two fields, both sent encrypted as the one-field cards are; the ID's field
        // has no order_num, and comes first
        com.google.gson.JsonObject idField = new com.google.gson.JsonObject();
        // The extra field goes into the fieldsArr of the company keyed "7" under key "1". The card
        // then has two fields: the nine-digit ID in etDrop1 (limit and min_length both 9), and the
        // card number in etDrop2.
        idField.addProperty("key", "id_number");
        idField.addProperty("title", "ID number");
        idField.addProperty("type", "NUMBER");
        idField.addProperty("limit", 9);
        idField.addProperty("min_length", 9);
        server.state().general.getAsJsonObject("meal_cards_typesArr").getAsJsonObject("7")
                .getAsJsonObject("fieldsArr").add("1", idField);
        UnifiedMcActivity activity = toMealCardCompanies();
        // the company card comes first (meal_cards_typesArr's order)
        tap(((androidx.recyclerview.widget.RecyclerView) findInWindows(R.id.rvCompanies)).getChildAt(0));
        waitFor("the card's number field", () -> findInWindows(R.id.etDrop1) != null);
        // Paid is set only after the field shows, but before the confirm sends the card.
        server.state().billing().setPaidForTest(standin.server.Billing.MEAL_CARD, true);
        ((android.widget.EditText) findInWindows(R.id.etDrop1)).setText("123456789");
        ((android.widget.EditText) findInWindows(R.id.etDrop2)).setText("12345678");
        // The two-field card's form confirms with btnYes, not the btnOk of the gift card's code
        // sheet.
        findInWindows(R.id.btnYes).performClick();
        startCookingFromStatus(activity);
        assertTrue(server.state().calls.contains("addMealsCard"));
    }

    @Test
    public void cibusIsDeclinedThenPays() throws Exception {
        UnifiedMcActivity activity = toMealCardCompanies();
        tapRow(R.id.rvCompanies, "Cibus");
        // unpaid: the page ends on its failure page, the app says so and goes back to the companies
        finishPaymentPage(R.id.wvCibus);
        // finishPaymentPage fetches the loaded page without following redirects and reports its
        // Location as the finished page. With billing unpaid, that is the failure page, so the app
        // shows the server's decline message, drops the web view and returns to the companies.
        waitFor("the decline", () -> screenTexts().contains(serverText("server_error_payment_declined"))
                && findInWindows(R.id.wvCibus) == null && findInWindows(R.id.rvCompanies) != null);
        // a failure page whose message has "success" within a word is a decline all the same
        tapRow(R.id.rvCompanies, "Cibus");
        // The given message replaces the json content of the end page. "unsuccessful" holds
        // "success" inside a word, and the app must still treat it as a decline.
        finishPaymentPage(R.id.wvCibus, "The payment was unsuccessful.");
        // (stepping: a wrong success would open the order's status, whose animation idling never ends)
        stepUntil("the decline", () -> screenTexts().contains("The payment was unsuccessful.")
                && findInWindows(R.id.wvCibus) == null && findInWindows(R.id.rvCompanies) != null
                && ((androidx.recyclerview.widget.RecyclerView) findInWindows(R.id.rvCompanies)).getChildCount() > 0);
        // Now marked paid, the same company's payment page ends on success and the order's status
        // opens.
        server.state().billing().setPaidForTest(standin.server.Billing.MEAL_CARD, true);
        tapRow(R.id.rvCompanies, "Cibus");
        finishPaymentPage(R.id.wvCibus);
        startCookingFromStatus(activity);
    }
}
