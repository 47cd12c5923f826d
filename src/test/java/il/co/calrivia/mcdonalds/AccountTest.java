/*
 * Drives the app's sign-in, registration and personal area through its real screens and checks
 * each step against what the server recorded. Each test starts the app with `startApp` or a
 * private opener. It types or taps through fragments and waits on the fragment showing and the
 * visible texts. It then asserts on `server.state()`: the calls list, the last sent code and the
 * user records. `knownUser` and `cachedSignedInUser` prepare the server or the device before the
 * app starts. `untilTheAppRestarts` and `startedAgain` must run in that order to follow a restart
 * into a fresh activity.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import il.co.calrivia.base.BaseEncryption;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AccountExistsFragment;
import il.co.calrivia.mcdonalds.fragments.AuthenticationFragment;
import il.co.calrivia.mcdonalds.fragments.ChooseLanguageFragment;
import il.co.calrivia.mcdonalds.fragments.MyAccountFragment;
import il.co.calrivia.mcdonalds.fragments.RegistrationDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.SettingsFragment;
import il.co.calrivia.mcdonalds.fragments.VerifyCodeFragment;
import java.security.Permission;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

/** Sign-in, registration and the personal area, from the my-account tab. */
public class AccountTest extends AppTestBase {

    /** An account the server knows (registered and confirmed before), not signed in on this device. */
    private void knownUser(String email, String firstName, String lastName, String phone) throws Exception {
        // Registers the user over the server's own API, outside the app: `authUser` creates the
        // account and sends a code. The answer's `data.two_factor_auth.token` ties that code to
        // the request. Validating with the encrypted `lastSentCode` confirms the account, so the
        // app later finds it known. The server sees one `validateTwoFactorAuthLogin` here, which
        // later tests count.
        BaseEncryption encryption = BaseEncryption.Companion.getInstance();
        String auth = post("authUser", "servicePayload[email]", encryption.encryptAes(email), "servicePayload[first_name]", firstName,
                "servicePayload[last_name]", lastName, "servicePayload[cellphone]", phone, "servicePayload[terms]", "1");
        String token = JsonParser.parseString(auth).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("two_factor_auth").get("token").getAsString();
        post("validateTwoFactorAuthLogin", "token", token, "code", encryption.encryptAes(server.state().lastSentCode));
    }

    /**
     * The my-account tab shows the sign-in screen only while nobody is signed in. The wait needs
     * the fragment's view as well, because the helpers below look up fields in it.
     */
    private UnifiedMcActivity openSignIn() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the sign-in screen", () -> activity.getFragmentShowing() instanceof AuthenticationFragment
                && activity.getFragmentShowing().getView() != null);
        return activity;
    }

    /**
     * Works on whatever fragment is showing, so callers must first wait for the sign-in screen.
     * Continue sends the e-mail only if the form accepts it.
     */
    private void typeEmail(UnifiedMcActivity activity, String email) {
        View screen = activity.getFragmentShowing().getView();
        ((EditText) screen.findViewById(R.id.retEmail)).setText(email);
        screen.findViewById(R.id.btnContinue).performClick();
    }

    /** Types the code into the code screen's boxes, one digit a box, as the keyboard does (deleting a code there first). */
    private void typeCode(UnifiedMcActivity activity, String code) {
        // `pinCodeView` may hold children that are not text boxes; both loops skip them by their
        // type check.
        ViewGroup boxes = activity.getFragmentShowing().getView().findViewById(R.id.pinCodeView);
        // Empties filled boxes from the last one back, as repeated deletes would. Boxes that are
        // already empty are left alone.
        for (int i = boxes.getChildCount() - 1; i >= 0; i--) {
            if (boxes.getChildAt(i) instanceof EditText && ((EditText) boxes.getChildAt(i)).length() > 0) {
                ((EditText) boxes.getChildAt(i)).setText("");
            }
        }
        // Fills boxes left to right, one character each, and stops at whichever runs out first.
        // For example, "1234" over four boxes puts '1','2','3','4' in them. Extra characters are
        // dropped when there are fewer boxes.
        int digit = 0;
        for (int i = 0; i < boxes.getChildCount() && digit < code.length(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(String.valueOf(code.charAt(digit++)));
            }
        }
        // Runs the work the last digit posted on the main looper, such as sending the code, before
        // the caller waits on the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForCodeScreen(UnifiedMcActivity activity) {
        waitFor("the code screen", () -> activity.getFragmentShowing() instanceof VerifyCodeFragment
                && activity.getFragmentShowing().getView() != null);
    }

    /**
     * Signs in with an existing account: e-mail, code, then the account screen with the server's
     * first name.
     */
    @Test
    public void aKnownUserSignsInWithTheCodeIntoTheAccountScreen() throws Exception {
        knownUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "dana@example.com");
        waitForCodeScreen(activity);
        // The code screen shows the phone number the code went to, which is the one `knownUser`
        // registered.
        assertTrue(screenTexts().contains("0501234567"));

        typeCode(activity, server.state().lastSentCode);
        waitFor("the account screen", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_settings")));
        assertEquals("Dana", app().getUserManager().getUser().getFirstName());
        List<String> calls = server.state().calls;
        // The app's validation comes after the app's own `authUser`. Using `lastIndexOf` skips the
        // pair that `knownUser` sent earlier.
        assertTrue(calls.lastIndexOf("validateTwoFactorAuthLogin") > calls.lastIndexOf("authUser"));
    }

    /**
     * A fresh e-mail: the server names the missing fields, the form shows them, the terms must be
     * read and confirmed, and a code finishes the account.
     */
    @Test
    public void aNewUserRegistersWithTheDetailsTheServerAsksFor() {
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "noa@example.com");
        waitFor("the registration details", () -> activity.getFragmentShowing() instanceof RegistrationDetailsFragment
                && activity.getFragmentShowing().getView() != null);
        // the server's message with its answer (4001, the fields it misses), closed
        waitFor("the server's message", () -> screenTexts().contains(serverText("server_error_missing_fields")));
        // Closes the server's message so the form underneath can be filled.
        clickText(serverText("mobile_alert_btn_confirm"));
        View form = activity.getFragmentShowing().getView();
        // A brand-new account misses every field, so the first-name field is shown; compare the
        // partial case further down.
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtFirstName).getVisibility());
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Noa");
        ((EditText) form.findViewById(R.id.edtLastName)).setText("Cohen");
        ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText("0527654321");
        // the terms, read and approved
        form.findViewById(R.id.tvTermsText).performClick();
        // The terms open in a separate window, so the web view is searched across all windows
        // rather than in the form.
        waitFor("the terms", () -> findInWindows(R.id.webView) != null);
        WebView terms = findInWindows(R.id.webView);
        // The terms arrive as HTML given to `loadDataWithBaseURL`, so the shadow's last loaded
        // data holds the text.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Orders placed in the app are prepared"));
        findInWindows(R.id.btnConfirm).performClick();
        // Confirming must both tick the form's checkbox and close the terms window before Continue
        // is pressed.
        waitFor("the terms approved", () -> ((CheckBox) form.findViewById(R.id.cbAllowTerms)).isChecked() && findInWindows(R.id.webView) == null);
        form.findViewById(R.id.btnContinue).performClick();

        // A valid form sends the details and leads to the same code screen as sign-in.
        waitForCodeScreen(activity);
        typeCode(activity, server.state().lastSentCode);
        String welcome = serverText("mobile_signup_popup_main_title");
        waitFor("the registration's welcome", () -> screenTexts().contains(welcome));
        clickText(serverText("mobile_signin_popup_button"));
        waitFor("the account screen", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_settings")));
        // The server's record proves the registration went through: the account is verified and
        // holds the form's values.
        standin.server.User user = server.state().userByEmail("noa@example.com");
        assertTrue(user.verified);
        assertEquals("Cohen", user.lastName);
        assertEquals("0527654321", user.phone);
    }

    /**
     * An empty e-mail fails at once, with no wait. An address without a top-level part is refused
     * after the form's check runs. Neither reaches the server.
     */
    @Test
    public void theSignInFormRefusesAnEmptyOrMalformedEmail() {
        UnifiedMcActivity activity = openSignIn();
        String error = serverText("mobile_signin_error_txt");
        assertFalse(screenTexts().contains(error));

        typeEmail(activity, "");
        assertTrue(screenTexts().contains(error));
        typeEmail(activity, "dana@example");
        // Gives the form's delayed check time to run before the error text is read.
        settle(300);
        assertTrue(screenTexts().contains(error));
        assertFalse(server.state().calls.contains("authUser"));
        assertTrue(activity.getFragmentShowing() instanceof AuthenticationFragment);
    }

    /**
     * Two wrong codes each show the app's error. The third is answered by the server's own
     * attempts error, and the user stays signed out.
     */
    @Test
    public void aWrongCodeShowsTheErrorAndTooManyEndTheCode() throws Exception {
        knownUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "dana@example.com");
        waitForCodeScreen(activity);
        String code = server.state().lastSentCode;
        // Changes only the first digit, so the result always differs from the real code. For
        // example, "1234" becomes "2234" and "5678" becomes "1678".
        String wrong = code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1);

        String wrongCode = serverText("mobile_verification_code_error_txt");
        assertFalse(screenTexts().contains(wrongCode));
        typeCode(activity, wrong);
        waitFor("the wrong-code error", () -> screenTexts().contains(wrongCode));
        typeCode(activity, wrong);
        // Three validations in all: one from `knownUser` and two wrong attempts here. The count
        // tells the second error apart from the first, which is still on screen.
        waitFor("the second attempt's error", () -> server.state().calls.stream().filter("validateTwoFactorAuthLogin"::equals).count() == 3
                && screenTexts().contains(wrongCode));
        // the third wrong attempt ends the code: the server's own text
        typeCode(activity, wrong);
        String tooMany = serverText("server_error_code_attempts");
        waitFor("the server's error", () -> screenTexts().contains(tooMany));
        // After the code is used up the app stays on the code screen and nobody is signed in.
        assertTrue(activity.getFragmentShowing() instanceof VerifyCodeFragment);
        assertFalse(app().getUserManager().isLoggedIn());
    }

    /**
     * The form shows only the fields the server's 4001 answer lists, and checks phone length and
     * terms before it sends.
     */
    @Test
    public void theRegistrationFormAsksOnlyForTheFieldsTheServerMisses() throws Exception {
        // an account begun before with its names, whose cellphone is still missing (the server answers 4001)
        try {
            // The server refuses this call because the cellphone is missing, and `post` reports
            // that as an `AssertionError`. The catch lets the test go on with a half-made account.
            post("authUser", "servicePayload[email]", BaseEncryption.Companion.getInstance().encryptAes("gil@example.com"),
                    "servicePayload[first_name]", "Gil", "servicePayload[last_name]", "Shani");
        } catch (AssertionError missingCellphone) {
            // expected
        }
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "gil@example.com");
        waitFor("the registration details", () -> activity.getFragmentShowing() instanceof RegistrationDetailsFragment
                && activity.getFragmentShowing().getView() != null);
        View form = activity.getFragmentShowing().getView();
        // Only the cellphone is missing, so only the phone field shows, and the names are hidden
        // with `GONE`.
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtPhoneNumber).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edtFirstName).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edtLastName).getVisibility());

        // without the terms and with a short number the form sends nothing
        ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText("052");
        form.findViewById(R.id.btnContinue).performClick();
        settle(300);
        assertTrue(screenTexts().containsAll(List.of(serverText("mobile_signup_completion_details_error_phone"),
                serverText("mobile_signup_completion_terms_of_service_error"))));
        // Two `authUser` calls: the one above and the app's one on the e-mail. The refused form
        // added none.
        assertEquals(2, server.state().calls.stream().filter("authUser"::equals).count());

        ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText("0521112222");
        // The click ticks the terms checkbox through its listener, as a tap would.
        form.findViewById(R.id.cbAllowTerms).performClick();
        form.findViewById(R.id.btnContinue).performClick();
        waitForCodeScreen(activity);
        // The server saved the phone before sending the code, so it is there on the code screen
        // already.
        assertEquals("0521112222", server.state().userByEmail("gil@example.com").phone);
    }

    /**
     * Asking for a new code changes `lastSentCode`. The sign-in then succeeds with the newer code.
     */
    @Test
    public void aResentCodeReplacesTheFirstOne() throws Exception {
        knownUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "dana@example.com");
        waitForCodeScreen(activity);
        // Kept to wait until the server has sent a code other than this one.
        String first = server.state().lastSentCode;

        activity.getFragmentShowing().getView().findViewById(R.id.tvDidNotReceive).performClick();
        // Both conditions are needed: the resend call alone may not yet have replaced the stored
        // code.
        waitFor("the new code", () -> server.state().calls.contains("resendTwoFactorAuthLogin") && !first.equals(server.state().lastSentCode));
        // Lets the code screen take in the resend's answer before new digits are typed.
        settle(200);
        typeCode(activity, server.state().lastSentCode);
        waitFor("the account screen", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_settings")));
    }

    /**
     * Registers a new e-mail with the cellphone that `knownUser` already gave another account. The
     * phone is saved only once the user chooses a new account.
     */
    @Test
    public void aCellphoneOfAnotherAccountIsTakenForANewAccountOnceTheUserConfirms() throws Exception {
        knownUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "noa@example.com");
        waitFor("the registration details", () -> activity.getFragmentShowing() instanceof RegistrationDetailsFragment
                && screenTexts().contains(serverText("server_error_missing_fields")));
        clickText(serverText("mobile_alert_btn_confirm"));
        View form = activity.getFragmentShowing().getView();
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Noa");
        ((EditText) form.findViewById(R.id.edtLastName)).setText("Cohen");
        ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText("0501234567");
        form.findViewById(R.id.cbAllowTerms).performClick();
        form.findViewById(R.id.btnContinue).performClick();

        waitFor("the account question", () -> activity.getFragmentShowing() instanceof AccountExistsFragment
                && screenTexts().containsAll(List.of(serverText("server_error_login_conflict"), serverText("override_user_notice"))));
        // While the conflict is open, the new account's phone on the server is still empty.
        assertEquals("", server.state().userByEmail("noa@example.com").phone);
        // Closes the conflict message so that the account question's buttons can be tapped.
        clickText(serverText("mobile_alert_btn_confirm"));
        // a new account with this cellphone: sent again, approved
        clickText(serverText("loigin_popup_new_account_btn"));
        waitForCodeScreen(activity);
        // Sent again with the user's consent, the cellphone now belongs to the new account.
        assertEquals("0501234567", server.state().userByEmail("noa@example.com").phone);
    }

    /** A signed-in user (silent login at the start) on the account screen. */
    private UnifiedMcActivity openAccount() throws Exception {
        // Stores a signed-in user on the device before the app starts, so start-up performs a
        // silent login rather than sign-in.
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // The account tab must be tapped only after the silent login. Otherwise it would open the
        // sign-in screen.
        waitFor("the silent login", () -> app().getUserManager().isLoggedIn());
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the account screen", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_settings")));
        return activity;
    }

    /**
     * The greeting joins the first and last names. The menu shows each of the server's labels, and
     * the bottom bar marks the account tab.
     */
    @Test
    public void thePersonalAreaShowsTheUserAndItsActions() throws Exception {
        UnifiedMcActivity activity = openAccount();
        assertTrue(screenTexts().containsAll(List.of("שלום Dana Levi", serverText("pa_my_orders"), serverText("pa_favorite_restaurants"),
                serverText("pa_cars"), serverText("pa_settings"), serverText("pa_language"), serverText("pa_logout"))));
        assertEquals(UnifiedMcActivity.NavigationTabEnum.TAB_MY_ACCOUNT.getId(), activity.getBottomNavigation().getSelectedItemId());

        // signing out asks first; "no" keeps the user
        clickText(serverText("pa_logout"));
        waitFor("the sign-out question", () -> screenTexts().contains(serverText("logout_confirm_popup")));
        // Answering "no" must close the question without calling `logout` and keep the user signed
        // in.
        clickText(serverText("mobile_alert_btn_no"));
        waitFor("the question to close", () -> !screenTexts().contains(serverText("logout_confirm_popup")));
        assertTrue(app().getUserManager().isLoggedIn());
        assertFalse(server.state().calls.contains("logout"));
    }

    /**
     * The server's general settings name two button keys. Opening the account screen twice must
     * still list each key once, in the settings' order.
     */
    @Test
    public void theCoinsAndBenefitsButtonsAreTakenOnceWhenTheAccountScreenOpensAgain() throws Exception {
        // Added before the app starts, so the general settings the app loads at start-up include
        // them.
        server.state().general.addProperty("personal_area_my_mccoins_id", "myMcMoney");
        server.state().general.addProperty("personal_area_my_benefits_id", "myGifts");
        UnifiedMcActivity activity = openAccount();
        activity.findViewById(R.id.tabMain).performClick();
        waitForMainMode();
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the account screen again", () -> activity.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().contains(serverText("pa_settings")));
        // Exactly these two keys, in this order: a second opening that added them again would give
        // four.
        assertEquals(List.of("myMcMoney", "myGifts"),
                app().getMyAccountManager().getButtonsItemsList().stream().map(item -> item.getKey()).toList());
    }

    /**
     * The header's centre button leads to an order that is under way once its owner signs in.
     */
    @Test
    public void theHeaderLeadsToTheOrderUnderWayOnceSignedIn() throws Exception {
        // the order's tracker animates without end: its frames wait for the clock
        ShadowChoreographer.setPaused(true);
        knownUser("dana@example.com", "Dana", "Levi", "0501234567");
        // The order is created on the server for Dana's id at the server's current time, before
        // the app starts.
        startedRestaurantOrder(server.state().userByEmail("dana@example.com").id, server.state().now());
        // she signs in by code: the account screen comes first, her orders after it
        UnifiedMcActivity activity = openSignIn();
        typeEmail(activity, "dana@example.com");
        waitForCodeScreen(activity);
        typeCode(activity, server.state().lastSentCode);
        // Kept once and polled, because the header's button shows up only after the orders are
        // loaded following sign-in.
        TextView toTheOrder = activity.getHeaderView().findViewById(R.id.btnCenterAction);
        waitFor("the header's button to the order under way", () -> toTheOrder.isShown()
                && serverText("my_order_item_active_order_status").equals(toTheOrder.getText().toString()));
    }

    /**
     * Opens the personal details from the account screen. The phone text tells that the user's
     * details have loaded.
     */
    private SettingsFragment openSettings() throws Exception {
        UnifiedMcActivity activity = openAccount();
        clickText(serverText("pa_settings"));
        // The wait needs the phone text as well as the fragment, because the details fill in after
        // the fragment shows.
        waitFor("the personal details", () -> activity.getFragmentShowing() instanceof SettingsFragment
                && screenTexts().contains("0501234567"));
        return (SettingsFragment) activity.getFragmentShowing();
    }

    /**
     * Changing the cellphone sends a code to the new number. The server keeps the old phone until
     * the code is confirmed, and then saves the name and phone together.
     */
    @Test
    public void aNewCellphoneIsSavedOnceItsSmsCodeIsConfirmed() throws Exception {
        SettingsFragment settings = openSettings();
        UnifiedMcActivity activity = controller.get();
        View screen = settings.getView();
        clickText(serverText("mobile_settings_edit"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editLayout).getVisibility());
        ((EditText) screen.findViewById(R.id.edtFirstName)).setText("Danit");
        ((EditText) screen.findViewById(R.id.edtPhoneNumber)).setText("0509998888");
        settle(250); // the button takes one tap in 200 ms (DelayClick)
        clickText(serverText("mobile_settings_save"));
        // Saving with a new phone leads to the code screen rather than straight back to the
        // details.
        waitForCodeScreen(activity);
        assertTrue(screenTexts().contains("0509998888"));
        standin.server.User user = server.state().userByEmail("dana@example.com");
        // `user` is the server's live record, so this read and the later ones see its changes.
        // Here it still holds the old phone.
        assertEquals("0501234567", user.phone);
        typeCode(activity, server.state().lastSentCode);
        waitFor("the new details", () -> activity.getFragmentShowing() instanceof SettingsFragment
                && screenTexts().containsAll(List.of("Danit", "0509998888")));
        assertEquals("0509998888", user.phone);
        assertEquals("Danit", user.firstName);
        // The app's cached user is updated too, not only the server's record.
        assertEquals("0509998888", app().getUserManager().getUser().getPhone());
    }

    /**
     * Each setting is sent as it changes: the newsletter switch on its own, and the birthday from
     * a sheet of three pickers.
     */
    @Test
    public void theNewsletterAndTheBirthdayAreSetInThePersonalDetails() throws Exception {
        SettingsFragment settings = openSettings();
        View screen = settings.getView();
        standin.server.User user = server.state().userByEmail("dana@example.com");

        screen.findViewById(R.id.swNewsLetter).performClick();
        // The switch's click must reach the server, whose record turns `newsletter` on.
        waitFor("the newsletter", () -> user.newsletter);

        screen.findViewById(R.id.btnBirthday).performClick();
        waitFor("the birthday sheet", () -> screenTexts().contains(serverText("bday_registration_title")));
        ((NumberPicker) findInWindows(R.id.npYear)).setValue(1990);
        ((NumberPicker) findInWindows(R.id.npMonth)).setValue(5);
        ((NumberPicker) findInWindows(R.id.npDay)).setValue(17);
        clickText(serverText("bday_registration_button"));
        // Month 5 and day 17 are shown with two digits each, and the sheet must be closed.
        waitFor("the birthday", () -> screenTexts().contains("17/05/1990") && !screenTexts().contains(serverText("bday_registration_title")));
        assertEquals("17/05/1990", user.birthday);
    }

    /**
     * The app's restart (BaseApplication.restartApp) asks for its launcher activity and ends its
     * process (exitProcess): here the guard stops the exit and keeps its status.
     */
    private static final class ExitGuard extends SecurityManager {
        /**
         * Set by `checkExit` and read by the test thread, hence `volatile`. It stays null until
         * the app asks to exit.
         */
        volatile Integer status;

        /**
         * Does nothing, so every other permission check passes and only exits are stopped.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /**
         * Throwing `SecurityException` from `checkExit` makes `System.exit` return abruptly, so
         * the test's JVM keeps running. The status is recorded first, so the caller can tell this
         * exception from any other.
         */
        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("the app ended its process (" + status + ")");
        }
    }

    /** Does what the user does until the app ends its process to restart; returns the exit status. */
    private int untilTheAppRestarts(Runnable userAction) {
        // The guard is installed before the action, because the exit may come during `run()` or
        // later from work on the looper.
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            userAction.run();
            waitFor("the app to end its process", () -> guard.status != null);
        } catch (SecurityException e) {
            // A `SecurityException` when no exit was recorded did not come from the guard, so it
            // is thrown again.
            if (guard.status == null) {
                throw e;
            }
        } finally {
            // Removing the guard in `finally` stops it from blocking exits or checks in later
            // tests, whatever happened.
            System.setSecurityManager(null);
        }
        // Non-null here: either the wait saw a status or the catch found one.
        return guard.status;
    }

    /** The new process the restart asked for: the launcher activity started with the app's own intent. */
    private UnifiedMcActivity startedAgain() throws Exception {
        // Skips any other activities started before the restart, and ends on the first
        // `UnifiedMcActivity` intent or on null when none remain.
        Intent restart;
        do {
            restart = shadowOf((Application) app()).getNextStartedActivity();
        } while (restart != null && !UnifiedMcActivity.class.getName().equals(restart.getComponent().getClassName()));
        assertNotNull("the restart asked for the launcher", restart);
        // The restart must clear the task, so the old activity stack does not survive into the new
        // process.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Ends the old activity's lifecycle before `newProcess()`, and only then is the new
        // activity built.
        controller.pause().stop().destroy();
        newProcess();
        // Builds the new activity from the restart's own intent, as the system would launch it.
        controller = Robolectric.buildActivity(UnifiedMcActivity.class, restart).setup();
        return controller.get();
    }

    /**
     * Choosing English saves the setting on the server and restarts the app, which then shows
     * English texts.
     */
    @Test
    public void theLanguageChangesAndTheAppStartsAgainInIt() throws Exception {
        UnifiedMcActivity activity = openAccount();
        clickText(serverText("pa_language"));
        waitFor("the languages", () -> activity.getFragmentShowing() instanceof ChooseLanguageFragment
                && screenTexts().contains("English"));

        // The app ends its process with status 2 when the language is chosen.
        assertEquals(2, untilTheAppRestarts(() -> clickText("English")));
        assertTrue(server.state().calls.contains("setSettings"));
        UnifiedMcActivity again = startedAgain();
        waitForMainMode();
        again.findViewById(R.id.tabMyAccount).performClick();
        // The settings label among the server's texts for language "2", the ones this test expects
        // in English.
        String english = server.state().texts.t("2", "pa_settings");
        waitFor("the account screen in English", () -> again.getFragmentShowing() instanceof MyAccountFragment
                && screenTexts().containsAll(List.of(english, "Hello Dana Levi")));
        // The earlier language's label must be gone, not shown beside the English one.
        assertFalse(screenTexts().contains(serverText("pa_settings")));
    }

    /**
     * Confirming sign-out calls `logout` and restarts the app. The new start makes no silent login
     * and shows the sign-in screen.
     */
    @Test
    public void signingOutEndsTheSessionAndTheNextStartIsSignedOut() throws Exception {
        UnifiedMcActivity activity = openAccount();
        clickText(serverText("pa_logout"));
        waitFor("the sign-out question", () -> screenTexts().contains(serverText("logout_confirm_popup")));

        untilTheAppRestarts(() -> clickText(serverText("mobile_alert_btn_yes")));
        assertTrue(server.state().calls.contains("logout"));
        // Marks where the restarted app's calls begin, so the check below looks only at calls
        // after the restart.
        int callsBefore = server.state().calls.size();
        UnifiedMcActivity again = startedAgain();
        waitForMainMode();
        // A `silentLogin` after the restart would mean the cached sign-in survived the logout.
        assertFalse(server.state().calls.subList(callsBefore, server.state().calls.size()).contains("silentLogin"));
        again.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the sign-in screen", () -> again.getFragmentShowing() instanceof AuthenticationFragment);
        assertFalse(app().getUserManager().isLoggedIn());
    }

    /**
     * A second server is offered as an environment. Choosing it stores its address and restarts
     * the app, which then talks to that server.
     */
    @Test
    public void theEnvironmentSwitchRestartsTheAppAgainstTheChosenServer() throws Exception {
        // Port 0 lets the system pick a free port, so the two servers do not clash.
        StandInServer other = StandInServer.start(0);
        try {
            JsonArray environments = new JsonArray();
            JsonObject qa = new JsonObject();
            qa.addProperty("host_url", other.baseUrl());
            qa.addProperty("media_server", other.baseUrl() + "/media/");
            environments.add(qa);
            // Settings the app reads at start-up: the environments list and the users who may send
            // the call log, so `openAccount` must come after them.
            server.state().settings.add("environments", environments);
            JsonArray callLogUsers = new JsonArray();
            callLogUsers.add("dana@example.com");
            // Only e-mails in `call_log_users` get the call-log and test-mode entries on the
            // account screen, and Dana is the one listed.
            server.state().settings.add("call_log_users", callLogUsers);
            UnifiedMcActivity activity = openAccount();
            // the flagged user e-mails the call log: the chooser gets the log file through the app's provider
            shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            clickText("שלח קריאות שרת למייל");
            // The app wraps its send intent in a chooser, and the real send intent is inside as
            // `EXTRA_INTENT`.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The log is shared through the app's file provider as a content URI, not as a file
            // path.
            assertEquals("content://il.co.calrivia.mcdonalds.fileprovider/logs/logs.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
            clickText("עבור למצב בדיקות");
            waitFor("the environments", () -> screenTexts().containsAll(List.of(server.baseUrl(), other.baseUrl())));

            // Both environments are listed by address. Tapping the other one ends the process with
            // status 2.
            assertEquals(2, untilTheAppRestarts(() -> clickText(other.baseUrl())));
            // The chosen host is stored under "QA_FILE"/"env" on disk, which is how the restarted
            // app learns it.
            assertEquals(other.baseUrl(), app().readFromDisk("QA_FILE", "env"));
            startedAgain();
            waitForMainMode();
            // The restarted app's start-up calls all reach the other server, which proves it took
            // the chosen host.
            assertTrue(other.state().calls.containsAll(List.of("getHostUrl", "applicationToken", "generalDeclaration")));
        } finally {
            // The second server is stopped even when an assertion fails, so its port is freed.
            other.stop();
        }
    }

    /**
     * Cancelling the Google sign-in sends nothing to the server and keeps the sign-in screen.
     */
    @Test
    public void aGoogleSignInThatDoesNotComeBackLeavesTheSignInScreen() {
        UnifiedMcActivity activity = openSignIn();
        clickText(serverText("mobile_signin_google_btn"));
        // the sign-in service's screen, whose answer comes back to the activity
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        // The button started the sign-in screen for a result. Its request code, 2705, is how the
        // answer is matched on return.
        assertNotNull(google);
        assertEquals(2705, google.requestCode);
        // Returns a cancelled result with no data to the activity, as if the user closed the
        // sign-in screen.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        settle(300);

        // The app stays on the sign-in screen after the cancel, sends no `authUser` and signs
        // nobody in.
        assertTrue(activity.getFragmentShowing() instanceof AuthenticationFragment);
        assertFalse(server.state().calls.contains("authUser"));
        assertFalse(app().getUserManager().isLoggedIn());
    }

    /**
     * A cached sign-in the server no longer accepts leaves the app signed out, and the account tab
     * shows sign-in.
     */
    @Test
    public void aSilentLoginTheServerRefusesStartsSignedOut() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        // the account's e-mail changed since: the cached sign-in no longer matches it
        server.state().userByEmail("dana@example.com").email = "dana.levi@example.com";
        // The e-mail was changed on the server record before the app starts, so the silent login
        // at start-up runs against the changed record.
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // The app did try the silent login; it was refused and nobody is signed in.
        assertTrue(server.state().calls.contains("silentLogin"));
        assertFalse(app().getUserManager().isLoggedIn());
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the sign-in screen", () -> activity.getFragmentShowing() instanceof AuthenticationFragment);
    }

    /**
     * Setting the PIN takes the same code twice, and a mismatch starts again. Turning it off takes
     * the current PIN, and a wrong one keeps it.
     */
    @Test
    public void thePaymentPinIsAskedTwiceAndAgainBeforeItIsRemoved() throws Exception {
        SettingsFragment settings = openSettings();
        Switch pinSwitch = settings.getView().findViewById(R.id.swSecurePayment);
        // The first prompt's text and the repeat prompt's text, which tell the two steps apart on
        // screen.
        String first = serverText("mobile_enter_security_pin_code");
        String again = serverText("mobile_enter_security_pin_code_verification");

        // Turning the switch on opens the PIN sheet, and the switch stays off until the PIN is
        // set.
        pinSwitch.performClick();
        waitFor("the PIN sheet", () -> screenTexts().contains(first));
        typePin("1234");
        waitFor("the PIN again", () -> screenTexts().contains(again));
        // another code the second time: back to the first step
        typePin("5678");
        // A mismatch brings back the first prompt with a toast, and the switch stays off.
        waitFor("the first step", () -> screenTexts().contains(first));
        assertEquals(serverText("mobile_alert_message_enter_security_pin_code"), ShadowToast.getTextOfLatestToast());
        assertFalse(pinSwitch.isChecked());
        // The same code twice sets the PIN and checks the switch.
        typePin("1234");
        typePin("1234");
        waitFor("the PIN set", pinSwitch::isChecked);

        // removing it asks for it
        pinSwitch.performClick();
        // Turning off also asks for the PIN first, and the switch keeps its state until the PIN
        // matches.
        waitFor("the PIN sheet", () -> screenTexts().contains(first));
        assertTrue(pinSwitch.isChecked());
        // A wrong PIN leaves the PIN in place. The short settle gives the check time to run before
        // the switch is read.
        typePin("9999");
        settle(200);
        assertTrue(pinSwitch.isChecked());
        typePin("1234");
        waitFor("the PIN removed", () -> !pinSwitch.isChecked() && !screenTexts().contains(first));
        // The app's flag for asking the PIN before card payments is off once the PIN is removed.
        assertFalse(app().getUserManager().isCreditCardLockRequired().getValue());
    }
}
