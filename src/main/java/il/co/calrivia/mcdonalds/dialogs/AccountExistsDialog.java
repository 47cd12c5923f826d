/*
 * Shows a notice that an account already exists, with one button to continue with that account and
 * one to create a new account, and reports the choice through OnLoginMethodSelected. The
 * constructor stores the caller's title and listener and then fills the texts, so the view fields
 * assigned in initViews must already be set when initTexts runs. Each button passes the dialog
 * itself to the listener and leaves dismissal to the caller, while back press closes the dialog
 * directly.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.view.View;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;

public class AccountExistsDialog extends BaseDialog {

    private App app;
    private String title;

    private InmanageTextView tvTitle;
    private InmanageTextView tvContent;
    private ContinueButtonView btnContinueExisting;
    private ContinueButtonView btnNewAccount;
    private OnLoginMethodSelected onLoginMethodSelected;

    public AccountExistsDialog(App app, String title, OnLoginMethodSelected onLoginMethodSelected) {
        // The dialog is attached to whatever activity App reports as current, not to an activity
        // passed in by the caller.
        super(app.getCurrentActivity());

        this.app = app;
        this.title = title;
        this.onLoginMethodSelected = onLoginMethodSelected;

        initTexts();
    }

    @Override
    protected void initViews(View v) {
        tvTitle = (InmanageTextView)v.findViewById(R.id.tvTitle);
        tvContent = (InmanageTextView)v.findViewById(R.id.tvContent);
        btnContinueExisting = (ContinueButtonView)v.findViewById(R.id.btnContinueExisting);
        btnNewAccount = (ContinueButtonView)v.findViewById(R.id.btnNewAccount);
    }

    private void initTexts() {
        // The title comes from the caller; the body text and both button labels come from the
        // new-registration section of the translations loaded through App.
        NewRegistrationTranslate translate = GetGeneralDeclarationResponse.getTranslators(app).getNewRegistrationTranslate();

        tvTitle.setText(title);
        tvContent.setText(translate.getOverride_user_notice());
        btnContinueExisting.setText(translate.getLogin_with_existing_btn_text());
        btnNewAccount.setText(translate.getLoigin_popup_new_account_btn());
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        btnContinueExisting.setOnClickListener(v->{
            // With a null listener both buttons do nothing and the dialog stays open.
            if(onLoginMethodSelected != null){
                onLoginMethodSelected.onContinueWithExisting(AccountExistsDialog.this);
            }
        });

        btnNewAccount.setOnClickListener(v->{
            if(onLoginMethodSelected != null){
                onLoginMethodSelected.onCreateNewAccount(AccountExistsDialog.this);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_account_exists;
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back press always ends in dismiss, which neither button does on its own.
        dismiss();
    }

    /**
     * Both callbacks receive the dialog so the listener can dismiss it once it has acted on the
     * choice.
     */
    public interface OnLoginMethodSelected{
        void onContinueWithExisting(AccountExistsDialog dialog);
        void onCreateNewAccount(AccountExistsDialog dialog);
    }
}
