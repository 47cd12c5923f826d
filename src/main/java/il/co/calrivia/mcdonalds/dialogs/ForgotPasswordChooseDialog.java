/*
 * Shows a popup offering two ways to reset a password, by email or by phone, with every text taken
 * from the forgot-password translator. initViews binds the views and fills in the texts. The
 * constructor then attaches one ClickDelay to both buttons. A tap dismisses the dialog and reports
 * the choice through OnResetPasswordMethodSelectedListener: true for email, false for phone.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import li.co.inmanage.mcdonalds.translate.ForgotPasswordTranslate;

public class ForgotPasswordChooseDialog extends BaseDialog {

    private InmanageTextView title;
    private InmanageTextView subTitle;

    private ContinueButtonView btnPhoneContinue;
    private ContinueButtonView btnEmailContinue;
    private InmanageTextView explainText;
    private BaseFragmentActivity activity;

    private OnResetPasswordMethodSelectedListener onResetPasswordMethodSelectedListener;


    /**
     * initOnclicks sets listeners on both buttons, so the buttons must already be bound when the
     * superclass constructor returns.
     */
    public ForgotPasswordChooseDialog(BaseFragmentActivity activity) {
        super(activity);
        this.activity = activity;
        initOnclicks();
    }

    @Override
    protected void initViews(View dialogView) {

        title = (InmanageTextView) findViewById(R.id.title);
        subTitle = (InmanageTextView) findViewById(R.id.subTitle);
        explainText = (InmanageTextView) findViewById(R.id.explainText);
        btnPhoneContinue = (ContinueButtonView) findViewById(R.id.btnPhoneContinue);
        btnEmailContinue = (ContinueButtonView) findViewById(R.id.btnEmailContinue);

        fillTexts();
    }

    /**
     * Runs from initViews, once all five views are bound.
     */
    private void fillTexts() {
        ForgotPasswordTranslate translate = GetGeneralDeclarationResponse.getTranslators(activity()).getForgotPasswordTranslate();
        title.setText(translate.getMobileForgetPasswordMainTitle());
        subTitle.setText(translate.getMobileForgetPasswordTitle());
        explainText.setText(translate.getMobileForgetPasswordContent());
        btnEmailContinue.setText(translate.getMobileForgetPasswordMailButton());
        btnPhoneContinue.setText(translate.getMobileForgetPasswordSmsButton());
    }

    private void initOnclicks() {
        // One handler serves both buttons and tells them apart by view id. With no listener set, a
        // tap does nothing and the dialog stays open; otherwise the dialog is dismissed before the
        // listener runs.
        ClickDelay clickDelay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnEmailContinue:
                        if (onResetPasswordMethodSelectedListener != null) {
                            dismiss();
                            onResetPasswordMethodSelectedListener.onChooseResetMethod(true);
                        }
                        break;

                    case R.id.btnPhoneContinue:
                        if (onResetPasswordMethodSelectedListener != null) {
                            dismiss();
                            onResetPasswordMethodSelectedListener.onChooseResetMethod(false);
                        }
                        break;

                }
            }
        });

        btnEmailContinue.setOnClickListener(clickDelay);
        btnPhoneContinue.setOnClickListener(clickDelay);
    }


    @Override
    protected int getLayoutId() {
        // The _ltr layout is used when text runs left to right.
        if (((App) activity().getApplication()).getTimeManager().isLTR()) {
            return R.layout.dialog_choose_change_password_ltr;
        } else {
            return R.layout.dialog_choose_change_password;
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    /**
     * Set this before the user taps; until then taps are ignored.
     */
    public void setOnResetPasswordMethodSelectedListener(OnResetPasswordMethodSelectedListener onResetPasswordMethodSelectedListener) {
        this.onResetPasswordMethodSelectedListener = onResetPasswordMethodSelectedListener;
    }

    /**
     * isByEmail is true for the email button and false for the phone button.
     */
    public interface OnResetPasswordMethodSelectedListener {
        public void onChooseResetMethod(final boolean isByEmail);
    }
}
