/*
 * Shows a dialog where the user enters an SMS verification code. The code can be typed or filled
 * in from an SMS that the hosting MainActivity passes in. The dialog registers for SMS delivery
 * when constructed and unregisters when its window detaches. Continue and the keyboard's Done
 * action both run handleInput, which checks the code and, for MEAL_CARD, sends it with the set
 * card id to the verify listener. Setters must supply the type, card id, pin and callbacks before
 * the user submits.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.fragments.AddMealCardFragment;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.PopupTranslate;

public class SmsReceiveDialog extends BaseDialog implements MainActivity.OnSmsReceivedlistener {
	private MainActivity activity;
	private TextView title, subTitle;
	private EditText codeField;
	private ContinueButtonView continueButton, cancelButton;
	/**
	 * Defaults to LOGIN, so handleInput treats the dialog as a login check unless setType changes
	 * it.
	 */
	private DialogTypeEnum type = DialogTypeEnum.LOGIN;
	private String pinCode;
	private String mealCardId;
	private String email;
	private String password;
	private LoginManager.LoginRequestCallback loginRequestCallback;
	private AddMealCardFragment.OnVerifyMealCardListener onVerifyMealCardListener;

	private static final String GA_CATEGORY_NAME = "SignUp_In";
	private static final String GA_SCREEN_NAME = "Short SignUp";

	private boolean isClickable = true;

	public SmsReceiveDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
		// Registration starts here and ends in onDetachedFromWindow, so each dialog receives SMS
		// codes only while it is attached.
		activity.registerSmsBroadcastReceiver(this);
	}

	@Override
	public void onSmsReceived(String code) {
		// Only fills the field; the user still has to press Continue or Done to submit.
		codeField.setText(code);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		activity.unregisterSmsBroadcastReceiver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnclicks();
		fillTexts();
	}

	private void initOnclicks() {
		ClickDelay delay = new ClickDelay(new ClickDelay.OnClickDelayListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.btnContinue) {
					if (isClickable) {
						// Clearing the flag stops a second submit while one is in progress; in
						// this class it is set back to true only when validation fails in
						// handleInput.
						isClickable = false;
						handleInput();
					}
				} else if (i == R.id.cancelButton) {
					dismiss();
				}
			}
		});

		continueButton.setOnClickListener(delay);
		cancelButton.setOnClickListener(delay);

		codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Sends Done through the Continue click path so that it passes the same
					// ClickDelay and isClickable checks.
					continueButton.performClick();
					return true;
				}
				return false;
			}
		});
	}

	protected void handleInput() {
		String input = codeField.getText().toString().trim();
		// Since && binds tighter than ||, this reads (LOGIN and no pin) or empty input: LOGIN with
		// pinCode null and input "1234" shows the alert, and MEAL_CARD with input "" shows it too.
		if (type == DialogTypeEnum.LOGIN && pinCode == null || input == null || input.isEmpty()) {
			AlertsTranslate alertsTranslate = activity.getTranslators().getAlertsTranslate();
			DialogHelper.showDialog(activity.app(), "", alertsTranslate
					.getMessageEnterPinCode());
			isClickable = true;
		} else {
			switch (type) {
				case MEAL_CARD:
					if (onVerifyMealCardListener != null) {
						if (mealCardId != null) {
							// Both success and failure close the dialog, so a failed check does
							// not leave it open for a retry.
							onVerifyMealCardListener.verifyMealCard(mealCardId, input,
									new AddMealCardFragment.OnVerifyMealCardResponseListener() {

										@Override
										public void onSuccess() {
											dismiss();
										}

										@Override
										public void onFailure() {
											dismiss();
										}
									});
						}
					}
					break;
				default:
					break;
			}
		}
	}

	private void fillTexts() {
		PopupTranslate popupsTranslate = activity.getTranslators().getPopupTranslate();
		switch (type) {
			case MEAL_CARD:
			// MEAL_CARD and every other type fall through to the same verification-code texts.
			default:
				title.setText(popupsTranslate.getEnterVerificationCodeTitle());
				continueButton.setText(popupsTranslate.getEnterVerificationCodeContinue());
				cancelButton.setText(popupsTranslate.getEnterVerificationCodeCancel());
				codeField.setHint(popupsTranslate.getEnterVerificationCodeHint());
				subTitle.setText(popupsTranslate.getEnterVerificationCodeSubTitle());
		}
		activity().app().showKeyboard(codeField);
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public LoginManager.LoginRequestCallback getLoginRequestCallback() {
		return loginRequestCallback;
	}

	public void setLoginRequestCallback(LoginManager.LoginRequestCallback loginRequestCallback) {
		this.loginRequestCallback = loginRequestCallback;
	}

	public void setOnVerifyMealCardListener(
			AddMealCardFragment.OnVerifyMealCardListener onVerifyMealCardListener) {
		this.onVerifyMealCardListener = onVerifyMealCardListener;
	}

	/**
	 * Completes the login only when both email and password were set; otherwise it reports a
	 * failure with an empty message, which requires a non-null loginRequestCallback, and it
	 * dismisses in both cases.
	 */
	protected void handleSuccessfulLogin(String response) {
		if (email != null && password != null) {
			LoginManager.handleSuccessfulLogin(activity.app(), email, password,
					response, loginRequestCallback, false);
		} else {
			loginRequestCallback.onLoginFailure("");
		}

		dismiss();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMealCardId() {
		return mealCardId;
	}

	public void setMealCardId(String mealCardId) {
		this.mealCardId = mealCardId;
	}

    public enum DialogTypeEnum {
		LOGIN, MEAL_CARD;
	}

	@Override
	protected int getLayoutId() {
		if (App.getInstance().getTimeManager().isLTR()) {
			return R.layout.dialog_recieve_sms_ltr;
		}
		return R.layout.dialog_recieve_sms;
	}

	@Override
	protected void initViews(View v) {
		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subTitle);
		continueButton = (ContinueButtonView) findViewById(R.id.btnContinue);
		cancelButton = (ContinueButtonView) findViewById(R.id.cancelButton);
		codeField = (EditText) findViewById(R.id.codeField);
	}

	/**
	 * Dereferences codeField, so initViews must have run first; moving away from LOGIN does not
	 * reset the numeric input type.
	 */
	public void setType(DialogTypeEnum type) {
		this.type = type;
		if (type != null && type == DialogTypeEnum.LOGIN) {
			codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	protected int getRootLayoutId() {
		return R.id.rootLayout;
	}
}
