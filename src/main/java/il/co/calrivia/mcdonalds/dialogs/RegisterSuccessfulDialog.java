/*
 * Shows a one-button popup after sign-up, with its title and button label taken from the
 * new-registration translations, and closes itself when the button is pressed. The constructor
 * fills the texts right after the base constructor returns. So the views must already be bound
 * through initViews by then, or the fields used in initTexts would still be null.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;

public class RegisterSuccessfulDialog extends BaseDialog {

    private ContinueButtonView btnContinue;
    private InmanageTextView tvTitle;

    public RegisterSuccessfulDialog(BaseFragmentActivity activity) {
        super(activity);
        initTexts();
    }

    @Override
    protected void initViews(View fragmentView) {
        tvTitle = fragmentView.findViewById(R.id.tvTitle);
        btnContinue = fragmentView.findViewById(R.id.continueDialogBtn);
    }

    private void initTexts() {
        // Casts the host to MainActivity, so this dialog can only be built from that activity
        // without a ClassCastException.
        NewRegistrationTranslate translate = ((MainActivity) activity()).getTranslators().getNewRegistrationTranslate();
        btnContinue.setText(translate.getMobile_signup_popup_button());
        tvTitle.setText(translate.getMobile_signup_popup_main_title());
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_register_success;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

}
