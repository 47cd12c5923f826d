/*
 * Lets the user change their password: it checks the three inputs, sends encrypted values to the
 * server, and stores the new value locally on success. initListeners wires a single click handler
 * to both buttons. Continue runs validation and then the request, and the forgot-password link
 * opens a chooser that leads to the reset dialog. The constructor fills hints and labels, so
 * initViews must have assigned every view field by then. Layout choice follows the app's LTR
 * setting.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseActivity;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.fragments.RegisterFragment;
import il.co.calrivia.mcdonalds.server_requests.ChangePasswordServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.ChangePasswordTranslate;
import li.co.inmanage.mcdonalds.validation.utils.Validation;

public class ChangePasswordDialog extends BaseDialog{

	private McdonaldsBaseActivity activity;
	private EditText currentPasswordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private TextView forgetPasswordButton;
	private TextView title;
	private ContinueButtonView continueButton;

	public ChangePasswordDialog(McdonaldsBaseActivity activity) {
		super(activity);
		// Kept as a McdonaldsBaseActivity so translators are reachable, but getLayoutId casts
		// activity() to MainActivity.
		this.activity  = activity;

		fillTexts();
	}
	
	private void fillTexts() {
		ChangePasswordTranslate translates = activity.getTranslators().getChangePasswordTranslate();
		title.setText(translates.getTitle());
		currentPasswordEditText.setHint(translates.getCurrentPassword());
		confirmPasswordEditText.setHint(translates.getConfirmPassword());
		newPasswordEditText.setHint(translates.getNewPassword());
		continueButton.setText(translates.getContinue());
		// The whole forgot-password label is underlined, from index 0 to its length, so it reads
		// as a link.
		SpannableString content = new SpannableString(translates.getForgotPassword());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		forgetPasswordButton.setText(content);
	}

	@Override
	protected void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			//Note: shared click listener for the dialog's buttons

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				// Views with any other id fall through the switch and nothing happens.
				switch (viewId) {
				case R.id.btnContinue:
					changePasswordIfValid();
					break;
				case R.id.forgotPasswordButton:
					showForgotPasswordDialog();
					break;
				}
			}
		};
		
		forgetPasswordButton.setOnClickListener(onClickListener);
		continueButton.setOnClickListener(onClickListener);
	}

	private void changePasswordIfValid() {
		String currentPassword = currentPasswordEditText.getText().toString();
		String newPassword = newPasswordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();
    	AlertsTranslate  alertsTranslate = activity.getTranslators().getAlertsTranslate();
		// An empty string means every check passed; at most one message is set, from the first
		// check that fails.
		String errorMessage = "";
		
		// If either the current or the new password fails the format check, the enter-password
		// message wins; the confirmation is compared with the new password only when both pass.
		if (!Validation.isPasswordValid(currentPassword) || !Validation.isPasswordValid(newPassword))
    		errorMessage = alertsTranslate.getMessageEnterPassword();
		else if (!Validation.isConfirmPasswordValid(newPassword, confirmPassword))
    		errorMessage = alertsTranslate.getMessageEnterCheckPassword();
		
		if (errorMessage.isEmpty())
			changePasswordRequest();
		else
			DialogHelper.showDialog(activity().app(), "", errorMessage);
		
	}

	private void changePasswordRequest() {
		// All three fields go through the same encryption, and the request is built only from
		// these results.
		final String currentPassword = getEncryptorAPssword(currentPasswordEditText.getText().toString());
		final String newPassword = getEncryptorAPssword(newPasswordEditText.getText().toString());
		final String confirmPassword = getEncryptorAPssword(confirmPasswordEditText.getText().toString());

		ChangePasswordServerRequest changePasswordServerRequest = new ChangePasswordServerRequest(activity().app(), 
				currentPassword, newPassword, confirmPassword, new OnServerRequestDoneListener() {
			
			@Override
			public void onSuccess(String name, Object object) {
				// The stored value is the encrypted new password, written under key "password" in
				// the registration file before the dialog closes.
				activity().app().writeToDisk(RegisterFragment.FILENAME, "password", newPassword);
				dismiss();
			}
			
			@Override
			public void onFailure(String name, BaseServerRequestResponse.ServerRequestFailureResponse failuerObject) {
			}
		});
		// The request runs through App, and the dialog stays open until onSuccess dismisses it.
		activity().app().sendRequest(changePasswordServerRequest);
	}

	private String getEncryptorAPssword(String password) {
		try {
			return BaseEncryption.getInstance().encryptAesString(password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return password;
	}
	
	protected void showForgotPasswordDialog() {
		// The flow has two steps: the chooser reports whether email was picked, and that flag goes
		// to a new ForgotPasswordDialog. The listener is attached before the chooser is shown.
		ForgotPasswordChooseDialog dialog = new ForgotPasswordChooseDialog(activity);
		dialog.setOnResetPasswordMethodSelectedListener(new ForgotPasswordChooseDialog.OnResetPasswordMethodSelectedListener() {
			@Override
			public void onChooseResetMethod(boolean isEmailSelected) {
				ForgotPasswordDialog dialog2 = new ForgotPasswordDialog(activity(), null, false, isEmailSelected);
				dialog2.show();
			}
		});
		dialog.show();
	}

	@Override
	protected int getLayoutId() {
		// The cast requires the host activity to be a MainActivity, and both layouts must contain
		// every id looked up in initViews.
		if (((MainActivity)activity()).app().getTimeManager().isLTR()) {
			return R.layout.dialog_change_password_ltr;
		} else {
			return R.layout.dialog_change_password;
		}
	}
	
	@Override
	protected void initViews(View v) {
		title = (TextView)findViewById(R.id.title);
		currentPasswordEditText  = (EditText)findViewById(R.id.currentPassword);
		newPasswordEditText  = (EditText)findViewById(R.id.newPasswordEditText);
		confirmPasswordEditText  = (EditText)findViewById(R.id.confirmPasswordEditText);
		forgetPasswordButton = (TextView)findViewById(R.id.forgotPasswordButton);		
		continueButton = (ContinueButtonView)findViewById(R.id.btnContinue);

	}

	@Override
	protected int getRootLayoutId() {
		return R.id.rootLayout;
	}

}
