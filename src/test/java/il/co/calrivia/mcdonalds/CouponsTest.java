/*
 * Robolectric tests of coupons, upsales and benefits, run against a fake server. Each test reaches
 * the tray or the payment methods through TrayTestBase's helpers, acts as a user would and waits
 * for what the screen shows. It then checks the calls or carts that server.state() recorded.
 * Expected texts are built with serverText, so they track the server's translations.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import org.junit.Test;

public class CouponsTest extends TrayTestBase {

    @Test
    public void acceptedUpsaleGoesIntoTheTray() throws Exception {
        startWithItemInTray();
        openTray(controller.get());
        // The tray's line count before the upsale, so that exactly one new line can be awaited.
        int before = trayLines();
        // Finishing an order with an item in the tray brings the upsale offer, and btnYes accepts
        // it.
        clickText(serverText("mobile_my_tray_finish_order"));
        waitFor("the upsale offer", () -> findInWindows(R.id.btnYes) != null);
        findInWindows(R.id.btnYes).performClick();
        waitFor("the upsale in the tray", () -> trayLines() == before + 1);
        assertTrue(server.state().calls.contains("setUpsale"));
    }

    /** The coupon method's sheet: type the code and apply it. */
    private void redeemTypedCode(String code) {
        // The coupon row of the payment methods list, followed by manual entry rather than
        // scanning.
        tapRow(R.id.orderTypesList, "Coupon");
        waitFor("the coupon options", () -> findInWindows(R.id.btnInsertManually) != null);
        findInWindows(R.id.btnInsertManually).performClick();
        waitFor("the code field", () -> findInWindows(R.id.edtCoupon) != null);
        ((EditText) findInWindows(R.id.edtCoupon)).setText(code);
        findInWindows(R.id.tvApplyCoupon).performClick();
    }

    @Test
    public void typedCouponCodeIsRedeemed() throws Exception {
        toPaymentMethods();
        redeemTypedCode("FREEPIE");
        // the tray counts the coupon's item
        waitFor("the coupon's item counted in the tray", () -> screenTexts().contains("2 " + serverText("payment_tray_preview_products")));
        assertTrue(server.state().calls.contains("addCoupon"));
        // the server's message, and the coupon's line at the end of the tray's list
        waitFor("the coupon's message", () -> screenTexts().contains(serverText("server_coupon_applied").replace("{0}", "FREEPIE")));
        clickText(serverText("mobile_alert_btn_confirm"));
        RecyclerView items = findInWindows(R.id.rvTrayItems);
        // The list only binds rows near the screen, so it scrolls to the last row before its texts
        // are read.
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        waitFor("the coupon's line", () -> visibleTexts(items).contains("Coupon: a free apple pie"));
        // The sessions and their carts are walked while holding the state's lock. The coupon's
        // cart line has a ref that starts with coupon: followed by the code.
        synchronized (server.state()) {
            assertTrue(server.state().sessions.values().stream()
                    .anyMatch(s -> s.cart.lines.values().stream().anyMatch(l -> l.ref != null && l.ref.startsWith("coupon:FREEPIE"))));
        }
    }

    @Test
    public void unknownAndExpiredCouponCodesShowTheServersError() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        redeemTypedCode("NOSUCHCODE");
        // The {0} in the server's text is filled with the typed code.
        waitFor("the unknown code's error", () -> screenTexts().contains(serverText("server_error_coupon_unknown").replace("{0}", "NOSUCHCODE")));
        clickText(serverText("mobile_alert_btn_confirm"));
        // Goes back to the payment methods through the tray. The upsale offer may come first, so
        // either screen is awaited, and the offer is declined with btnNo.
        openTray(activity);
        clickText(serverText("mobile_my_tray_finish_order"));
        waitFor("the payment methods", () -> findInWindows(R.id.orderTypesList) != null || findInWindows(R.id.btnNo) != null);
        if (findInWindows(R.id.orderTypesList) == null) {
            findInWindows(R.id.btnNo).performClick();
            waitFor("the payment methods", () -> findInWindows(R.id.orderTypesList) != null);
        }
        // A second code, which the server answers with its expired-coupon error; that text has no
        // code in it.
        redeemTypedCode("SUMMER2019");
        waitFor("the expired code's error", () -> screenTexts().contains(serverText("server_error_coupon_expired")));
    }

    @Test
    public void benefitIsShownAndUsed() throws Exception {
        UnifiedMcActivity activity = startWithItemInTray();
        // Lines before the benefit is used; any growth counts, not exactly one.
        int before = trayLines();
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> findInWindows(R.id.rlMyBenefitsButton) != null);
        findInWindows(R.id.rlMyBenefitsButton).performClick();
        waitFor("the benefits", () -> findInWindows(R.id.rvCompensations) != null
                && visibleTexts(findInWindows(R.id.rvCompensations)).contains("A free ice cream cone"));
        // Using the benefit puts its item in the tray and sends setCompensation.
        tapRow(R.id.rvCompensations, "A free ice cream cone");
        waitFor("the benefit's item in the tray", () -> trayLines() > before);
        assertTrue(server.state().calls.contains("setCompensation"));
    }

    @Test
    public void scanningFindsNoCodeWithoutACamera() throws Exception {
        UnifiedMcActivity activity = toPaymentMethods();
        tapRow(R.id.orderTypesList, "Coupon");
        waitFor("the coupon options", () -> findInWindows(R.id.btnScanCode) != null);
        // a device creates the manifest's providers at start (ML Kit's initialises ML Kit); Robolectric only on first use
        org.robolectric.Robolectric.setupContentProvider(com.google.mlkit.common.internal.MlKitInitProvider.class,
                "il.co.calrivia.mcdonalds.mlkitinitprovider");
        // the user allows the camera
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        findInWindows(R.id.btnScanCode).performClick();
        // The fragment's view must exist before its texts can be found.
        waitFor("the scanner", () -> activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BarcodeScanFragment
                && activity.getFragmentShowing().getView() != null);
        // no camera here: the preview stays empty and no code is read; the user closes the scanner
        waitFor("the scanner's title", () -> screenTexts().contains(serverText("mobile_coupon_scan_title")));
        // the camera answers (none here) before the user closes, as the scanner's preview waits for it
        waitFor("the camera's answer", () -> androidx.camera.lifecycle.ProcessCameraProvider.getInstance(app()).isDone());
        findInWindows(R.id.ivCloseDialog).performClick();
        waitFor("the scanner closed", () -> !(activity.getFragmentShowing() instanceof il.co.calrivia.mcdonalds.fragments.BarcodeScanFragment));
        // With no code read, no coupon reaches the server.
        assertTrue(!server.state().calls.contains("addCoupon"));
    }
}
