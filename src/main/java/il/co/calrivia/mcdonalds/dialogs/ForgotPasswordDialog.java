/*
 * Collects an email address or a mobile number and asks the server to restore the password through
 * that channel, using either forgot-password or reset-password wording. The constructor stores its
 * flags before calling fillTexts, because fillTexts picks the texts, input type and prefill from
 * them; it then wires the send button and raises the keyboard. A tap validates the field, builds a
 * single key=value parameter and queues a RestorePasswordServerRequest through the app. On success
 * the dialog closes and, only in reset mode, notifies the OnFinishedRestorePasswordListener the
 * caller set.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.server_requests.RestorePasswordServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.ForgotPasswordTranslate;
import li.co.inmanage.mcdonalds.translate.ResetPasswordTranslate;
import li.co.inmanage.mcdonalds.validation.utils.Validation;

public class ForgotPasswordDialog extends BaseDialog {

    /**
     * Chooses the channel: true validates and sends an email, false a phone number. The
     * constructor always overwrites this default.
     */
    private boolean isEmail = true;

    private TextView title;
    private TextView subTitle;
    private TextView explainText;
    private ContinueButtonView sendEmailButton;
    private EditText emailField;

    /**
     * Optional text placed in the input field; when null, fillTexts falls back to the logged-in
     * user's email.
     */
    private String emailGotFromLoginDialog;
    private BaseFragmentActivity activity;

    /**
     * Selects the reset-password texts in fillTexts and gates the onFinish callback after a
     * successful request.
     */
    private boolean isClearPasswword;

    private OnFinishedRestorePasswordListener onFinishedRestorePasswordListener;

    /**
     * The views are used right after super(activity) and are not assigned here, so initViews must
     * already have bound them when the base constructor returns. isClearPasswword and isEmail are
     * set before fillTexts because it branches on both.
     */
    public ForgotPasswordDialog(BaseFragmentActivity activity, String emailToSet, boolean isClearPasswword, boolean isEmail) {
        super(activity);
        this.activity = activity;

        this.emailGotFromLoginDialog = emailToSet;
        this.isClearPasswword = isClearPasswword;
        this.isEmail = isEmail;

        initOnclicks();
        fillTexts();
        emailField.requestFocus();
        activity.app().showKeyboard(emailField);
    }

    private void initOnclicks() {
        // Hides the keyboard before running the restore action, whether or not the input turns out
        // to be valid.
        ClickDelay.OnClickDelayListener onClickDelayListener = new ClickDelay.OnClickDelayListener() {
            @Override
            public void onClick(View v) {
                activity.app().hideKeyboard(emailField);
                takeMailRestoreAction();
            }
        };
        ClickDelay clickDelay = new ClickDelay(onClickDelayListener);
        sendEmailButton.setOnClickListener(clickDelay);
    }

    /**
     * Reads the trimmed field and checks it with the validator for the current channel. Bad input
     * only shows an alert with an empty title and sends nothing. An email is sent encrypted as
     * "email=<cipher>", a phone number as plain "phone=<digits>". If encryption or
     * sendRestoreToServer throws, the analytics event is skipped and the exception is only
     * printed; the user sees no message.
     */
    protected void takeMailRestoreAction() {
        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators
                (activity).getAlertsTranslate();
        if (isEmail) {
            String enteredMailAddress = emailField.getText().toString().trim();
            if (!Validation.isEmailValid(enteredMailAddress)) {
                DialogHelper.showDialog(activity.app(), "", alertsTranslate.getMessageEnterEmailAddress());
            } else {
                try {
                    sendRestoreToServer(new String[]
                            {"email=" + BaseEncryption.getInstance().encryptAesString(enteredMailAddress)});

                    AnalyticsManager.getInstance((App) activity.app())
                            .sendEventToAnalytics("forgot_password_by_mail", null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String enteredPhoneNumberAddress = emailField.getText().toString().trim();
            if (!Validation.isPhoneNumberValid(enteredPhoneNumberAddress)) {
                DialogHelper.showDialog(activity.app(), "", alertsTranslate.getMessageEnterMobilePhoneNumber());
            } else {
                try {
                    sendRestoreToServer(new String[]
                            {"phone=" + enteredPhoneNumberAddress});

                    AnalyticsManager.getInstance((App) activity.app())
                            .sendEventToAnalytics("forgot_password_by_sms", null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps params in a RestorePasswordServerRequest and hands it to the app to send. The result
     * arrives later on the listener, not as a return value.
     */
    private void sendRestoreToServer(String[] params) {
        RestorePasswordServerRequest request = new RestorePasswordServerRequest(activity.app(),
                params, new OnServerRequestDoneListener() {

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }

            @Override
            public void onSuccess(String requestName, Object resultInfo) {
                // Sent on every success, whether the request went by email or by phone.
                AnalyticsManager.getInstance(((App) activity.getApplication()))
                        .sendEventToAnalytics("recovery_by_email", null, null, null);

                // The dialog closes before the callback, so the listener runs with it already
                // dismissed. In forgot-password mode, or when no listener is set, dismissing is
                // the only effect.
                dismiss();

                if (isClearPasswword && onFinishedRestorePasswordListener != null) {
                    onFinishedRestorePasswordListener.onFinish();
                }
            }
        });
        activity.app().sendRequest(request);
    }

    private void fillTexts() {
        // Bold is applied on top of the field's current typeface, keeping its family.
        subTitle.setTypeface(subTitle.getTypeface(), Typeface.BOLD);
        // Reset mode uses one email-style set of texts regardless of isEmail; otherwise isEmail
        // picks the email set or the SMS set.
        if (isClearPasswword) {
            ResetPasswordTranslate resetPasswordTranslate
                    = GetGeneralDeclarationResponse.getTranslators(activity).getResetPasswordTranslate();
            title.setText(resetPasswordTranslate.getMainTitle());
            subTitle.setText(resetPasswordTranslate.getTitle());
            explainText.setText(resetPasswordTranslate.getSubTitle());
            sendEmailButton.setText(resetPasswordTranslate.getEmailButton());
            emailField.setHint(resetPasswordTranslate.getEmail());

        } else {
            ForgotPasswordTranslate forgotPasswordTranslate = GetGeneralDeclarationResponse.getTranslators
                    (activity).getForgotPasswordTranslate();
            if (isEmail) {
                title.setText(forgotPasswordTranslate.getTitle());
                subTitle.setText(forgotPasswordTranslate.getMainTitle());
                explainText.setText(forgotPasswordTranslate.getSubTitle());
                sendEmailButton.setText(forgotPasswordTranslate.getEmailButton());
                emailField.setHint(forgotPasswordTranslate.getEmail());
            } else {
                title.setText(forgotPasswordTranslate.getMobileForgetPasswordSmsMainTitle());
                subTitle.setText(forgotPasswordTranslate.getMobileForgetPasswordSmsTitle());
                explainText.setText(forgotPasswordTranslate.getMobileForgetPasswordSmsContent());
                sendEmailButton.setText(forgotPasswordTranslate.getMobileForgetPasswordSmsConfirmButton());
                emailField.setHint(forgotPasswordTranslate.getMobileForgetPasswordSmsPlaceholderButton());
            }
        }

        // Prefill order: the passed-in value if it is non-null, even when empty; otherwise the
        // session user's email if present and non-empty; otherwise the field is left as the layout
        // has it.
        if (emailGotFromLoginDialog != null) {
            emailField.setText(emailGotFromLoginDialog);
        } else if (((App) activity().getApplication()).getCurrentSessionData().getUser() != null
                && ((App) activity().getApplication()).getCurrentSessionData().getUser().getEmail() != null
                && !((App) activity().getApplication()).getCurrentSessionData().getUser().getEmail().isEmpty()) {
            emailField.setText(((App) activity().getApplication()).getCurrentSessionData().getUser().getEmail());
        }

        // Phone mode brings up a numeric keyboard and caps input at 10 characters; setFilters
        // replaces any filters already on the field.
        if (!isEmail) {
            emailField.setInputType(InputType.TYPE_CLASS_NUMBER);
            final InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(10);
            emailField.setFilters(filterArray);
        } else {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Drops the last character whenever any Hebrew letter is present. setText fires
                // this watcher again, so it keeps trimming from the end until none is left:
                // pasting "abאc" gives "abא" and then "ab", losing the trailing c as well.
                @Override
                public void afterTextChanged(Editable s) {
                    // Hebrew letters are not allowed in an email address
                    if (s.toString().matches(".*[א-ת]+.*")) {
                        emailField.setText(s.toString().substring(0, s.length() - 1));
                    }
                }
            };
            emailField.addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected int getLayoutId() {
        // Picks the left-to-right layout when TimeManager reports LTR, else the right-to-left one.
        return ((App) activity().getApplication()).getTimeManager().isLTR() ? R.layout.dialog_forgot_password_ltr : R.layout.dialog_forgot_password;
    }

    /**
     * Binds the views that fillTexts and initOnclicks use. Each id must exist in both layouts, or
     * those calls fail on a null view.
     */
    @Override
    protected void initViews(View view) {

        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        explainText = (TextView) findViewById(R.id.explainText);
        sendEmailButton = (ContinueButtonView) findViewById(R.id.sendEmailButton);
        emailField = (EditText) findViewById(R.id.emailField);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

    /**
     * May be set after construction, since it is read only when the server reply arrives.
     */
    public void setOnFinishedRestorePasswordListener(OnFinishedRestorePasswordListener onFinishedRestorePasswordListener) {
        this.onFinishedRestorePasswordListener = onFinishedRestorePasswordListener;
    }

    /**
     * onFinish is called only after a successful request in reset mode. ondismiss is not called
     * anywhere in this class, though implementers must still supply it.
     */
    public interface OnFinishedRestorePasswordListener {
        public void onFinish();
        public void ondismiss();
    }
}
