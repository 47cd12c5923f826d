/*
 * Shows a popup that asks for a numeric coupon code, prefilled with a given id and with a
 * different title for a summary deal. show() focuses the field and opens the keyboard. The
 * continue button, wrapped in a ClickDelay, checks that the field is not empty, dismisses the
 * dialog, passes the code to OnAddedCuponListener and then sends an analytics event. hideDialog
 * reports the current text and the cancel flag through onDialogHidden, closes the keyboard and
 * dismisses, and a back press goes through it with isCancelled true.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.GoogleAnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.RectangleEditText;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.CuponTranslate;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class CuponDialog extends BaseDialog {


    // Public keys and values for callers; this class itself reads none of them.
    public static final String CUPON_DIALOG_CUPON_TYPE = "cuponType";
    public static final String CUPON_DIALOG_SCANNER_CODE = "1";
    public static final String CUPON_DIALOG_NOT_SCANNER_CODE = "0";
    public static final String CUPON_TYPE_CLUB = "2";
    public static final String CUPON_TYPE_REGULAR = "1";
    public static final int    QR_ADD_CUPON_DIALOG_ACTIVITY_REQUEST_CODE = 131;

    private static final String GA_SCREEN_NAME       = "My Tray_CouponsPopUp";
    private static final String GA_CATEGORY_NAME     = "Order_Start2Tray";
    private static final String GA_PAY_ACTION_NAME   = "Pay";

    private App app;
    private TextView title;
    private RectangleEditText codeField;
    private ContinueButtonView accept;
    private String cuponId;
    private boolean isSummeryDeal;
    private OnAddedCuponListener onAddedCuponListener;

    // Starts with an empty code, the regular title and no listener, so continue then only sends
    // the analytics event and the dialog stays open.
    public CuponDialog(App app) {
        this(app, "", false,null);
    }

    public CuponDialog(App app, String cuponId , boolean isSummeryDeal, OnAddedCuponListener onAddedCuponListener) {
        super(app.getCurrentActivity());
        this.app = app;
        this.cuponId = cuponId;
        this.isSummeryDeal = isSummeryDeal;
        this.onAddedCuponListener = onAddedCuponListener;
        // fillTexts writes into the views, so they must already be bound when the superclass
        // constructor returns.
        fillTexts();
    }

    public OnAddedCuponListener getOnAddedCuponListener() { return onAddedCuponListener; }

    public void show() {
        super.show();
        codeField.getEditText().requestFocus();
        app.showKeyboard(codeField.getEditText());
    }

    private void fillTexts() {
        CuponTranslate translate = GetGeneralDeclarationResponse.getTranslators(app).getCuponTranslate();

        // The prefilled id goes into the field, and the numeric input type limits the keyboard to
        // digits.
        title.setText(isSummeryDeal ? translate.getEnterSummeryDealCupon():translate.getEnterCopun());
        accept.setText(translate.getContinueButton());
        codeField.getEditText().setText(cuponId);
        codeField.setHint(translate.getPlaceHolder());
        codeField.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    protected void initListeners() {

        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {

                GoogleAnalyticsManager googleAnalytics = app.getAnalyticsManager().getGoogleAnalytics();

                int id = v.getId();
                // Dispatches by view id; an id matching neither case does nothing.
                switch (id) {
                    case R.id.btnContinue:
                        onAccpetedButton(googleAnalytics);
                        break;
                    case R.id.cancelButton:
                        onCancelButton(googleAnalytics);
                        break;
                }
            }
        });

        accept.setOnClickListener(clickDelay);
    }

    // An empty field shows an alert with an empty title and returns, so no event is sent. The
    // dialog is dismissed before the listener runs, and only when a listener is set.
    private void onAccpetedButton(GoogleAnalyticsManager googleAnalytics) {
        if (!isValid()) {
            AlertsTranslate translate = GetGeneralDeclarationResponse.getTranslators(app).getAlertsTranslate();
            DialogHelper.showDialog(app, "", translate.getNoEnteredCouponNumber());
            return;
        }
        if (onAddedCuponListener != null) {
            dismiss();
            onAddedCuponListener.onCouponAdded(this, codeField.getText());
        }

        googleAnalytics.reportEvent(GA_SCREEN_NAME,GA_CATEGORY_NAME,GA_PAY_ACTION_NAME,"PayCouponTray");

    }

    private void onCancelButton(GoogleAnalyticsManager googleAnalytics) {
        googleAnalytics.reportEvent(GA_SCREEN_NAME,GA_CATEGORY_NAME,GA_PAY_ACTION_NAME,"PayCouponTrayQR");
        hideDialog(true);
    }

    private boolean isValid() {

        // Checks only for emptiness, so any non-empty text passes.
        return codeField.getText().isEmpty() == false;
    }

    // The code is read before dismissing, so the listener gets whatever was typed even on a
    // cancel.
    public void hideDialog(boolean isCancelled) {
        if (onAddedCuponListener != null) {
            String cuponId = codeField.getText();
            onAddedCuponListener.onDialogHidden(this,cuponId,isCancelled);
        }
        app.hideKeyboard(codeField);
        dismiss();
    }

    public void onBackPressed() {
        super.onBackPressed();
        hideDialog(true);
    }


    @Override
    protected int getLayoutId() {
        if (((App) activity().app()).getTimeManager().isLTR()) {
            return R.layout.dialog_add_cupon_ltr;
        } else {
            return R.layout.dialog_add_cupon;
        }
    }

    protected void initViews(View dialogView) {
        title = (TextView) findViewById(R.id.title);
        accept = (ContinueButtonView) findViewById(R.id.btnContinue);
        codeField = (RectangleEditText) findViewById(R.id.codeField);

        // Shows the grey border and turns the arrow off, so the field looks like a plain entry
        // box.
        codeField.showEnabledBorder(true, R.drawable.grey_border);
        codeField.setArrowEnabled(false);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    public interface OnAddedCuponListener {
        public void onCouponAdded(CuponDialog cuponDialog, String code);
        public void onDialogHidden(CuponDialog cuponDialog, String couponId ,boolean isCancelled);
    }
}
