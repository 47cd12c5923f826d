/*
 * Asks the user to confirm serving to a given table, with the table number placed inside the
 * translated confirmation text. Views are bound by initViews, then the constructor wires clicks
 * and fills texts; both steps depend on those fields already being set. All three buttons share
 * one ClickDelay listener that branches on the view id. Confirm and change-table only report to
 * the registered OnSelfServeConfirmListeners and do not close the dialog, while the close icon
 * just dismisses. The layout file is picked by the app's text direction.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.TextUtils;

import li.co.inmanage.mcdonalds.translate.ServeToTableConfirmDialogTranslate;

public class SelfServeConfirmDialog extends BaseDialog {

    private ImageView ivSelfServeDialogClose;
    private InmanageTextView tvSelfServeDialogTitle;
    private ContinueButtonView cancelButton, btnContinue;
    private OnSelfServeConfirmListeners onSelfServeConfirmListeners;
    /**
     * Defaults to empty, but the constructor overwrites it with its argument before initTexts
     * reads it.
     */
    private String tableNum = "";

    public SelfServeConfirmDialog(final BaseFragmentActivity activity, String tableNum) {
        super(activity);
        this.tableNum = tableNum;
        this.initOnclicks();
        this.initTexts();
    }

    @Override
    protected void initViews(View fragmentView) {
        ivSelfServeDialogClose = (ImageView) this.findViewById(R.id.ivSelfServeDialogClose);
        tvSelfServeDialogTitle = this.findViewById(R.id.tvSelfServeDialogTitle);
        cancelButton = (ContinueButtonView) this.findViewById(R.id.cancelButton);
        btnContinue = (ContinueButtonView) this.findViewById(R.id.btnContinue);
    }

    private void initTexts() {
        ServeToTableConfirmDialogTranslate translate = GetGeneralDeclarationResponse.getTranslators(activity()).getServeToTableConfirmDialogTranslate();
        btnContinue.setText(translate.getServeToTableConfirmationConfirm());
        cancelButton.setText(translate.getServeToTableConfirmationChangeTable());
        // The confirmation sentence comes from the translations, with tableNum put in by
        // TextUtils.getTranslationWithReplace, so the title names the table passed to the
        // constructor.
        tvSelfServeDialogTitle.setText(TextUtils
                .getTranslationWithReplace(translate.getServeToTableConfirmationText(), tableNum));
    }

    private void initOnclicks() {
        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnContinue:
                        // The listener is optional; when none is set, pressing confirm does
                        // nothing, since this branch does not dismiss.
                        if (onSelfServeConfirmListeners != null) {
                            onSelfServeConfirmListeners.onConfirm();
                        }
                        break;
                    case R.id.cancelButton:
                        if (onSelfServeConfirmListeners != null) {
                            onSelfServeConfirmListeners.onDismiss();
                        }
                        break;
                    case R.id.ivSelfServeDialogClose:
                        dismiss();
                        break;
                }
            }
        });

        ivSelfServeDialogClose.setOnClickListener(clickDelay);
        cancelButton.setOnClickListener(clickDelay);
        btnContinue.setOnClickListener(clickDelay);
    }

    @Override
    protected int getLayoutId() {
        // Reads isLTR through MainActivity's app time manager, so the host must be a MainActivity;
        // left-to-right languages get the _ltr layout and others get the default one.
        boolean isLTR = ((MainActivity) activity()).app().getTimeManager().isLTR();
        if (isLTR) {
            return R.layout.dialog_serve_to_table_confirm_ltr;
        } else {
            return R.layout.dialog_serve_to_table_confirm;
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    public void setOnSelfServeConfirmListeners(OnSelfServeConfirmListeners onSelfServeConfirmListeners) {
        this.onSelfServeConfirmListeners = onSelfServeConfirmListeners;
    }

    /**
     * Callback for the two answer buttons; onDismiss is fired by the change-table button, not by
     * the close icon.
     */
    public interface OnSelfServeConfirmListeners {
        void onConfirm();
        void onDismiss();
    }

}
