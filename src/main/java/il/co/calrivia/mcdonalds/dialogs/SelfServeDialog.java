/*
 * Asks whether an order should be served to a table and, on yes, hands the order id to an
 * OnChooseTableListener before closing. Unlike the confirm dialog, texts are filled from inside
 * initViews, so they are set as soon as the views are found. The constructor then wires clicks on
 * those bound views. One ClickDelay listener serves all three buttons and branches on view id, and
 * every branch ends by dismissing the dialog. The layout variant follows the app's left-to-right
 * setting.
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

import li.co.inmanage.mcdonalds.translate.ServeToTableDialogTranslate;

public class SelfServeDialog extends BaseDialog {

    private ImageView ivSelfServeDialogClose;
    private InmanageTextView tvSelfServeDialogTitle;
    private ContinueButtonView cancelButton, btnContinue;
    private OnChooseTableListener onChooseTableListener;
    /**
     * Kept only to be passed back to the listener when the user picks the table option.
     */
    private String orderId;

    public SelfServeDialog(final BaseFragmentActivity activity, String orderId) {
        super(activity);
        this.orderId = orderId;
        this.initOnclicks();
    }

    @Override
    protected void initViews(View fragmentView) {
        ivSelfServeDialogClose = (ImageView) this.findViewById(R.id.ivSelfServeDialogClose);
        tvSelfServeDialogTitle = this.findViewById(R.id.tvSelfServeDialogTitle);
        cancelButton = (ContinueButtonView) this.findViewById(R.id.cancelButton);
        btnContinue = (ContinueButtonView) this.findViewById(R.id.btnContinue);

        initTexts();
    }

    private void initTexts() {
        ServeToTableDialogTranslate translate = GetGeneralDeclarationResponse.getTranslators(activity()).getServeToTableDialogTranslate();
        btnContinue.setText(translate.getServeToTableYesOption());
        cancelButton.setText(translate.getServeToTableNoOption());
        tvSelfServeDialogTitle.setText(translate.getServeToTablePopupContent());
    }

    private void initOnclicks() {
        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnContinue:
                        // The listener runs before dismiss(); if none is set, the yes button only
                        // closes the dialog.
                        if (onChooseTableListener != null) {
                            onChooseTableListener.chooseTable(orderId);
                        }
                        dismiss();
                        break;
                    // The no button and the close icon share one branch: both just dismiss without
                    // notifying anyone.
                    case R.id.cancelButton:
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
        // Casts the host to MainActivity to read isLTR, so this dialog must be created from that
        // activity.
        boolean isLTR = ((MainActivity) activity()).app().getTimeManager().isLTR();
        if (isLTR) {
            return R.layout.dialog_is_serve_to_table_ltr;
        } else {
            return R.layout.dialog_is_serve_to_table;
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    public void setOnChooseTableListener(OnChooseTableListener onChooseTableListener) {
        this.onChooseTableListener = onChooseTableListener;
    }

    /**
     * Receives the order id given to the constructor, unchanged.
     */
    public interface OnChooseTableListener {
        void chooseTable(String orderId);
    }

}
