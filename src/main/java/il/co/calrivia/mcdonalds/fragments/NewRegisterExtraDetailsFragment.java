/*
 * Shows a registration-completion screen that asks only for the user details still missing.
 * onCreateView reads stored UserAuthenticationData from the authentication manager and a list of
 * missing field names from the arguments. setViewAccordingToParams then picks one of four layouts
 * and records in firstInputType, secondInputType and thirdInputType what each of the three input
 * slots holds. On continue, validateInput checks the visible slots and the terms switch, and
 * getUserAuthenticationDataToReturn builds a new data object from the slots and switches. That
 * object is handed to the callback set through setOnExtraDetailsSubmit, along with a listener that
 * shows name errors on slots two and three.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.SquareEditText;
import il.co.calrivia.mcdonalds.data.UserAuthenticationData;
import il.co.calrivia.mcdonalds.dialogs.TermsOfUseFragment;
import il.co.calrivia.mcdonalds.managers.NewAuthenticationManager;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.TextUtils;

import java.util.ArrayList;

import li.co.inmanage.mcdonalds.translate.NewRegistrationTranslate;
import li.co.inmanage.mcdonalds.validation.utils.Validation;

public class NewRegisterExtraDetailsFragment extends McdonaldsBaseFragment
{
	/**
	 * Argument key for an ArrayList of missing field names; the values this screen reacts to are
	 * "email", "cellphone", "first_name" and "last_name".
	 */
	public static final String	KEY_MISSING_FIELDS		= "missing_fields";

	/**
	 * Codes for what an input slot holds; NONE marks a hidden slot that is skipped by validation
	 * and when building the result.
	 */
	private static final int	INPUT_TYPE_NONE			= 0;
	private static final int	INPUT_TYPE_PHONE		= 1;
	private static final int	INPUT_TYPE_EMAIL		= 2;
	private static final int	INPUT_TYPE_FIRST_NAME	= 3;
	private static final int	INPUT_TYPE_LAST_NAME	= 4;

	private InmanageTextView tvGreeting, tvName, tvSubtitle, tvSubtitleEmail, tvTitleCenter,
			tvTitleBottom, tvTitleSide, tvTermsOfServiceError;
	private ContinueButtonView btnContinue;
	private InmanageSwitch swAgreePush, swAcceptTerms;
	
	/**
	 * Three generic input slots whose meaning depends on the layout chosen in
	 * setViewAccordingToParams; the matching type fields tell which value each holds.
	 */
	private SquareEditText	setFirstInput, setSecondInput, setThirdInput;

	/**
	 * A field initializer runs while the fragment is constructed, before onCreateView, so the
	 * translators are fetched at that point.
	 */
	private NewRegistrationTranslate translations	= getTranslators().getNewRegistrationTranslate();
	private InmanageTextView		 tvAgreePush, tvAcceptTerms;
	private String					 phoneNumber, emailAddress, firstName, lastName;
	/**
	 * Stays null until setOnExtraDetailsSubmit is called; while null, continue only validates and
	 * submits nothing.
	 */
	private NewAuthenticationManager.OnExtraDetailsSubmit onExtraDetailsSubmit;
	private ArrayList<String> 		 missingFields;

	/**
	 * Filled by setViewAccordingToParams; before that all three are 0, which equals
	 * INPUT_TYPE_NONE.
	 */
	private int firstInputType, secondInputType, thirdInputType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LoggingHelper.entering();

		View view = initLayout(inflater, container);
		
		// When no stored data exists, the four value fields stay null and every prefill and
		// greeting falls back to an empty string.
		UserAuthenticationData data = app().getNewAuthenticationManager().getUserAuthenticationData();
		// Parse params
		if (data != null)
		{
			if (data.getPhone() != null)
			{
				phoneNumber = data.getPhone();
			}
			emailAddress = data.getEmail();
			firstName = data.getFirstName();
			lastName = data.getLastName();
		}
		// A missing key gives an empty list, which selects the phone-only layout in
		// setViewAccordingToParams.
		if (getArguments() != null && getArguments().containsKey(KEY_MISSING_FIELDS))
		{
			missingFields = getArguments().getStringArrayList(KEY_MISSING_FIELDS);
		}
		else
		{
			missingFields = new ArrayList<>();
		}

		// Views must be looked up before listeners, texts and slot types are set on them, so this
		// order cannot change.
		initViews(view);
		initListeners();
		setViewAccordingToParams();
		initPropertySwitches();

		return view;
	}

	private void initViews(View view)
	{
		tvGreeting = (InmanageTextView) view.findViewById(R.id.tvGreeting);
		tvName = (InmanageTextView) view.findViewById(R.id.tvName);
		tvSubtitle = (InmanageTextView) view.findViewById(R.id.tvSubTitle);
		tvSubtitleEmail = (InmanageTextView) view.findViewById(R.id.tvSubTitleEmail);
		tvTitleCenter = (InmanageTextView) view.findViewById(R.id.tvCenterTitle);
		tvTitleBottom = (InmanageTextView) view.findViewById(R.id.tvBottomTitle);
		tvTermsOfServiceError = (InmanageTextView) view.findViewById(R.id.tvTermsOfServiceError);
		
		setFirstInput = (SquareEditText) view.findViewById(R.id.setFirstInput);
		setSecondInput = (SquareEditText) view.findViewById(R.id.setSecondInput);
		setThirdInput = (SquareEditText) view.findViewById(R.id.setThirdInput);
		btnContinue = (ContinueButtonView) view.findViewById(R.id.continueBtn);
		tvTitleSide = (InmanageTextView) view.findViewById(R.id.tvTitleSide);

		View propertiesAgreePush = view.findViewById(R.id.propertiesAgreePush);
		View propertiesAcceptTerms = view.findViewById(R.id.propertiesAcceptTerms);

		// Both property rows use the same inner ids, so the text and switch are looked up inside
		// each row's container rather than from the root view.
		tvAgreePush = (InmanageTextView) propertiesAgreePush.findViewById(R.id.propertyText);
		tvAcceptTerms = (InmanageTextView) propertiesAcceptTerms.findViewById(R.id.propertyText);

		swAgreePush = (InmanageSwitch) propertiesAgreePush.findViewById(R.id.propertySwitch);
		swAcceptTerms = (InmanageSwitch) propertiesAcceptTerms.findViewById(R.id.propertySwitch);

		btnContinue.setText(translations.getMobile_signup_completion_details_button());
		tvTermsOfServiceError.setText(translations.getMobile_signup_completion_terms_of_service_error());

		// Slots two and three are capped at the server's name length limit in every layout; in the
		// email-and-phone layout slot two holds the email and gets the same cap.
		setSecondInput.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(app().getGeneralDeclarationResponse().getNamesLengthLimit())});
		setThirdInput.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(app().getGeneralDeclarationResponse().getNamesLengthLimit())});
	}

	@Override
	public View initLayout(LayoutInflater inflater, ViewGroup container)
	{
		// The time manager's direction flag selects the left-to-right or right-to-left layout; the
		// view is inflated unattached because onCreateView returns it.
		if (app().getTimeManager().isLTR())
		{
			return inflater.inflate(R.layout.fragment_register_extra_details_ltr, container, false);
		}

		return inflater.inflate(R.layout.fragment_register_extra_details, container, false);
	}

	private void initListeners()
	{
		btnContinue.setOnClickListener(v ->
		{
			// validateInput runs first in the condition, so field errors are shown even when no
			// callback is set.
			if (validateInput() && onExtraDetailsSubmit != null)
			{
				// The callback receives the new data and can report name errors back; they land on
				// slots two and three, which hold first and last name only in the name layout.
				onExtraDetailsSubmit.onExtraDetailsSubmit(getUserAuthenticationDataToReturn(), new NewAuthenticationManager.AuthUserFieldValidationListener()
				{
					@Override
					public void onFirstNameError(String errorMessage)
					{
						setSecondInput.setErrorText(errorMessage);
						setSecondInput.showError(true);
					}

					@Override
					public void onLastNameError(String errorMessage)
					{
						setThirdInput.setErrorText(errorMessage);
						setThirdInput.showError(true);
					}
				});
			}
		});
		tvAcceptTerms.setOnClickListener(v ->
		{
			// Current input and switch states are passed into the stored data before the terms
			// screen opens, so initPropertySwitches can read them back from there when the view is
			// rebuilt.
			app().getNewAuthenticationManager().getUserAuthenticationData().updateUserAuthenticationData(getUserAuthenticationDataToReturn());
			showTermsOfUseDialog();
		});
	}

	private void setViewAccordingToParams()
	{
		// Email is checked first, so for example ["email", "first_name"] gives the email-only
		// layout and no name slots.
		if (missingFields.contains("email"))
		{
			// Email and cellphone both missing: slot one takes the phone, slot two the email, and
			// slot three is hidden.
			if (missingFields.contains("cellphone"))
			{
				tvTitleBottom.setVisibility(View.GONE);
				setThirdInput.setVisibility(View.GONE);

				tvTitleCenter.setText(translations.getMobile_signup_completion_details_third_title());

				setFirstInput.setHint(translations.getMobile_signup_completion_details_place_holder_cellphone());
				setFirstInput.getInmanageEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
				setFirstInput.getInmanageEditText().setTypeface(setSecondInput.getInmanageEditText().getTypeface());  // Use the custom font of the second text box
				// Phone slots get a number keyboard and a 10-character cap; the other two phone
				// layouts repeat this setup.
				setFirstInput.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				setSecondInput.setHint(translations.getMobile_signup_completion_details_place_holder_mail());

				setFirstInput.setErrorText(translations.getMobile_signup_completion_details_error_phone());
				setSecondInput.setErrorText(translations.getMobile_signup_completion_details_error_mail());

				tvGreeting.setText(translations.getMobile_signup_completion_details_first_title());
				tvName.setText(firstName != null ? firstName : "");
				tvTitleSide.setVisibility(View.GONE);
				tvSubtitle.setText(translations.getMobile_signup_completion_details_second_title());

				setFirstInput.postText(phoneNumber != null ? phoneNumber : "");
				setSecondInput.postText(emailAddress != null ? emailAddress : "");

				firstInputType = INPUT_TYPE_PHONE;
				secondInputType = INPUT_TYPE_EMAIL;
				thirdInputType = INPUT_TYPE_NONE;
			}
			else
			{
				// Only email missing: a single slot for the email, with a side title in place of
				// the center and bottom titles.
				tvTitleCenter.setVisibility(View.GONE);
				tvTitleBottom.setVisibility(View.GONE);

				tvTitleSide.setVisibility(View.VISIBLE);
				tvTitleSide.setText(translations.getMobile_signup_completion_details_what_is_your_email());

				setFirstInput.setHint(translations.getMobile_signup_completion_details_place_holder_mail());
				setSecondInput.setVisibility(View.GONE);
				setThirdInput.setVisibility(View.GONE);
				setFirstInput.setErrorText(translations.getMobile_signup_completion_details_error_mail());

				tvGreeting.setText(translations.getMobile_signup_completion_details_first_title());
				tvName.setText(firstName != null ? firstName : "");
				tvSubtitle.setText(translations.getMobile_signup_completion_details_second_title());

				setFirstInput.postText(emailAddress != null ? emailAddress : "");

				firstInputType = INPUT_TYPE_EMAIL;
				secondInputType = INPUT_TYPE_NONE;
				thirdInputType = INPUT_TYPE_NONE;
			}
		}
		else if (missingFields.contains("first_name")
				|| missingFields.contains("last_name"))
		{
			tvTitleCenter.setVisibility(View.GONE);
			tvTitleBottom.setText(translations.getMobile_signup_completion_details_third_title());

			setFirstInput.setHint(translations.getMobile_signup_completion_details_place_holder_cellphone());
			setFirstInput.getInmanageEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			setFirstInput.getInmanageEditText().setTypeface(setSecondInput.getInmanageEditText().getTypeface());  // Use the custom font of the second text box
			setFirstInput.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

			setSecondInput.setHint(translations.getMobile_signup_completion_details_place_holder_first_name());
			setThirdInput.setHint(translations.getMobile_signup_completion_details_place_holder_second_name());

			// Only slot one gets its error text here; slots two and three receive theirs in
			// validateInput.
			setFirstInput.setErrorText(translations.getMobile_signup_completion_details_error_phone());

			tvGreeting.setText(translations.getMobile_signup_completion_details_first_title());
			tvName.setVisibility(View.GONE);
			tvSubtitleEmail.setVisibility(View.VISIBLE);
			tvSubtitleEmail.setText(emailAddress != null ? emailAddress : "");

			tvTitleSide.setVisibility(View.GONE);
			tvSubtitle.setText(translations.getMobile_signup_completion_details_second_title());

			setFirstInput.postText(phoneNumber != null ? phoneNumber : "");
			setSecondInput.postText(firstName != null ? firstName : "");
			setThirdInput.postText(lastName != null ? lastName : "");

			firstInputType = INPUT_TYPE_PHONE;
			secondInputType = INPUT_TYPE_FIRST_NAME;
			thirdInputType = INPUT_TYPE_LAST_NAME;
		}
		else
		{
			// Fallback for an empty list or one naming only "cellphone": a single phone slot.
			tvTitleCenter.setVisibility(View.GONE);
			tvTitleBottom.setVisibility(View.GONE);
			setFirstInput.setHint(translations.getMobile_signup_completion_details_place_holder_cellphone());
			setFirstInput.getInmanageEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			setFirstInput.getInmanageEditText().setTypeface(setSecondInput.getInmanageEditText().getTypeface());  // Use the custom font of the second text box

			setSecondInput.setVisibility(View.GONE);
			setThirdInput.setVisibility(View.GONE);
			setFirstInput.setErrorText(translations.getMobile_signup_completion_details_error_phone());
			setFirstInput.getInmanageEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

			tvGreeting.setText(translations.getMobile_signup_completion_details_first_title());
			tvName.setText(firstName != null ? firstName : "");

			tvTitleSide.setVisibility(View.GONE);
			tvSubtitle.setText(translations.getMobile_signup_completion_details_second_title());

			setFirstInput.postText(phoneNumber != null ? phoneNumber : "");

			firstInputType = INPUT_TYPE_PHONE;
			secondInputType = INPUT_TYPE_NONE;
			thirdInputType = INPUT_TYPE_NONE;
		}

		// Applied to all three slots, visible or not.
		setFirstInput.setBottomBarMarginTop(0, 5, 0, 0);
		setSecondInput.setBottomBarMarginTop(0, 5, 0, 0);
		setThirdInput.setBottomBarMarginTop(0, 5, 0, 0);
	}



	private UserAuthenticationData getUserAuthenticationDataToReturn()
	{
		// A fresh object is built, so fields for hidden slots stay unset on it, and only the
		// visible slots' values are carried.
		UserAuthenticationData userAuthenticationData = new UserAuthenticationData();

		if (firstInputType != INPUT_TYPE_NONE) addInputData(firstInputType, setFirstInput.getText(), userAuthenticationData);
		if (secondInputType != INPUT_TYPE_NONE) addInputData(secondInputType, setSecondInput.getText(), userAuthenticationData);
		if (thirdInputType != INPUT_TYPE_NONE) addInputData(thirdInputType, setThirdInput.getText(), userAuthenticationData);

        // Switch states are encoded as "1" or "0", the same strings initPropertySwitches compares
        // against when restoring them.
        userAuthenticationData.setTerms(swAcceptTerms.isChecked() ? "1" : "0");
        userAuthenticationData.setNewsletter(!swAgreePush.isChecked() ? "0" : "1");

        userAuthenticationData.setLoginType(app().getNewAuthenticationManager().getLoginType());

		return userAuthenticationData;
	}

	/**
	 * Updating the given user authentication data with the given input
	 */
	private void addInputData(int inputType, String input, UserAuthenticationData userAuthenticationData)
	{
		// NONE and any unknown code leave the data untouched.
		switch (inputType)
		{
			case INPUT_TYPE_PHONE:
				userAuthenticationData.setPhone(input);
				break;
			case INPUT_TYPE_EMAIL:
				userAuthenticationData.setEmail(input);
				break;
			case INPUT_TYPE_FIRST_NAME:
				userAuthenticationData.setFirstName(input);
				break;
			case INPUT_TYPE_LAST_NAME:
				userAuthenticationData.setLastName(input);
				break;
			default:
				break;
		}
	}

	private boolean validateInput()
	{
		boolean allGood = true;
		boolean isTextNotEmpty = true;
		boolean isLengthLegal = true;
		boolean isFormatValid = true;
		// Every visible slot is validated with no short-circuit, so all errors show at once. Each
		// slot's result lands in its own flag: slot one in isTextNotEmpty, two in isFormatValid,
		// three in isLengthLegal. A hidden slot leaves its flag true. Example, phone-only layout
		// with a bad phone and accepted terms: isTextNotEmpty is false and the rest are true, so
		// the result is false.
		boolean isTermsAccepted = swAcceptTerms.isChecked();

		if (firstInputType != INPUT_TYPE_NONE)
		{
			isTextNotEmpty = validateText(firstInputType, setFirstInput.getText());
			setFirstInput.showError(!isTextNotEmpty);
		}
		if (secondInputType != INPUT_TYPE_NONE)
		{
			isFormatValid = validateText(secondInputType, setSecondInput.getText());
			// The slot-two error text is set to the first-name message only when slot two holds
			// the first name.
			if (secondInputType == INPUT_TYPE_FIRST_NAME)
			{
				setSecondInput.setErrorText(translations.getMobile_signup_completion_details_error_first_name());
			}
			setSecondInput.showError(!isFormatValid);
		}
		if (thirdInputType != INPUT_TYPE_NONE)
		{
			isLengthLegal = validateText(thirdInputType, setThirdInput.getText());
			setThirdInput.setErrorText(translations.getMobile_signup_completion_details_error_second_name());
			setThirdInput.showError(!isLengthLegal);
		}

		// INVISIBLE keeps the error's space in the layout when terms are accepted.
		tvTermsOfServiceError.setVisibility(isTermsAccepted ? View.INVISIBLE : View.VISIBLE);

		// allGood starts true, so the result is just the conjunction of the four flags.
		allGood &= isTextNotEmpty && isLengthLegal && isFormatValid && isTermsAccepted;

		return allGood;
	}

	private boolean validateText(int inputType, String text)
	{
		switch (inputType)
		{
			case INPUT_TYPE_PHONE:
				return Validation.isPhoneNumberValid(text);
			case INPUT_TYPE_EMAIL:
				return Validation.isEmailValid(text);
			case INPUT_TYPE_FIRST_NAME:
			case INPUT_TYPE_LAST_NAME:
				// First and last names share one regex taken from the general declaration
				// response.
				return Validation.isNameValid(text, app().getGeneralDeclarationResponse().getNamesRegex());
			default:
				// Callers never pass NONE, since every call site checks for it first.
				return false;
		}
	}

	private void initPropertySwitches()
	{
		tvAgreePush.setText(translations.getMobile_signup_completion_details_confirm_marketing_content());
		tvAcceptTerms.setText
		(
			TextUtils.paintTranslationSubstring
			(
				translations.getMobile_terms_of_user(), "#", "#"
			),
			TextView.BufferType.SPANNABLE
		);

		UserAuthenticationData data = app().getNewAuthenticationManager().getUserAuthenticationData();
		// Each switch is restored only when the stored value is non-null; otherwise it keeps its
		// layout default.
		if (data != null && data.getNewsletter() != null)
		{
			swAgreePush.post(new Runnable()
			{

				@Override
				public void run()
				{
					// The posted runnable runs later on the UI thread and reads the value from the
					// manager again at that time, not from the local data reference; only "1"
					// turns the switch on.
					swAgreePush.setChecked(app().getNewAuthenticationManager().getUserAuthenticationData().getNewsletter()
							.equals("1"));
				}
			});
		}
		if (data != null && data.getTerms() != null)
		{
			swAcceptTerms.post(new Runnable()
			{

				@Override
				public void run()
				{
					swAcceptTerms.setChecked(app().getNewAuthenticationManager().getUserAuthenticationData().getTerms()
							.equals("1"));
				}
			});
		}
	}

	/**
	 * Must be called before continue is pressed for the entered details to be submitted.
	 */
	public void setOnExtraDetailsSubmit(NewAuthenticationManager.OnExtraDetailsSubmit onExtraDetailsSubmit)
	{
		this.onExtraDetailsSubmit = onExtraDetailsSubmit;
	}

	private void showTermsOfUseDialog()
	{
		// The terms screen is pushed as a fragment on the activity, not shown as a dialog.
		TermsOfUseFragment termsFragment = new TermsOfUseFragment();

		activity().pushFragments(termsFragment, true, false);
	}

	@Override
	public String getFragmentSimpleName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The activity header is hidden while this screen is started and re-enabled in onStop, so
		// these two calls stay paired.
		activity().disableActivityHeader();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		activity().enableActivityHeader();
	}
}
