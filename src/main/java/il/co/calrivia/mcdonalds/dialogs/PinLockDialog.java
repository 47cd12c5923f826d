/*
 * Asks for a four-digit PIN across four one-digit fields, either to define a new code or to check
 * an entered code against the one stored in the "passcode" shared preferences. The bundle passed
 * in picks the action (app lock or credit card lock) and whether this is a definition. The storage
 * key is the signed-in user's id plus a suffix for that action. Defining takes two entries that
 * must match before the code is saved, while unlocking compares once. Outcomes go through
 * notifyOnPinLockAndDismiss, which closes the dialog and reports a result code, the action, the
 * mode and the bundle to the listener at most once.
 */
package il.co.calrivia.mcdonalds.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;

import li.co.inmanage.mcdonalds.translate.AlertsTranslate;
import li.co.inmanage.mcdonalds.translate.PinLockTranslate;

public class PinLockDialog extends BaseDialog {

    /**
     * Definition stages: the first entry, then a repeat entry that must match it.
     */
    private static final int CODE_DEFENITION_FIRST_STAGE = 1;
    private static final int CODE_DEFENITION_SECOND_STAGE = 2;

    // Action modes
    public static final int ACTION_APP_LOCK = 0;
    public static final int ACTION_CREDIT_CARD_LOCK = 1;
    /**
     * getPasscodeKey adds no suffix for this action, so its key is the bare user id. The unlock
     * branch of onUserInputDone handles only app and credit card locks.
     */
    public static final int ACTION_PAYPAL_LOCK = 2;
    /**
     * Bundle keys. ACTION holds the action int, read as -1 when absent, and ACTION_MODE_KEY is
     * true when defining a code.
     */
    public static final String ACTION = "action";
    public static final String ACTION_MODE_KEY = "actionModeKey";
    /**
     * Preferences file holding one passcode per user-and-action key, opened in private mode.
     */
    public static final String SECURITY_PASSCODE_FILE_NAME = "passcode";
    public static final int SECURITY_PASSCODE_MODE = 0;
    private static final String PASSCODE_FOR_CREDIT_CARDS_KEY = "passcodeForCreditCards";
    private static final String PASSCODE_FOR_APPLICATION_KEY = "passcodeForApplication";

    // Input Views
    private EditText firstDigit;
    private EditText secondDigit;
    private EditText thirdDigit;
    private EditText fourthDigit;

    // First Phase of passcode defenition
    private int codeDefetionStage = CODE_DEFENITION_FIRST_STAGE;
    /**
     * Code typed in the first stage, kept for comparison with the second entry. It is empty
     * outside the second stage.
     */
    private String firstStagePasscode;

    // The action which was used to show the passcode
    private int action;
    /**
     * Stored code for passcodeKey, read once in the constructor. It is empty when nothing was
     * saved.
     */
    private String savedPasscode;
    private OnPinLockListener onPinLockListener;

    // A bundle to receive the passcode dialog data and its result
    private Bundle bundle;

    // Defining or unlocking mode
    private boolean isDefineCode;
    /**
     * Preferences key built from the user id and the action. The constructor reads this key and
     * saveCodeDefenition writes it.
     */
    private String passcodeKey;

    // View that is focused in the moment
    private View focusedView;

    // Dialog's title
    private TextView title;

    public static final String PAYMENT_METHOD_ID = "paymentMethodId";
    public static final String IS_APP_LOCKED_KEY = "isAppLocked";
    public static final String IS_CREDIT_CARD_LOCKED_KEY = "isCreditcardLocked";

    /**
     * Gets the result code, the action, whether this was a definition, and the bundle given to the
     * constructor as updated by onCodeDefenitionDone or onUnlock.
     */
    public interface OnPinLockListener {
        void onPinlock(int requestCode, int action, boolean isPasscodeDefined, Bundle bundle);
    }

    // Result codes passed to the onPinlock listener

    public static final int CODE_DEFENITION_SUCCESS_RESULT_CODE = 1;
    /**
     * Result codes: 1 is definition success, 2 is failure (back pressed while defining or in
     * credit card mode), 3 is unlock success, and 4 is cancel, reported by every call to dismiss.
     */
    private static final int CODE_DEFENITION_FAILURE_RESULT_CODE = 2;
    public static final int CODE_UNLOCK_SUCCESS_RESULT_CODE = 3;
    public static final int CODE_CANCELLED_RESULT_CODE = 4;

    /**
     * Mode is read from the bundle before the key is built, because getPasscodeKey depends on
     * action.
     */
    public PinLockDialog(BaseFragmentActivity activity, Bundle bundle) {
        super(activity);

        this.bundle = bundle;
        this.action = this.bundle.getInt(ACTION, -1);
        this.isDefineCode = this.bundle.getBoolean(ACTION_MODE_KEY, false);
        this.passcodeKey = getPasscodeKey();

        this.savedPasscode = activity().getSharedPreferences(SECURITY_PASSCODE_FILE_NAME, Context.MODE_PRIVATE)
                    .getString(this.passcodeKey, "");

        // Bad action has been sent
        if (action == -1 || (this.savedPasscode.equals("") && !this.isDefineCode)) {
            // With no action, or when unlocking with no stored code, dismiss closes the dialog and
            // reports CODE_CANCELLED_RESULT_CODE.
            dismiss();
        }

        // Sets the first-stage title, clears the fields and focuses the first one with the
        // keyboard shown.
        moveToFirstStage();
    }

    public void setOnPinLockListener(OnPinLockListener onPinLockListener) {
        this.onPinLockListener = onPinLockListener;
    }

    /**
     * Example: user id "u7" with ACTION_APP_LOCK gives "u7passcodeForApplication", and with
     * ACTION_CREDIT_CARD_LOCK gives "u7passcodeForCreditCards".
     */
    private String getPasscodeKey() {
        String sessionUserId =  ((App)activity().app()).getCurrentSessionData().getUser().getUserId();
        String passcodeKey = sessionUserId;

        if (action == ACTION_APP_LOCK) {

            // Unlock of app
            passcodeKey += PASSCODE_FOR_APPLICATION_KEY;

        } else if (action == ACTION_CREDIT_CARD_LOCK)  {

            // Unlock of credit cards
            passcodeKey += PASSCODE_FOR_CREDIT_CARDS_KEY;
        }

        return passcodeKey;
    }

    /**
     * Links one digit field to its neighbours. The keyboard shows Next unless this is the last
     * field, which shows Done.
     */
    public void initEditTextsBehaivior(final EditText previewEditText, final EditText editText, final EditText nextEditText) {

        if (nextEditText != null) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        else {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean event) {
                // Gaining focus clears the field, so revisiting a digit means retyping it.
                // focusedView records the last field whose focus changed.
                if (event) {
                    ((EditText) v).setText("");
                }

                focusedView = v;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                final int len = s.length();

                // Any character in a middle field moves focus on. In the last field, a complete
                // four-character entry is submitted.
                if (nextEditText != null && len > 0) {
                    // Setting focus on the following edit text
                    nextEditText.requestFocus();
                }
                else if (nextEditText == null && len > 0) {

                    if (isValidInput()) {
                        editText.clearFocus();
                        onUserInputDone();
                    }
                    else if (isDefineCode) {
                        // When defining, an incomplete entry sends focus back to the first digit.
                        // When unlocking, focus stays where it is.
                        firstDigit.requestFocus();
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Each key event trims the field to its first character, and delete moves focus to
                // the previous field. Returning false still lets the field handle the key.
                String val = editText.getText().toString();

                if (val.length() > 1) {
                    // Only one digit is possivle
                    editText.setText(val.substring(0, 1));
                }

                if (keyCode == KeyEvent.KEYCODE_DEL && previewEditText != null){
                    previewEditText.requestFocus();
                }

                return false;
            }
        });
    }

    // Checks that there are four digits all filled
    protected boolean isValidInput() {

        // Counts characters across all four fields. Example: "1", "2", "3", "" gives 3, so the
        // entry is not yet valid.
        int len = getInput().length();
        return len == 4;
    }

    protected void onUserInputDone() {

        // Stage one of a definition keeps the entry and asks for it again. Stage two saves on a
        // match and restarts otherwise. Outside definition, only app and credit card unlocks are
        // checked, and any other action does nothing.
        if (isDefineCode && codeDefetionStage == CODE_DEFENITION_FIRST_STAGE) {
            moveToSecondStage();
        }
        else if (isDefineCode && codeDefetionStage == CODE_DEFENITION_SECOND_STAGE){

            if (twoPasscodesMatch()) {
                saveCodeDefenition();
                onCodeDefenitionDone(CODE_DEFENITION_SUCCESS_RESULT_CODE);
            }
            else {
                toastTwoPasswordDontMatch();
                moveToFirstStage();
            }
        }
        else if ((action == ACTION_APP_LOCK) || (action == ACTION_CREDIT_CARD_LOCK)) {

            if (isInputMatchSavedPasscode()) {
                onUnlock();
            }
            else {
                toastWrongPassword();
                moveToFirstStage();
            }
        }
    }

    private boolean isInputMatchSavedPasscode() {
        // Exact string compare. An empty stored code can never equal a four-character entry.
        return savedPasscode.equals(getInput());
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, and then every dismiss is reported as a cancellation.
        activity().app().hideKeyboard();
        notifyOnPinLockAndDismiss(CODE_CANCELLED_RESULT_CODE);
    }

    private void toastTwoPasswordDontMatch() {

        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(activity()).getAlertsTranslate();

        final Toast toast = Toast.makeText(activity(), alertsTranslate.getMessageEnterSecurityPinCode(),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void toastWrongPassword() {

        AlertsTranslate alertsTranslate = GetGeneralDeclarationResponse.getTranslators(activity()).getAlertsTranslate();

        final Toast toast = Toast.makeText(activity(), alertsTranslate.getMessageEnterSecurityPinCode(),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean twoPasscodesMatch()  {
        return firstStagePasscode.equals(getInput());
    }

    private void onCodeDefenitionDone(int resultCode) {

        // Writes the action and mode back into the bundle so the listener receives them with the
        // result.
        this.bundle.putInt(ACTION, action);
        this.bundle.putBoolean(ACTION_MODE_KEY, isDefineCode);

        notifyOnPinLockAndDismiss(resultCode);
    }

    private void onUnlock() {

        this.bundle.putString(PAYMENT_METHOD_ID, bundle.getString(PAYMENT_METHOD_ID));
        this.bundle.putInt(ACTION, action);
        notifyOnPinLockAndDismiss(CODE_UNLOCK_SUCCESS_RESULT_CODE);
    }

    private void notifyOnPinLockAndDismiss(int resultCode) {

        // Closes through super.dismiss rather than the override, since the override calls this
        // method and would recurse.
        super.dismiss();

        if (onPinLockListener != null) {
            onPinLockListener.onPinlock(resultCode, action, this.isDefineCode, this.bundle);
        }

        // Clearing the listener after one call means later dismisses notify no one.
        onPinLockListener = null;
    }

    private void saveCodeDefenition() {
        // commit writes the code synchronously before the listener is told of success.
        activity().getSharedPreferences(SECURITY_PASSCODE_FILE_NAME, Context.MODE_PRIVATE).edit().
                putString(passcodeKey, firstStagePasscode).commit();
    }

    private void moveToSecondStage() {

        PinLockTranslate pinLockTranslate = GetGeneralDeclarationResponse.getTranslators(activity()).getPinLockTranslate();

        // The first entry is captured before resetInput clears the fields.
        firstStagePasscode = getInput();
        codeDefetionStage = CODE_DEFENITION_SECOND_STAGE;

        title.setText(pinLockTranslate.getEnterSecurityPinCodeVerification() );

        resetInput();
    }

    private void moveToFirstStage() {

        PinLockTranslate pinLockTranslate = GetGeneralDeclarationResponse.getTranslators(activity()).getPinLockTranslate();

        // Resets to the first stage and drops any first-stage code, so a mismatch starts the
        // definition over.
        firstStagePasscode = "";
        codeDefetionStage = CODE_DEFENITION_FIRST_STAGE;

        title.setText( pinLockTranslate.getEnterSecurityPinCode() );

        resetInput();
    }

    private void resetInput() {

        // Clearing each field fires its text watcher with length 0, which moves no focus; then the
        // first field takes focus and the keyboard opens.
        firstDigit.setText("");
        secondDigit.setText("");
        thirdDigit.setText("");
        fourthDigit.setText("");

        firstDigit.requestFocus();

        activity().app().showKeyboard(firstDigit);
    }

    /**
     * Joins the four fields in order, and empty fields add nothing. Example: "1", "2", "3", "4"
     * gives "1234".
     */
    private String getInput() {
        String input = firstDigit.getText().toString();
        input = input + secondDigit.getText().toString();
        input = input + thirdDigit.getText().toString();
        input = input + fourthDigit.getText().toString();

        return input;
    }

    @Override
    public void onBackPressed() {

        // Back closes an app lock prompt; while defining a code or locking credit cards it reports a failed definition
        if (!this.isDefineCode && action != PinLockDialog.ACTION_CREDIT_CARD_LOCK) {

            // For app lock, back goes to the dialog's default handling. For any other unlock
            // action, back is ignored.
            if (action == PinLockDialog.ACTION_APP_LOCK && !this.isDefineCode)  {
                super.onBackPressed();
            }
        }
        else {
            // Reports failure and closes, with the action and mode written into the bundle.
            onCodeDefenitionDone(CODE_DEFENITION_FAILURE_RESULT_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is chosen by text direction.
        return ((App)activity().app()).getTimeManager().isLTR() ? R.layout.dialog_pin_lock_ltr : R.layout.dialog_pin_lock;
    }

    @Override
    protected void initViews(View view) {
        this.firstDigit = (EditText) findViewById(R.id.firstDigit);
        this.secondDigit = (EditText) findViewById(R.id.secondDigit);
        this.thirdDigit = (EditText) findViewById(R.id.thirdDigit);
        this.fourthDigit = (EditText) findViewById(R.id.fourthDigit);
        this.title = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void initListeners() {

        // Base listeners are set up first, then each field is linked to its previous and next
        // field.
        super.initListeners();

        // The first field has no previous field, and the last has no next field, which makes the
        // last one the field that submits.
        initEditTextsBehaivior(null, this.firstDigit, this.secondDigit);
        initEditTextsBehaivior(this.firstDigit, this.secondDigit, this.thirdDigit);
        initEditTextsBehaivior(this.secondDigit, this.thirdDigit, this.fourthDigit);
        initEditTextsBehaivior(this.thirdDigit, this.fourthDigit, null);
    }

    @Override
    protected int getRootLayoutId() {
        return R.id.rootLayout;
    }

}
