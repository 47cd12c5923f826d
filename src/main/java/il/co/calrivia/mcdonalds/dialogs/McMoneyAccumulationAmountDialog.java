/*
 * Displays a message and a coin caption, with an optional cancel button whose text and click
 * listener come from a DialogButton.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;

public class McMoneyAccumulationAmountDialog extends BaseDialog {

    private String title;
    private String coinTitle;
    private DialogButton dialogButton;
    private InmanageTextView tvTitle;
    private InmanageTextView tvCoinTitle;
    private ContinueButtonView btnCancel;

    /**
     * content becomes the title text. dialogButton must be non-null because its listener and
     * cancel text are read without a check.
     */
    public McMoneyAccumulationAmountDialog(BaseFragmentActivity activity,
                                           String content,
                                           String coinTitle,
                                           DialogButton dialogButton) {
        super(activity);
        this.title = content;
        this.coinTitle = coinTitle;
        this.dialogButton = dialogButton;

        setOnDialogClickListener(dialogButton.getOnClickListner());
        fillData();
    }

    @Override
    protected void initViews(View view) {
        tvTitle = (InmanageTextView) findViewById(R.id.tvTitle);
        tvCoinTitle = (InmanageTextView) findViewById(R.id.tvCoinTitle);
        btnCancel = (ContinueButtonView) findViewById(R.id.btnCancel);
    }

    /**
     * Cancel text falls back to "" when null. The button is GONE when the text is null or blank
     * after trimming, so "  " hides it while "Back" shows it.
     */
    private void fillData() {
        tvTitle.setText(title);
        tvCoinTitle.setText(coinTitle);
        btnCancel.setText(dialogButton.getCancelText() != null
                ? dialogButton.getCancelText() : "");

        btnCancel.setVisibility(dialogButton.getCancelText() == null
                || dialogButton.getCancelText().trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Exposes the cancel button to the base dialog; there is no confirm view here.
     */
    @Override
    protected View getCancelView() {
        return btnCancel;
    }

    @Override
    protected int getLayoutId() {
        // Uses the LTR layout when TimeManager reports left-to-right, otherwise the default
        // layout.
        return ((App) activity().getApplication()).getTimeManager().isLTR()
                ? R.layout.dialog_mcmoney_accumulation_amount_ltr : R.layout.dialog_mcmoney_accumulation_amount;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }
}
