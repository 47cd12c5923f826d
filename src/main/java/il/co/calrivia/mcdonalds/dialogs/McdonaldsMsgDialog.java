/*
 * Shows a message with an optional title and one or two buttons, taking their texts and click
 * listener from a DialogButton. Both constructors store their arguments, register the listener
 * when one is given, and call fillData, which sizes the button row from the cancel text.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.app.Activity;
import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

public class McdonaldsMsgDialog extends BaseDialog {

    private String title;
    private String content;
    private DialogButton dialogButton;
    private InmanageTextView tvContent;
    private InmanageTextView tvTitle;
    private ContinueButtonView btnConfirm;
    private ContinueButtonView btnCancel;
    private Activity activity;

    private OnDialogClickListener onDialogClickListener;

    /**
     * Only the listener is guarded: fillData reads dialogButton directly, so it must be non-null.
     */
    public McdonaldsMsgDialog(BaseFragmentActivity activity, String content, DialogButton dialogButton) {
        super(activity);
        this.activity = activity;
        this.dialogButton = dialogButton;
        this.content = content;
        if (dialogButton != null && dialogButton.getOnClickListner() != null) {
            setOnDialogClickListener(dialogButton.getOnClickListner());
        }

        fillData();
    }

    /**
     * Same as the other constructor, but also sets title so fillData can show it.
     */
    public McdonaldsMsgDialog(BaseFragmentActivity activity, String content, String title, DialogButton dialogButton) {
        super(activity);
        this.activity = activity;
        this.dialogButton = dialogButton;
        this.content = content;
        this.title = title;
        if (dialogButton != null && dialogButton.getOnClickListner() != null) {
            setOnDialogClickListener(dialogButton.getOnClickListner());
        }

        fillData();
    }

    @Override
    protected void initViews(View view) {
        tvContent = (InmanageTextView) findViewById(R.id.tvContent);
        btnConfirm = (ContinueButtonView) findViewById(R.id.btnConfirm);
        btnCancel = (ContinueButtonView) findViewById(R.id.btnCancel);
        tvTitle = (InmanageTextView) findViewById(R.id.tvTitle);
    }

    private void fillData() {
        tvContent.setText(content);
        btnConfirm.setText(dialogButton.getConfirmText() != null ? dialogButton.getConfirmText() : "");
        btnCancel.setText(dialogButton.getCancelText() != null ? dialogButton.getCancelText() : "");

        // The visibility check trims the cancel text but the single-button check below does not.
        // For "  " the cancel button is hidden yet showOneButton is skipped, while null or "" does
        // both.
        btnCancel.setVisibility(dialogButton.getCancelText() == null
                || dialogButton.getCancelText().trim().isEmpty() ? View.GONE : View.VISIBLE);

        if (dialogButton.getCancelText() == null || dialogButton.getCancelText().isEmpty()) {
            DialogHelper.showOneButton(btnConfirm);
        }

        // With no title, tvTitle keeps whatever visibility the layout gives it.
        if (title != null && !title.isEmpty()) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    /**
     * Both buttons are handed to the base dialog as its cancel and OK views.
     */
    @Override
    protected View getCancelView() {
        return btnCancel;
    }

    @Override
    protected View getOkView() {
        return btnConfirm;
    }

    @Override
    protected int getLayoutId() {
        // The layout follows TimeManager's text direction.
        return ((App) activity().getApplication()).getTimeManager().isLTR() ? R.layout.dialog_mcdonalds_msg_ltr : R.layout.dialog_mcdonalds_msg;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }
}
