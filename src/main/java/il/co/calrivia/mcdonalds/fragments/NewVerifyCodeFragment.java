/*
 * Runs a verification-code screen that submits the entered code automatically once it reaches six
 * characters. onCreateView reads the phone, email, first name and case from the arguments, then
 * finds the views, fills in the texts and attaches the listeners. Codes can be typed or arrive by
 * SMS through MainActivity, which is registered in onResume and unregistered in onStop. Either way
 * the code is handed to the host's callback together with onWrongCodeListener. A wrong or expired
 * result comes back through that listener and turns the error on; the next edit turns it off
 * again.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chaos.view.PinView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;

public class NewVerifyCodeFragment extends McdonaldsBaseFragment implements MainActivity.OnSmsReceivedlistener {
    public static final String KEY_CASE_ID = "case_id";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_EMAIL_ADDRESS = "email_address";
    public static final String KEY_FIRST_NAME = "first_name";
    /**
     * If KEY_CASE_ID is missing, caseID stays at its default 0, so the screen behaves as
     * CASE_PHONE.
     */
    public static final int CASE_PHONE = 0;
    public static final int CASE_EMAIL = 1;
    private String phoneNumber, emailAddress, firstName;
    private int caseID;
    private InmanageTextView tvDidNotReceive;
    private InmanageTextView tvName;
    private InmanageTextView tvSubTitleValue;
    private VerifyCodeFragmentCallback verifyCodeFragmentCallback;
    private PinView pinCodeView;
    private InmanageTextView tvGreeting;
    private InmanageTextView tvSubtitle;
    private InmanageTextView tvCodeError;
    /**
     * The same instance goes with every submit. onWrongCode shows the translated error text, while
     * onTimePassed shows whatever text the caller supplies.
     */
    private OnWrongCodeListener onWrongCodeListener = new OnWrongCodeListener() {
        @Override
        public void onWrongCode() {
            tvCodeError.setText(translations.getMobile_verification_code_error_txt());
            showCodeError(true);
        }

        @Override
        public void onTimePassed(String error) {
            tvCodeError.setText(error);
            showCodeError(true);
        }
    };
    private NewRegistrationTranslate translations = getTranslators().getNewRegistrationTranslate();

    @Override
    public void onSmsReceived(String code) {
        // Setting the text fires the TextWatcher in initListeners, so a six-character SMS code is
        // submitted just as a typed one would be.
        pinCodeView.setText(code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        // getArguments() is dereferenced without a null check, so this fragment must be created
        // with an arguments Bundle.
        View view = initLayout(inflater, container);
        if (getArguments().containsKey(KEY_PHONE_NUMBER))
            phoneNumber = getArguments().getString(KEY_PHONE_NUMBER);

        if (getArguments().containsKey(KEY_EMAIL_ADDRESS))
            emailAddress = getArguments().getString(KEY_EMAIL_ADDRESS);

        if (getArguments().containsKey(KEY_FIRST_NAME))
            firstName = getArguments().getString(KEY_FIRST_NAME);

        if (getArguments().containsKey(KEY_CASE_ID))
            caseID = getArguments().getInt(KEY_CASE_ID);

        // This order matters: the views must be found before setViewsByCase, initText and
        // initListeners touch them.
        initViews(view);
        setViewsByCase(caseID);
        initText();
        initListeners();
        return view;
    }

    private void initViews(View view) {
        tvDidNotReceive = view.findViewById(R.id.tvDidNotReceive);
        tvGreeting = view.findViewById(R.id.tvGreeting);
        tvName = view.findViewById(R.id.tvName);
        tvSubtitle = view.findViewById(R.id.tvSubTitle);
        tvSubTitleValue = view.findViewById(R.id.tvSubTitleValue);
        tvCodeError = view.findViewById(R.id.tvCodeError);
        pinCodeView = (PinView) view.findViewById(R.id.pinCodeView);
        // Posting delays showing the keyboard until the pin view has been attached and laid out.
        pinCodeView.post(new Runnable() {
            @Override
            public void run() {
                app().showKeyboard(pinCodeView);
            }
        });
    }

    private void initText() {
        tvDidNotReceive.setText(Html.fromHtml("<p><u>" + translations.getMobile_verification_code_not_accept_sms() + "</u></p>"));
        tvGreeting.setText(translations.getMobile_verification_code_first_title());
        if (firstName != null)
            tvName.setText(firstName);
        tvCodeError.setText(translations.getMobile_verification_code_error_txt());
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Both layouts must define the same view ids, because initViews looks them up without
        // knowing which layout was inflated.
        if (app().getTimeManager().isLTR())
            return inflater.inflate(R.layout.fragment_register_verify_code_ltr, container, false);
        else
            return inflater.inflate(R.layout.fragment_register_verify_code, container, false);
    }

    private void setViewsByCase(int caseId) {
        // Any value other than CASE_PHONE or CASE_EMAIL leaves the subtitle and its value as the
        // layout set them.
        switch (caseId) {
            case CASE_PHONE:
                tvSubtitle.setText(translations.getMobile_verification_code_second_title());
                if (phoneNumber != null)
                    tvSubTitleValue.setText(phoneNumber);

                break;
            case CASE_EMAIL:
                tvSubtitle.setText(translations.getMobile_verification_code_third_title());
                if (emailAddress != null)
                    tvSubTitleValue.setText(emailAddress);
                break;
        }
    }

    private void showCodeError(boolean shouldShow) {
        // With true, the pin underline turns red and the error text becomes visible. With false,
        // the line goes black and the text becomes INVISIBLE, which keeps its space in the layout.
        pinCodeView.setLineColor(app().getResources().getColor(shouldShow ? R.color.red_color : R.color.Black_McDonalds_Text_color));
        tvCodeError.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public String getFragmentSimpleName() {
        return this.getClass().getSimpleName();
    }

    private void initListeners() {
        pinCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit clears the error, deletions included, so a stale error disappears as
                // soon as the user starts correcting the code.
                showCodeError(false);
                // submit once the full code has been entered
                if (editable.length() == 6) {
                    // A submit happens each time the length becomes exactly 6. For example, typing
                    // 12345 and then 6 submits, deleting the 6 and typing 7 submits 123457. If no
                    // callback is set, the keyboard still hides but nothing is sent.
                    app().hideKeyboard();
                    if (verifyCodeFragmentCallback != null)
                        verifyCodeFragmentCallback.onSubmit(editable.toString(), onWrongCodeListener);
                }
            }
        });

        tvDidNotReceive.setOnClickListener(view -> {
            if (verifyCodeFragmentCallback != null) {
                verifyCodeFragmentCallback.onResendCode();
            }
        });
    }

    /**
     * The callback is read when each event fires rather than stored in the listeners, so it can be
     * set before or after the view is created.
     */
    public void setOnCodeReceived(VerifyCodeFragmentCallback verifyCodeFragmentCallback) {
        this.verifyCodeFragmentCallback = verifyCodeFragmentCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the activity header while this screen is started; onStop shows it again.
        activity().disableActivityHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration only happens when the current activity is a MainActivity. onStop makes the
        // matching check before it unregisters.
        if (app().getCurrentActivity() instanceof MainActivity)
            ((MainActivity) app().getCurrentActivity()).registerSmsBroadcastReceiver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (app().getCurrentActivity() instanceof MainActivity)
            ((MainActivity) app().getCurrentActivity()).unregisterSmsBroadcastReceiver(this);
        activity().enableActivityHeader();
    }

    public interface VerifyCodeFragmentCallback {
        void onResendCode();

        /**
         * The implementer verifies the code and reports a failure through onWrongCodeListener,
         * which shows the error and red underline on this screen.
         */
        void onSubmit(String code, OnWrongCodeListener onWrongCodeListener);
    }

    public interface OnWrongCodeListener {
        void onWrongCode();

        /**
         * The text passed here is shown as the error as given, unlike onWrongCode, which uses the
         * translated default.
         */
        void onTimePassed(String text);
    }
}
