/*
 * Builds and runs a registration form screen. onCreateView inflates a left-to-right or
 * right-to-left layout and calls initViews, which binds the form fields, caps their lengths,
 * attaches listeners, fills in translated texts and adds one checkbox row per property from the
 * general declaration response. onStart then attaches the button click handler. A register click
 * calls validFields, which checks the fields in a fixed order and reports only the first failure
 * in a dialog. The view fields set in initViews are shared by the validation, the listeners and
 * the public getters and setters, so those only work after the view has been created.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ClickDelay;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageSwitch;
import il.co.calrivia.mcdonalds.data.Property;
import il.co.calrivia.mcdonalds.dialogs.TermsOfUseFragment;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.List;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.RegisterTranslate;
import li.co.inmanage.mcdonalds.validation.utils.Validation;

/**
 * Fragment holding the registration form; the host receives existing-user clicks through
 * OnExistingClientClickListener and can read or prefill the email and password.
 */
public class RegisterFragment extends McdonaldsBaseFragment
{
	public final static String    FILENAME             = RegisterFragment.class
	                                                       .getSimpleName();

	// Security
	// ----------------------------------------
	public static final String    EMAIL                = "email";
	public static final String    PASSWORD             = "password";
	public static final String    PIN_CODE             = "pinCode";

	// DEV
	// ----------------------------------------
	public static final String    DEV_EMAIL            = "dev_email";
	public static final String    DEV_PASSWORD         = "dev_password";
	public static final String    DEV_USER_ID          = "dev_user_id";

	// Session variables
	// ----------------------------------------
	public static final String    USER_ID              = "user_id";

	// -----------------------------------------------------
	// Google Analytics Values
	// -----------------------------------------------------
	private static final String   GA_CATEGORY_NAME     = "SignUp_In";
	private static final String   GA_SCREEN_NAME       = "Short SignUp";

	// -----------------------------------------------------
	// UI Members
	// -----------------------------------------------------
	private EditText              firstName, lastName, cellNumber, email, password, passwordAuthentication;
	/**
	 * Holds the inflated property rows; a click on propertiesTitleLayout shows or hides it.
	 */
	private ViewGroup             propertiesLayout;
	private ViewGroup             propertiesTitleLayout;
	private LinearLayout          containerPropertiesLayout;
	private TextView              propertiesTitle, newsLetterText, title;
	private ContinueButtonView    registerButton, existingUserButton;
	private InmanageSwitch        newsLetterSwitch, tremsOfUseSwitch;
	private TextView              tremsOfUseText;
	private TextView              tremsOfUseTextLink;

	// -----------------------------------------------------
	// Members
	// -----------------------------------------------------

	private OnExistingClientClickListener onExistingClinetClickListener;
	private LoginManager.LoginRequestCallback loginRequestCallback;
	/**
	 * Running sum of the ids of properties the user has checked, starting at 0. Checking ids 2 and
	 * 4 gives 6, and unchecking 2 then leaves 4.
	 */
	private int                   selectedPropertiesSumId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LoggingHelper.entering();
		// initViews looks up every view by id in this root, so inflation must come first.
		View rootView = initLayout(inflater, container);
		initViews(rootView);

		return rootView;
	}

	@Override
	public View initLayout(LayoutInflater inflater, ViewGroup container)
	{
		// initViews looks up the same ids in either layout, so both layouts must define all of
		// them.
		if (app().getTimeManager().isLTR())
		{
			// attachToRoot is false because the fragment machinery attaches the returned view to
			// the container itself.
			return inflater.inflate(R.layout.fragment_register_ltr,
			                        container,
			                        false);
		}
		else
		{
			return inflater.inflate(R.layout.fragment_register,
			                        container,
			                        false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Needs registerButton and existingUserButton, which initViews sets during onCreateView.
		// Each start installs a fresh handler over the previous one.
		initButtonOnclicks();
	}

	private void initButtonOnclicks()
	{
		// One handler serves both buttons and branches on the clicked view's id.
		ClickDelay onClick = new ClickDelay(new ClickDelay.OnClickDelayListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.registerButton)
				{
					Pair<String, EditText> pair = validFields();
					// validFields returns a null message when every check passes, and then no
					// dialog is shown.
					if (pair.first != null)
						DialogHelper.showDialog(app(),
						                        "",
						                        pair.first);
				}
				else if (v.getId() == R.id.existingUserButton)
				{
					// The listener is optional; without one, the existing-user click does nothing.
					if (onExistingClinetClickListener != null)
					{
						onExistingClinetClickListener.OnExistingClientClick();
					}
				}
			}
		});

		registerButton.setOnClickListener(onClick);
		existingUserButton.setOnClickListener(onClick);
	}

	private void initViews(View view)
	{
		containerPropertiesLayout = getLinearLayout(view,
		                                            R.id.containerPropertiesLayout);
		// The result of getRelativeLayout is cast to ViewGroup so it can be stored beside the
		// other layout fields.
		propertiesTitleLayout = (ViewGroup) getRelativeLayout(view,
		                                                      R.id.propertiesTitleLayout);
		propertiesTitle = getTextView(view,
		                              R.id.propertiesTitle);
		propertiesLayout = (ViewGroup) getLinearLayout(view,
		                                               R.id.propertiesLayout);

		// The buttons are custom views, so they are fetched with findViewById and cast.
		registerButton = (ContinueButtonView) view.findViewById(R.id.registerButton);
		existingUserButton = (ContinueButtonView) view.findViewById(R.id.existingUserButton);

		firstName = getEditText(view,
		                        R.id.firstName);
		lastName = getEditText(view,
		                       R.id.lastName);
		cellNumber = getEditText(view,
		                         R.id.cellNumber);
		email = getEditText(view,
		                    R.id.email);
		password = getEditText(view,
		                       R.id.password);
		passwordAuthentication = getEditText(view,
		                                     R.id.passwordAuthentication);

		newsLetterText = getTextView(view,
		                             R.id.newsLetterText);

		newsLetterSwitch = (InmanageSwitch) getView(view,
		                                            R.id.newsLetterSwitch);

		tremsOfUseSwitch = (InmanageSwitch) getView(view,
		                                            R.id.tremsOfUseSwitch);

		tremsOfUseTextLink = (TextView) getView(view,
		                                        R.id.tremsOfUseTextLink);
		tremsOfUseText = (TextView) getView(view,
		                                    R.id.tremsOfUseText);

		title = getTextView(view,
		                    R.id.title);

		// Tags give each field its position in the form
		firstName.setTag(0);
		lastName.setTag(1);
		cellNumber.setTag(2);
		email.setTag(3);
		password.setTag(4);
		passwordAuthentication.setTag(5);

		app().getCurrentSessionData().getGeneralDeclarationResponse().getMinCharsName();

		// The limit comes from the general declaration response. setFilters replaces any filters
		// declared on the field in the layout.
		firstName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(app().getGeneralDeclarationResponse()
		                     .getNamesLengthLimit()) });

		lastName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(app().getGeneralDeclarationResponse()
		                    .getNamesLengthLimit()) });

		// The phone field accepts at most 10 characters; the format itself is checked later
		// against the server regex.
		cellNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

		// Listeners, texts and property rows all use the fields bound above, so they run only
		// after every lookup.
		initListeners(view);
		fillTexts(view);
		createAndFillProprtiesText(view);

		// The switch state is set from the popup bundle key "DID_accept_terms_of_use", defaulting
		// to false when the key is absent. post defers this to a later pass of the UI thread.
		tremsOfUseSwitch.post(new Runnable()
		{
			@Override
			public void run()
			{
				tremsOfUseSwitch.setChecked(((Bundle) getPopupBundle())
				                            .getBoolean("DID_accept_terms_of_use",
				                                        false));
			}
		});
	}

	/**
	 * When a field gains focus, this runs the full validation and compares the failing field's
	 * Integer tag with the focused field's tag. The tags set in initViews make this a comparison
	 * by form position.
	 */
	private View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				Pair<String, EditText> pair = validFields();
				if (pair.second != null)
					if ((int) pair.second.getTag() == (int) view.getTag())
					{
					}
			}
		}
	};

	private void initListeners(View view)
	{
		firstName.setOnFocusChangeListener(editTextFocusChangeListener);
		lastName.setOnFocusChangeListener(editTextFocusChangeListener);
		cellNumber.setOnFocusChangeListener(editTextFocusChangeListener);
		email.setOnFocusChangeListener(editTextFocusChangeListener);
		password.setOnFocusChangeListener(editTextFocusChangeListener);
		passwordAuthentication.setOnFocusChangeListener(editTextFocusChangeListener);

		// Any touch on the root hides the keyboard. Returning false leaves the event unconsumed,
		// so normal touch handling still runs.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				app().hideKeyboard(v);
				return false;
			}
		});

		tremsOfUseTextLink.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

			}
		});

		View.OnClickListener onclickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.propertiesTitleLayout:

						// isOpen means the list is hidden now and this click opens it. Hidden
						// leads to VISIBLE, an up arrow and no background (resource 0). Visible
						// leads to GONE, a down arrow and the text-field background.
						boolean isOpen = propertiesLayout.getVisibility() == View.GONE;
						int visibility = isOpen ? View.VISIBLE : View.GONE;

						ImageView arrowImage = (ImageView) v.findViewById(R.id.propertiesArrowImage);
						int arrowImageRes = isOpen ? R.drawable.register_features_arrow_up
						                          : R.drawable.register_features_arrow_down;
						int backgroundResId = !isOpen ? R.drawable.macdonalstheme_textfield_default_holo_light
						                             : 0;

						arrowImage.setImageDrawable(getResources()
						                            .getDrawable(arrowImageRes));

						// A resource id of 0 removes the background.
						v.setBackgroundResource(backgroundResId);

						propertiesLayout.setVisibility(visibility);
						break;

					case R.id.tremsOfUseTextLink:

						showTermsOfUseDialog();
						break;
				}
			}
		};
		propertiesTitleLayout.setOnClickListener(onclickListener);
		// This replaces the listener set earlier on tremsOfUseTextLink, so this shared handler,
		// which opens the terms dialog, is the one that runs.
		tremsOfUseTextLink.setOnClickListener(onclickListener);
	}

	private void showTermsOfUseDialog()
	{
		TermsOfUseFragment termsOfUseFragment = new TermsOfUseFragment();
		activity().pushFragments(termsOfUseFragment,
		                         true,
		                         false);
	}

	private void fillTexts(View view)
	{
		RegisterTranslate translate = getTranslators().getRegisterTranslate();
		getTranslators().getGeneralTranslate();

		registerButton.setText(translate.getContinueButton());
		existingUserButton.setText(translate.getExistingUser());

		firstName.setHint(translate.getName());
		lastName.setHint(translate.getFamily());
		cellNumber.setHint(translate.getPhone());
		email.setHint(translate.getEmail());
		password.setHint(translate.getPassword());
		passwordAuthentication.setHint(translate.getPasswordConfirm());
		newsLetterText.setText(translate.getAcceptNewsLetter());

		// The newsletter switch starts on whenever the texts are filled.
		newsLetterSwitch.setChecked(true);

		// The properties title is shown as a hint, not as text.
		propertiesTitle.setHint(translate.getPropertiesTitle());
		title.setText(translate.getFastRegister());

		fillTremsOfUserText(translate);

	}

	private void createAndFillProprtiesText(View view)
	{
		List<Property> properties = app().getCurrentSessionData().getGeneralDeclarationResponse()
		                                 .getProperties();
		// With no properties, the whole block is hidden and no rows are built.
		containerPropertiesLayout.setVisibility(properties.isEmpty() ? View.GONE
		                                                            : View.VISIBLE);

		if (properties.isEmpty()) { return; }

		LayoutInflater layoutInflater = LayoutInflater.from(activity());

		// The row layout follows the same direction choice as the main layout.
		int propertyLayout = app().getTimeManager().isLTR() ? R.layout.register_property_checkbox_row_ltr
		                                                   : R.layout.register_property_checkbox_row;

		for (Property property : properties)
		{
			// Only the last row hides its divider. With 3 properties, the first two rows show a
			// line and the third does not.
			boolean isLastElement = properties.indexOf(property) == properties.size() - 1;

			// The row is inflated without a parent and is added to propertiesLayout at the end of
			// the loop.
			View propertyRow = layoutInflater.inflate(propertyLayout,
			                                          null);
			TextView propertyTitle = getTextView(propertyRow,
			                                     R.id.propertyTitleText);
			TextView propertySubTitle = getTextView(propertyRow,
			                                        R.id.propertySubTitleText);
			CompoundButton propertyCheckBox = (CompoundButton) propertyRow.findViewById(R.id.propertyCheckBox);

			View lineView = propertyRow.findViewById(R.id.line);
			int lineVisibility = isLastElement ? View.GONE
			                                   : View.VISIBLE;
			lineView.setVisibility(lineVisibility);

			propertyTitle.setText(property.getTitle());
			propertySubTitle.setText(property.getExtraText());

			fillPropertyCompoundButton(property,
			                           propertyCheckBox);

			propertiesLayout.addView(propertyRow);
		}
	}

	private void fillPropertyCompoundButton(final Property property, CompoundButton propertyCheckBox)
	{
		// The property is stored as the checkbox tag so the listener can read its id from the
		// button itself.
		propertyCheckBox.setTag(property);
		propertyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only react to changes made by the user
				if (buttonView.isPressed())
				{
					Property propertyTag = (Property) buttonView.getTag();
					if (isChecked)
					{
						// The id is added on check and subtracted on uncheck, so toggling a box
						// twice restores the previous sum.
						selectedPropertiesSumId += propertyTag.getId();
					}
					else
					{
						selectedPropertiesSumId -= propertyTag.getId();
					}
				}
			}
		});
	};

	private void fillTremsOfUserText(RegisterTranslate translate)
	{
		String tremsOfUse = translate.getTremsOfUse();
		String[] splitTremsOfUse = tremsOfUse.split("#");

		if (splitTremsOfUse.length > 1)
		{
			tremsOfUseText.setText(splitTremsOfUse[0] + " ");
			tremsOfUseTextLink.setText(createTextWithUnderLine(splitTremsOfUse[1]));
		}
	}

	private SpannableString createTextWithUnderLine(String text)
	{
		// The underline covers the whole string, from index 0 to its length, with no span flags.
		SpannableString contentUnderline = new SpannableString(text);
		contentUnderline.setSpan(new UnderlineSpan(),
		                         0,
		                         contentUnderline.length(),
		                         0);
		return contentUnderline;
	}

	/**
	 * Checks each field in form order and stops at the first failure. It returns that failure's
	 * alert message and field, or two nulls when all checks pass. The first name, last name,
	 * phone, email and password values are trimmed before checking.
	 */
	protected Pair<String, EditText> validFields()
	{
		AlertsTranslate alertsTranslate = getTranslators().getAlertsTranslate();
		EditText errorEditText = null;
		String errorText = null;

		String firstName = this.firstName.getText()
		                                 .toString()
		                                 .trim();
		String lastName = this.lastName.getText()
		                               .toString()
		                               .trim();
		String phone = this.cellNumber.getText()
		                              .toString()
		                              .trim();
		String email = this.email.getText()
		                         .toString()
		                         .trim();
		String password = this.password.getText()
		                               .toString()
		                               .trim();
		String passwordAuthentication = this.passwordAuthentication.getText()
		                                                           .toString()
		                                                           .trim();

		// The name pattern comes from the general declaration response, so the same rule applies
		// to the first and last name.
		if (!Validation.isNameValid(firstName,
		                            app().getGeneralDeclarationResponse()
		                                 .getNamesRegex()))
		{
			errorText = alertsTranslate.getMessageEnterFirstName();
			errorEditText = this.firstName;
		}
		else if (!Validation.isNameValid(lastName,
		                                 app().getGeneralDeclarationResponse()
		                                      .getNamesRegex()))
		{
			errorText = alertsTranslate.getMessageEnterLastName();
			errorEditText = this.lastName;
		}
		else if (!Validation.isPhoneNumberValidServer(phone,
		                                              app().getCurrentSessionData()
		                                                   .getGeneralDeclarationResponse()
		                                                   .getMobilePhoneRegex()))
		{
			errorText = alertsTranslate.getMessageEnterPhoneNumber();
			errorEditText = this.cellNumber;
		}
		else if (!Validation.isEmailValid(email))
		{
			errorText = alertsTranslate.getMessageEnterEmailAddress();
			errorEditText = this.email;
		}
		else if (!Validation.isPasswordValid(password))
		{
			errorText = alertsTranslate.getMessageEnterPassword();
			errorEditText = this.password;
		}
		else if (!Validation.isConfirmPasswordValid(getPassword(),
		                                            passwordAuthentication))
		{
			errorText = alertsTranslate.getMessageEnterCheckPassword();
			errorEditText = this.passwordAuthentication;
		}
		else if (!tremsOfUseSwitch.isChecked())
		{
			errorText = getTranslators().getRegisterTranslate()
			                            .getTm();
		}

		return new Pair<String, EditText>(errorText, errorEditText);
	}

	/**
	 * Stores a login callback supplied by the host.
	 */
	public void setLoginRequestCallback(LoginManager.LoginRequestCallback loginRequestCallback)
	{
		this.loginRequestCallback = loginRequestCallback;
	}

	public void setOnExistingClinetClickListener(OnExistingClientClickListener onExistingClinetClickListener)
	{
		this.onExistingClinetClickListener = onExistingClinetClickListener;
	}

	/**
	 * Returns the raw, untrimmed text. It only works after onCreateView has bound the field.
	 */
	public String getPassword()
	{
		return this.password.getText().toString();
	}

	/**
	 * Prefills the password field. The field must already be bound, so this only works after
	 * onCreateView.
	 */
	public void setPassword(String password)
	{
		this.password.setText(password);
	}

	public String getEmail()
	{
		return this.email.getText().toString();
	}

	/**
	 * Prefills the email field, with the same requirement that the view already exists.
	 */
	public void setEmail(String email)
	{
		this.email.setText(email);
	}

	/**
	 * Callback for the existing-user button; it is invoked only when a listener has been set.
	 */
	public interface OnExistingClientClickListener
	{
		public void OnExistingClientClick();
	}

	@Override
	public String getFragmentSimpleName()
	{
		// Uses the runtime class, so a subclass reports its own simple name.
		return getClass().getSimpleName();
	}
}
