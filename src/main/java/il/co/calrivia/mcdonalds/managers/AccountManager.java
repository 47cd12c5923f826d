/*
 * Singleton manager, built on the App, for account screens and requests. To open My Account it
 * first logs in, then sends the poll and compensation requests and counts their replies in
 * responseCounter; the fragment opens when the count falls back to zero. Editing user details may
 * need an SMS code: the verify fragment submits the code, and a resend refreshes the token it
 * uses. Adding a meal card may need a PIN check in an SMS dialog before the caller hears of
 * success. The birthday prompt depends on server settings, the order count and whether the rating
 * flow is on cooldown.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.bottom_sheets.BirthdayRegistrationBottomSheet;
import il.co.calrivia.mcdonalds.data.AddMealCardValues;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.dialogs.ForgotPasswordDialog;
import il.co.calrivia.mcdonalds.dialogs.SmsReceiveDialog;
import il.co.calrivia.mcdonalds.fragments.AddMealCardFragment;
import il.co.calrivia.mcdonalds.fragments.MyAccountFragment;
import il.co.calrivia.mcdonalds.fragments.NewVerifyCodeFragment;
import il.co.calrivia.mcdonalds.fragments.SettingsFragment;
import il.co.calrivia.mcdonalds.server_requests.AddMealsCardServerRequest;
import il.co.calrivia.mcdonalds.server_requests.EditUserInformationServerRequest;
import il.co.calrivia.mcdonalds.server_requests.UserNewsLetterServerRequest;
import il.co.calrivia.mcdonalds.server_requests.ValidateTwoFactorAuthCellPhoneServerRequest;
import il.co.calrivia.mcdonalds.server_requests.VerifyMealsCardServerRequest;
import il.co.calrivia.mcdonalds.server_responses.AddMealsCardResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.EditUserInformationResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyMealsCardResponse;
import il.co.calrivia.mcdonalds.utils.android.BaseEncryption;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestFailureListener;

public class AccountManager extends BaseManager {

    private static AccountManager accountManager;
    private static final int SORT_ORDER = 10;

    /**
     * Number of My Account requests still waiting for a reply. loadRequests raises it, and each
     * success or failure lowers it. For example, two requests sent give 2, the first reply brings
     * it to 1, and the second brings it to 0 and opens the fragment.
     */
    private int responseCounter;

    private AccountManager(App app) {
        super(app);
    }

    /**
     * Lazily created. The App argument is used only on the first call; later calls return the
     * existing instance and ignore theirs.
     */
    public static AccountManager getInstance(App app) {
        if (accountManager == null) {
            accountManager = new AccountManager(app);
        }

        return accountManager;
    }

    /**
     * On a failed login only a log entry is written, so no requests go out and the fragment does
     * not open.
     */
    public void attemptToMyAccountFragment() {
        app.getLoginManager().attemptLogin(new LoginManager.LoginRequestCallback() {
            @Override
            public void onLoginSuccess(User currentUser) {
                loadRequests();
            }

            @Override
            public void onLoginFailure(String errorMessage) {
                LoggingHelper.entering();
            }
        });
    }

    /**
     * Both requests are counted before any fragment is shown. The fragment waits for whichever of
     * them were actually sent.
     */
    private void loadRequests() {
        sendGetUserPollsRequest();
        sendGetCompensationsRequest();
    }

    private void sendGetCompensationsRequest() {
        app.getCompesationManager().sendGetUserCompensationsRequest(getOnServerRequestDoneListener());
        // The counter rises unconditionally here, whereas the polls request is counted only when
        // it reports that it was sent.
        responseCounter++;
    }

    private void sendGetUserPollsRequest() {
        // When the polls manager returns false the counter stays the same, so a request that was
        // skipped does not hold up the fragment.
        responseCounter = app.getSummeryDealManager().sendGetUserPollsRequest(getOnServerRequestDoneListener()) ? responseCounter + 1 : responseCounter;
    }

    /**
     * Each call builds a new listener, but all of them share responseCounter. Failure and success
     * both count as a reply, so a failed request still lets My Account open.
     */
    private OnServerRequestDoneListener getOnServerRequestDoneListener() {
        return new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                onResponse();
            }

            @Override
            public void onSuccess(String resultCode, Object response) {
                onResponse();
            }

            private void onResponse() {
                --responseCounter;
                if (responseCounter == 0) {
                    MyAccountFragment myAccountFragment = new MyAccountFragment();
                    app.getCurrentActivity().pushFragments(myAccountFragment, true, true);
                }
            }
        };
    }

    /**
     * Reads from the "passcode" preferences file and returns "" when the key is absent.
     */
    private String getKey(String key) {
        return app.getSharedPreferences("passcode", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Sends the edited details. On success without two-factor, they are copied into the session
     * user and the listener is told. With two-factor, nothing is applied yet: the verify-code
     * fragment opens with case 0, and personnelNumber goes in its phone slot. The fragment
     * therefore shows it as phone_number, and a resend sends it back as personnelNumber.
     */
    public void sendEditUserInformationRequest(String firstName,
                                               String lastName,
                                               String personnelNumber,
                                               int userType,
                                               OnUserInformationChangedLisener onEditUserInformationChangedLisener) {
        EditUserInformationServerRequest editUserInformationServerRequest
                = editUserInformationRequest(
                firstName,
                lastName,
                personnelNumber,
                userType,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        onRequestFailure(resultCode, errorMessage, onEditUserInformationChangedLisener);
                    }

                    @Override
                    public void onSuccess(String resultCode, Object response) {
                        EditUserInformationResponse editUserInformationResponse
                                = (EditUserInformationResponse) response;

                        User currentUser = app.getCurrentSessionData().getUser();

                        if (editUserInformationResponse.getUsedInfo().isTwoFactorAuth()) {
                            pushNewVerifyCodeFragment(0, editUserInformationResponse, onEditUserInformationChangedLisener, personnelNumber, firstName, lastName, userType);
                        } else {
                            currentUser.setDetails(editUserInformationResponse.getUsedInfo());
                            onUserInformationChangedResponse(onEditUserInformationChangedLisener, currentUser);
                        }
                    }
                });

        app.sendRequest(editUserInformationServerRequest);
    }

    /**
     * Repeats the edit request to get a new code. On success, only the token is copied into the
     * response object held by the verify fragment. Because onSubmit reads that token when the code
     * is submitted, a later submit uses the fresh token. Failures are ignored.
     */
    public void sendEditUserInformationRequestToResend(String firstName,
                                                       String lastName,
                                                       String personnelNumber,
                                                       int userType,
                                                       EditUserInformationResponse onEditUserInformationChangedLisener) {
        EditUserInformationServerRequest editUserInformationServerRequest
                = editUserInformationRequest(
                firstName,
                lastName,
                personnelNumber,
                userType,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

                    }

                    @Override
                    public void onSuccess(String resultCode, Object response) {
                        EditUserInformationResponse editUserInformationResponse
                                = (EditUserInformationResponse) response;

                        onEditUserInformationChangedLisener.getUsedInfo().setToken(editUserInformationResponse.getUsedInfo().getToken());
                    }
                });

        app.sendRequest(editUserInformationServerRequest);
    }

    /**
     * Only builds the request; the caller must still pass it to app.sendRequest.
     */
    private EditUserInformationServerRequest editUserInformationRequest(String firstName, String lastName, String personnelNumber, int userType, OnServerRequestDoneListener onServerRequestDoneListener) {
        return new EditUserInformationServerRequest(
                app,
                firstName,
                lastName,
                personnelNumber,
                userType,
                onServerRequestDoneListener);
    }

    public void sendUserNewsLettersRequest(boolean userNewsLetter, OnUserInformationChangedLisener onEditUserInformationChangedLisener) {
        UserNewsLetterServerRequest userNewsLettersServerRequest = getUserNewsLettersRequest(userNewsLetter, onEditUserInformationChangedLisener);

        app.sendRequest(userNewsLettersServerRequest);
    }

    /**
     * On success, the newsletter flag is set on the session user, the listener is notified, and
     * push notifications are registered again through the FCM token manager. Failures go to
     * onRequestFailure with the same listener.
     */
    private UserNewsLetterServerRequest getUserNewsLettersRequest(boolean userNewsLetter, OnUserInformationChangedLisener onEditUserInformationChangedLisener) {
        return new UserNewsLetterServerRequest(
                app,
                userNewsLetter,
                new OnServerRequestDoneListener() {
                    @Override
                    public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                        onRequestFailure(resultCode, errorMessage, onEditUserInformationChangedLisener);
                    }

                    @Override
                    public void onSuccess(String resultCode, Object response) {
                        User currentUser = app.getCurrentSessionData().getUser();
                        currentUser.setNewsLetter(userNewsLetter);

                        onUserInformationChangedResponse(onEditUserInformationChangedLisener, currentUser);

                        app.getFcmTokenManager().registerPushNotification();
                    }
                });
    }

    /**
     * A null listener is allowed; the session user has already been updated by the caller.
     */
    private void onUserInformationChangedResponse(final OnUserInformationChangedLisener onEditUserInformationChangedLisener, User user) {
        if (onEditUserInformationChangedLisener != null) {
            onEditUserInformationChangedLisener.onUserInformationChanged(user);
        }
    }

    /**
     * The caller's listener is used twice: it gets ondismiss whenever the dialog closes, and it is
     * also given to the dialog as its finish listener.
     */
    public void showForgotPasswordDialog(final ForgotPasswordDialog.OnFinishedRestorePasswordListener onFinishedRestorePasswordListener, String email) {
        ForgotPasswordDialog dialog = new ForgotPasswordDialog(app.getCurrentActivity(), email, true, true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onFinishedRestorePasswordListener != null) {
                    onFinishedRestorePasswordListener.ondismiss();
                }
            }
        });

        dialog.setOnFinishedRestorePasswordListener(onFinishedRestorePasswordListener);
        dialog.show();
    }

    /**
     * Needs a current order with a selected store, because its features are read directly. The
     * fragment reads these exact bundle keys. The two flags are stored as Serializable booleans,
     * not with putBoolean.
     */
    public void pushAddMealCardFragment(boolean isUseMcMoney, boolean isContinuationMealCarPayment, String selectedMealCardId) {
        AddMealCardFragment addMealCardFragment = new AddMealCardFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("store_features", app.getCurrentSessionData().getCurrentOrder().getSelectedStore().getFeatures());
        bundle.putSerializable("meal_card_list", app.getCurrentSessionData().getGeneralDeclarationResponse().getMealCardHashMap());
        bundle.putSerializable("isUseMcmoney", isUseMcMoney);
        bundle.putSerializable("is_continuation_payment", isContinuationMealCarPayment);
        bundle.putString("payment_method_id", selectedMealCardId);

        addMealCardFragment.setArguments(bundle);
        // When the user submits the form, the fragment calls back here, and the card values go
        // straight to the add-card server request.
        addMealCardFragment.setOnAddMealCardListener(new AddMealCardFragment.OnAddMealCardListener() {
            @Override
            public void addMealCard(AddMealCardValues addMealCardValues, AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
                sendAddMealsCardServerRequest(addMealCardValues, onAddMealCardSuccessListener);
            }
        });

        app.getCurrentActivity().pushFragments(addMealCardFragment, true, false);
    }

    private void sendAddMealsCardServerRequest(AddMealCardValues addMealCardValues, final AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
        app.sendRequest(getAddMealsCardServerRequest(addMealCardValues, onAddMealCardSuccessListener));
    }

    /**
     * When the server asks for SMS validation, no cards are saved yet. The SMS dialog opens, and
     * the success listener waits until the PIN is verified. Otherwise the saved card tokens are
     * replaced from the response and the listener gets the new card id. Failures are ignored.
     */
    private AddMealsCardServerRequest getAddMealsCardServerRequest(AddMealCardValues addMealCardValues, final AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
        return new AddMealsCardServerRequest(app, addMealCardValues, true, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

            }

            @Override
            public void onSuccess(String resultCode, Object response) {
                AddMealsCardResponse addMealsCardResponse = (AddMealsCardResponse) response;

                if (addMealsCardResponse.isSmsValidation()) {
                    showSmsDialog(addMealsCardResponse.getCardId(), onAddMealCardSuccessListener);
                } else {
                    app.getCurrentSessionData().getUser().updateSavedMealCardsPaymentTokens(addMealsCardResponse.getMealCards());
                    if (onAddMealCardSuccessListener != null) {
                        onAddMealCardSuccessListener.onSuccess(addMealsCardResponse.getCardId());
                    }
                }
            }
        });
    }

    private void sendVerifyMealsCardServerRequest(String mealCardId, String pinCode, AddMealCardFragment.OnVerifyMealCardResponseListener onVerifyMealCardResponseListener, AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
        app.sendRequest(getVerifyMealsCardServerRequest(mealCardId, pinCode, onVerifyMealCardResponseListener, onAddMealCardSuccessListener));
    }

    /**
     * On success, the saved tokens are updated first, then the dialog's listener is told, then the
     * add-card listener gets the card id. On failure only the dialog's listener hears, and the
     * add-card flow does not complete.
     */
    private VerifyMealsCardServerRequest getVerifyMealsCardServerRequest(String mealCardId, String pinCode, AddMealCardFragment.OnVerifyMealCardResponseListener onVerifyMealCardResponseListener, AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
        return new VerifyMealsCardServerRequest(app, mealCardId, pinCode, true, new OnServerRequestDoneListener() {
            @Override
            public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                if (onVerifyMealCardResponseListener != null) {
                    onVerifyMealCardResponseListener.onFailure();
                }
            }

            @Override
            public void onSuccess(String resultCode, Object response) {
                VerifyMealsCardResponse verifyMealsCardResponse = (VerifyMealsCardResponse) response;
                app.getCurrentSessionData().getUser().updateSavedMealCardsPaymentTokens(verifyMealsCardResponse.getMealCards());
                if (onVerifyMealCardResponseListener != null) {
                    onVerifyMealCardResponseListener.onSuccess();
                }

                if (onAddMealCardSuccessListener != null) {
                    onAddMealCardSuccessListener.onSuccess(verifyMealsCardResponse.getCardId());
                }
            }
        });
    }

    /**
     * The current activity must be a MainActivity; otherwise the cast throws. The dialog gives the
     * card id and the entered PIN back through verifyMealCard.
     */
    protected void showSmsDialog(String mealCardId, final AddMealCardFragment.OnAddMealCardSuccessListener onAddMealCardSuccessListener) {
        SmsReceiveDialog dialog = new SmsReceiveDialog((MainActivity) app.getCurrentActivity());
        dialog.setMealCardId(mealCardId);
        dialog.setType(SmsReceiveDialog.DialogTypeEnum.MEAL_CARD);

        dialog.setOnVerifyMealCardListener(new AddMealCardFragment.OnVerifyMealCardListener() {
            @Override
            public void verifyMealCard(String mealCardId, String pinCode, AddMealCardFragment.OnVerifyMealCardResponseListener onVerifyMealCardResponseListener) {
                sendVerifyMealsCardServerRequest(mealCardId, pinCode, onVerifyMealCardResponseListener, onAddMealCardSuccessListener);
            }
        });

        dialog.show();
    }

    /**
     * The SMS retriever starts only when the current activity is a MainActivity. caseId is only
     * passed to the fragment as case_id.
     */
    public void pushNewVerifyCodeFragment(int caseId,
                                          EditUserInformationResponse editUserInformationResponse,
                                          OnUserInformationChangedLisener onEditUserInformationChangedLisener,
                                          String phone, String name, String lastName, int userType) {
        if (app.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) app.getCurrentActivity()).callSmsRetriever();
        }

        NewVerifyCodeFragment verifyValidationCodeFragment = new NewVerifyCodeFragment();

        verifyValidationCodeFragment.setOnCodeReceived(new NewVerifyCodeFragment.VerifyCodeFragmentCallback() {
            @Override
            public void onSubmit(String code, final NewVerifyCodeFragment.OnWrongCodeListener onWrongCodeListener) {
                // Any exception from encrypting or sending the code is printed and swallowed, so
                // the fragment gets no wrong-code callback for it.
                try {
                    sendValidationNewCellPhoneServerRequest(
                            code,
                            editUserInformationResponse.getUsedInfo().getToken(),
                            onWrongCodeListener,
                            onEditUserInformationChangedLisener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResendCode() {
                sendEditUserInformationRequestToResend(
                        name,
                        lastName,
                        phone,
                        userType,
                        editUserInformationResponse
                );
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phone);
        bundle.putString("first_name", name);
        bundle.putInt("case_id", caseId);
        verifyValidationCodeFragment.setArguments(bundle);

        app.getCurrentActivity().pushFragments(verifyValidationCodeFragment, true, true);
    }

    /**
     * encryptCode is the plain code typed by the user. It is AES-encrypted through BaseEncryption
     * before it goes into the request.
     */
    private void sendValidationNewCellPhoneServerRequest(String encryptCode, String editUserInformationToken, final NewVerifyCodeFragment.OnWrongCodeListener onWrongCodeListener, final OnUserInformationChangedLisener onEditUserInformationChangedLisener) {
        String encryptedCode = BaseEncryption.getInstance().encryptAesString(encryptCode);

        final ValidateTwoFactorAuthCellPhoneServerRequest validateTwoFactorAuthCellPhoneServerRequest
                = new ValidateTwoFactorAuthCellPhoneServerRequest(app, editUserInformationToken, encryptedCode, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String resultCode, Object response) {

                EditUserInformationResponse editUserInformationResponse = (EditUserInformationResponse) response;

                User currentUser = app.getCurrentSessionData().getUser();
                currentUser.setDetails(editUserInformationResponse.getUsedInfo());

                onUserInformationChangedResponse(onEditUserInformationChangedLisener, currentUser);

                // After the details are applied, the back stack is popped back to the
                // SettingsFragment found in it.
                SettingsFragment settingsFragment = (SettingsFragment) app.getCurrentActivity().getFragmentFromBackStack(SettingsFragment.class.getSimpleName());

                app.getCurrentActivity().popBackstackToFragment(settingsFragment);
            }

            @Override
            public void onFailure(String resultCode, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {
                // Error id 1499 with non-empty content calls onTimePassed with the server's text.
                // Any other failure, including a null error, counts as a wrong code.
                if (errorMessage != null && errorMessage.getErrorId() == 1499 && !errorMessage.getContent().isEmpty()) {
                    onWrongCodeListener.onTimePassed(errorMessage.getContent());
                } else {
                    onWrongCodeListener.onWrongCode();
                }
            }
        });

        app.sendRequest(validateTwoFactorAuthCellPhoneServerRequest);
    }

    /**
     * Shows the birthday sign-up sheet at most once per order. The order checked is the newest
     * ongoing order (the last one in the list), or the current order when there are no ongoing
     * orders.
     */
    public void showBirthdayRegistration() {
        Order activeOrder;

        if (app.getCurrentSessionData().getOngoingOrdersList() != null &&
                app.getCurrentSessionData().getOngoingOrdersList().size() > 0) {
            activeOrder = app.getCurrentSessionData().getOngoingOrdersList().get(app.getCurrentSessionData().getOngoingOrdersList().size() - 1);
        } else {
            activeOrder = app.getCurrentSessionData().getCurrentOrder();
        }

        // Every check must pass: a user with edit details exists, the server turns the feature on,
        // no birthday is stored, and this order has not shown the sheet yet. activeOrder is read
        // directly, so it must not be null at this point.
        if (app.getCurrentSessionData()
                .getUser() != null &&
                app.getCurrentSessionData().getUser().getEditUserInformationResponse() != null &&
                app.getCurrentSessionData().getGeneralDeclarationResponse().shouldShowBirthday() &&
                app.getCurrentSessionData().getUser().getEditUserInformationResponse().getBirthday().isEmpty() &&
                !activeOrder.getDidShowBirthdayPopUp()) {
            if (app.getMcRatingFlowManager().isRatingFlowOnCooldown()) {
                // Shows on every Nth order, where N is the server setting. For example, N=3 gives
                // orders 3, 6, 9. An N of 0 never shows it.
                if (app.getCurrentSessionData().getGeneralDeclarationResponse().getBirthdayRegistrationNumOrders() != 0 &&
                        app.getCurrentSessionData().getUser().getOrderAmount() % app.getCurrentSessionData().getGeneralDeclarationResponse().getBirthdayRegistrationNumOrders() == 0) {
                    BirthdayRegistrationBottomSheet birthdayBottomSheet = new BirthdayRegistrationBottomSheet();
                    birthdayBottomSheet.show(true);
                    activeOrder.setDidShowBirthdayPopUp(true);
                }
            } else if (app.getCurrentActivity().getFragmentShowing() != null) { //If rating is not blocking, we're only using the LiveData instance to listen to when we're done with the rating
                Order finalActiveOrder = activeOrder; //activeOrder is assigned twice, so the lambda needs this effectively final copy
                // The observer is bound to the showing fragment's view lifecycle and stops when
                // that view is destroyed. It uses the same every-Nth-order rule as above, but only
                // once didFlowEnd is true.
                app.getMcRatingFlowManager().getDidFlowEnd().observe(app.getCurrentActivity().getFragmentShowing().getViewLifecycleOwner(), didFlowEnd -> {
                    if (didFlowEnd && app.getCurrentSessionData().getGeneralDeclarationResponse().getBirthdayRegistrationNumOrders() != 0 &&
                            app.getCurrentSessionData().getUser().getOrderAmount() % app.getCurrentSessionData().getGeneralDeclarationResponse().getBirthdayRegistrationNumOrders() == 0) {
                        BirthdayRegistrationBottomSheet birthdayBottomSheet = new BirthdayRegistrationBottomSheet();
                        birthdayBottomSheet.show(true);
                        finalActiveOrder.setDidShowBirthdayPopUp(true);
                    }
                });
            }
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    public interface OnSetUserSoldierChangedListener {
        void onSetUserSoldierChangedListener(boolean b);
    }

    /**
     * Extends the failure listener, so one object both receives onRequestFailure on errors and
     * onUserInformationChanged on success.
     */
    public interface OnUserInformationChangedLisener extends OnServerRequestFailureListener {
        void onUserInformationChanged(User user);
    }
}
