/*
 * Sign-in entry screen with an email field, a submit arrow and optional Facebook and Google
 * buttons. onCreateView inflates a layout by text direction, finds the views and hides the social
 * buttons according to flags in the general declaration response. It then sets the translated
 * texts and wires the clicks, in that order. Every click is forwarded to an OnLoginOrRegisterClick
 * set from outside, and taps made before it is set are ignored. From onStart to onStop the
 * activity header is disabled and, when the current activity is a MainActivity, a Google sign-in
 * receiver is registered; onStop undoes both.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.RectangleEditText;
import il.co.calrivia.mcdonalds.managers.NewAuthenticationManager;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;
import li.co.inmanage.mcdonalds.validation.utils.Validation;

public class NewLoginOrRegisterFragment extends McdonaldsBaseFragment {

    private RectangleEditText retEmail;
    private EditText etEmail;
    private ImageView ivFacebook;
    private ImageView ivGmail;
    private ImageView ivArrow;
    private InmanageTextView tvTitle;
    private InmanageTextView tvSubtitle;
    private InmanageTextView tvLoginUsing;
    private LinearLayout llSocialButtons;
    private NewRegistrationTranslate newRegistrationTranslate;
    private NewAuthenticationManager.OnLoginOrRegisterClick onLoginOrRegisterClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        View view = initLayout(inflater, container);
        initViews(view);
        initTexts();
        initListeners();
        return view;
    }

    private void initViews(View view) {
        ivFacebook = view.findViewById(R.id.ivLoginUsingFacebook);
        ivGmail = view.findViewById(R.id.ivLoginUsingGmail);
        retEmail = view.findViewById(R.id.etEmail);
        // The arrow and the inner EditText come from the composite email view; the listeners and
        // the input type are attached to these inner views.
        ivArrow = retEmail.getArrowImageView();
        etEmail = retEmail.getEditText();
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubtitle = view.findViewById(R.id.tvSubTitle);
        tvLoginUsing = view.findViewById(R.id.tvOrLoginUsing);
        llSocialButtons = view.findViewById(R.id.llSocialButtons);
        initSocialButtonsAvailability();
        // Sets the text class together with the email variation flag.
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Posting delays autosizing until after the view is laid out, and it runs only when the
        // field already holds text.
        retEmail.post(new Runnable() {
            @Override
            public void run() {
                if (retEmail.getText().length() > 0) {
                    retEmail.autoSizeText();
                }
            }
        });
    }

    private void initSocialButtonsAvailability() {
        boolean isGmailAvaileble = app().getCurrentSessionData().getGeneralDeclarationResponse().isAllowGoogleLogin();
        boolean isFacebookAvailable = app().getCurrentSessionData().getGeneralDeclarationResponse().isAllowFacebookLogin();
        // If both flags are false, the whole button row and the "login using" text are hidden. If
        // one is false, only that icon is hidden. If both are true, nothing changes.
        if (!isGmailAvaileble && !isFacebookAvailable) {
            llSocialButtons.setVisibility(View.GONE);
            tvLoginUsing.setVisibility(View.GONE);
        } else if (!isGmailAvaileble) {
            ivGmail.setVisibility(View.GONE);
        } else if (!isFacebookAvailable) {
            ivFacebook.setVisibility(View.GONE);
        }
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        return app().getTimeManager().isLTR() ?
                inflater.inflate(R.layout.fragment_login_or_register_ltr, container, false) :
                inflater.inflate(R.layout.fragment_login_or_register, container, false);
    }

    private void initTexts() {
        newRegistrationTranslate = getTranslators().getNewRegistrationTranslate();
        tvTitle.setText(newRegistrationTranslate.getMobile_signin_main_title());
        tvSubtitle.setText(newRegistrationTranslate.getMobile_signin_second_title());
        // The two translated lines are joined with a newline so the label spans two lines.
        String quickSignin = newRegistrationTranslate.getMobile_signin_quick_signin_first_title() + "\n" + newRegistrationTranslate.getMobile_signin_quick_signin_second_title();
        tvLoginUsing.setText(quickSignin);
        retEmail.setHint(newRegistrationTranslate.getMobile_signin_place_holder_txt_field());
        retEmail.setErrorText(newRegistrationTranslate.getMobile_signin_error_txt());
    }


    private void initListeners() {
        ivArrow.setOnClickListener(v -> {
            // The email is checked on every arrow tap. An invalid address shows the error text and
            // red border, and a valid one clears both.
            boolean emailValid = Validation.isEmailValid(etEmail.getText().toString());
            retEmail.showError(!emailValid);
            retEmail.showRedBorder(!emailValid);
            // A valid email is submitted only when a listener is set, and the same field text is
            // read again for the call.
            if (emailValid && onLoginOrRegisterClick != null) {
                onLoginOrRegisterClick.onEmailSubmit(etEmail.getText().toString());
            }
        });
        ivFacebook.setOnClickListener(v -> {
            if (onLoginOrRegisterClick != null) {
                onLoginOrRegisterClick.onFacebookSubmit();
            }
        });
        ivGmail.setOnClickListener(v -> {
            if (onLoginOrRegisterClick != null) {
                onLoginOrRegisterClick.onGmailSubmit();
            }
        });
    }

    public void setOnLoginOrRegisterClick(NewAuthenticationManager.OnLoginOrRegisterClick onLoginOrRegisterClick) {
        this.onLoginOrRegisterClick = onLoginOrRegisterClick;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only when the current activity is a MainActivity; onStop makes the same check
        // and unregisters whatever listener the manager returns at that time.
        if(app().getCurrentActivity() instanceof MainActivity) {
            ((MainActivity)app().getCurrentActivity()).registerOnGoogleSignInReceiver(app().getNewAuthenticationManager().getOnGoogleSignInListener());
        }
        // Hides the shared activity header while this screen is started, and onStop turns it back
        // on.
        activity().disableActivityHeader();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(app().getCurrentActivity() instanceof MainActivity) {
            ((MainActivity)app().getCurrentActivity()).unregisterOnGoogleSignInReceiver(app().getNewAuthenticationManager().getOnGoogleSignInListener());
        }
        activity().enableActivityHeader();
    }

    @Override
    public String getFragmentSimpleName() {
        return this.getClass().getSimpleName();
    }
}
