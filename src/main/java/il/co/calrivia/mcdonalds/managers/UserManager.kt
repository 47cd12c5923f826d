/*
 * Holds the signed-in user as a shared singleton and keeps per-user PIN locks for the app and for
 * credit-card payment, along with login gating and the soldier-in-uniform order choice. Setting
 * user pushes it into userLiveData and recomputes both lock flags from preferences keyed by that
 * user's ID, so the locks follow whichever user is current. Every PIN flow opens through
 * showSelectPinCodeBottomSheet, and startPinLockDependentTask either runs a task at once or only
 * after the saved PIN is matched. The soldier choice comes from a dialog or a server request and
 * ends in onSoliderOrderResponse, which updates the user, the dialog manager and the caller's
 * callback.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.bottom_sheets.SelectPinCodeBottomSheet
import il.co.calrivia.mcdonalds.bottom_sheets.SelectPinCodeBottomSheet.PinCodeDialogMode
import il.co.calrivia.mcdonalds.bottom_sheets.SoldierInUniformDialog
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.server_request_data.SoldierOrderRequestData
import il.co.calrivia.mcdonalds.server_requests.SoldierOrderServerRequest
import il.co.calrivia.mcdonalds.server_requests.UserNewsLetterServerRequest
import il.co.calrivia.mcdonalds.server_responses.SoldierOrderResponse
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder

import org.json.JSONObject

class UserManager : McBaseManager() {
    companion object : SingletonHolder<UserManager>(::UserManager)

    /**
     * The id is appended to the user ID to form the preference key, so each user has separate App
     * and CreditCard codes.
     */
    enum class LockType(val id: Int) {
        App(0),
        CreditCard(1)
    }

    interface UserLoginListener {
        fun onLoggedIn(user: User)
    }

    val userLiveData = MutableLiveData<User?>()
    val isCreditCardLockRequired = MutableLiveData(false)
    val isAppLockRequired = MutableLiveData(false)

    /**
     * There is no backing field: reads and writes go through userLiveData, so observers see every
     * assignment, including null on logout.
     */
    var user: User?
        set(value) {
            userLiveData.value = value

            // getKeyNameForLock reads user back from userLiveData, so the assignment above must
            // come first or the flags would reflect the previous user. A missing or blank code, or
            // no current activity, gives false.
            isCreditCardLockRequired.value = getSavedLockCode(LockType.CreditCard).let { it != null && it.isNotBlank() }
            isAppLockRequired.value = getSavedLockCode(LockType.App).let { it != null && it.isNotBlank() }
        }
        get() {
            return userLiveData.value
        }

    val isLoggedIn: Boolean
        get() {
            return this.user != null
        }

    /**
     * Resolved through the current activity on every access. With no activity this is null, so
     * reads return null and saves or removals write nothing.
     */
    private val securePaymentSharedPreferences: SharedPreferences?
        get() {
            return app().currentActivity?.getSharedPreferences("passcode", Context.MODE_PRIVATE)
        }

    private fun getSavedLockCode(type: LockType): String? {
        // A missing key returns the empty default, which callers treat as no lock.
        return securePaymentSharedPreferences?.getString(getKeyNameForLock(type), "")
    }

    private fun saveLockCode(type: LockType, code: String) {
        app().analyticsManager.sendEventToAnalytics("payment_code_request")
        // commit writes synchronously. The flag below is set to true even when there was no
        // activity to write through.
        securePaymentSharedPreferences?.edit()?.putString(getKeyNameForLock(type), code)?.commit()

        when (type) {
            LockType.CreditCard -> isCreditCardLockRequired.value = true
            LockType.App -> isAppLockRequired.value = true
        }
    }

    private fun removeLockCode(type: LockType) {
        securePaymentSharedPreferences?.edit()?.remove(getKeyNameForLock(type))?.commit()

        when (type) {
            LockType.CreditCard -> isCreditCardLockRequired.value = false
            LockType.App -> isAppLockRequired.value = false
        }
    }

    private fun getKeyNameForLock(lockType: LockType): String? {
        // Example: userID "123" with CreditCard (id 1) gives key "1231". The result is null when
        // no user is set.
        return this.user?.userID?.let { it + lockType.id }
    }

    fun updateGetUpdatesState(getUpdates: Boolean) {
        app().requestManager.addToRequestQueue(UserNewsLetterServerRequest(getUpdates))
    }

    fun showValidatePinForLockTypeDialog(type: LockType, onValid: () -> Unit) {
        // The saved code is read once, before the sheet opens, and the entered code must equal it
        // exactly.
        val pinCode = app().userManager.getSavedLockCode(type)
        showSelectPinCodeBottomSheet(
            PinCodeDialogMode.ValidateCodeMode(onValidateCode = { code -> pinCode == code },
                onContinue = {
                    onValid.invoke()
                })
        )
    }

    /**
     * The lock is removed only after the current PIN has been entered correctly.
     */
    fun showRemovePinForLockTypeDialog(type: LockType) {
        showValidatePinForLockTypeDialog(type) {
            app().userManager.removeLockCode(type)
        }
    }

    fun showCreatePinForLockTypeDialog(type: LockType) {
        val dialogModeData = PinCodeDialogMode.CreateCodeMode(onSaveCode = { code ->
            app().userManager.saveLockCode(type, code)
        })
        showSelectPinCodeBottomSheet(dialogModeData)
    }

    private fun showSelectPinCodeBottomSheet(dialogModeData: PinCodeDialogMode) {
        val selectPinCodeBottomSheet = SelectPinCodeBottomSheet()
        // dismissDialog is wired before show so the mode's callbacks can close this exact sheet
        // instance.
        dialogModeData.dismissDialog = { selectPinCodeBottomSheet.dismissAllowingStateLoss() }
        selectPinCodeBottomSheet.dialogMode = dialogModeData
        selectPinCodeBottomSheet.show(true)
    }

    fun startPinLockDependentTask(lockType: LockType, taskToRunOnOrderStarted: () -> Unit) {
        val isLockRequired = when (lockType) {
            LockType.CreditCard -> isCreditCardLockRequired
            LockType.App -> isAppLockRequired
        }
        // Both flags start false, so with no user ever set the task runs immediately. Otherwise it
        // runs only from the validation sheet's continue callback.
        if (isLockRequired.value == false) {
            taskToRunOnOrderStarted.invoke()
        } else {
            // show ValidatePincodeDialog
            showValidatePinForLockTypeDialog(lockType) {
                taskToRunOnOrderStarted.invoke()
            }
        }
    }

    /**
     * When already logged in, the listener fires synchronously, then the rewards popup is
     * requested unless order-flow enrollment is exactly false-checked as not enrolled. Otherwise
     * the progress bar is hidden and authentication starts; didRegister is ignored.
     */
    fun requireLogin(userLoginListener: UserLoginListener) {
        if (isLoggedIn) {
            this.user?.let {
                userLoginListener.onLoggedIn(it)
            }
            if (app().orderManager.isOrderFlowEnrolled.value == false) {
                app().blingsManager.sendGetRewardsForLoginPopup()
            }
        } else {
            app().requestManager.hideProgressBar()

            app().authenticationManager.startAuthenticationFlow(
                object : AuthenticationManager.AuthenticationListener {
                    override fun onLoggedIn(user: User, didRegister: Boolean) {
                        userLoginListener.onLoggedIn(user)
                    }
                }, false)
        }
    }

    /**
     * Does nothing when no user is set. A missing user_infoArr parses as an empty object, so every
     * field falls back to its default. The user is mutated in place without reassigning user, so
     * userLiveData observers are not notified.
     */
    fun setUserInfo(jsonObject: JSONObject) {
        user?.let { user ->
            Parser.jsonParse(jsonObject, "user_infoArr", JSONObject()).let { jsonObject ->
                user.email = Parser.jsonParse(jsonObject, "email", "")
                user.fullName = Parser.jsonParse(jsonObject, "full_name", "")
                user.firstName = Parser.jsonParse(jsonObject, "first_name", "")
                user.lastName = Parser.jsonParse(jsonObject, "last_name", "")
                user.phone = Parser.jsonParse(jsonObject, "phone", "")
                user.newsLetter = Parser.jsonParse(jsonObject, "newsletter", false)
                user.userType = Parser.jsonParse(jsonObject, "user_type", 0)
                user.birthday = Parser.jsonParse(jsonObject, "birth_date", Parser.createTempString())
            }
        }
    }

    fun showSoldierDialog(onIsSoldierUpdated: ((isSoldier: Boolean) -> Unit)? = null) {
        SoldierInUniformDialog().apply {
            // The dialog's answer is logged and applied locally; no server request is sent from
            // this path.
            this.onContinueListener = object : SoldierInUniformDialog.OnContinueListener {
                override fun onSelected(isSoldier: Boolean) {
                    val bundle = Bundle()
                    bundle.putBoolean("is_soldier", isSoldier)
                    AnalyticsManager.getInstance().sendEventToAnalytics(
                        "uniform",
                        bundle,
                        null,
                        null
                    )

                    onSoliderOrderResponse(isSoldier, onIsSoldierUpdated)
                }
            }
        }.show(true)
    }

    /**
     * Set from the itemKey of the last successful soldier order response.
     */
    var soldierOrderItemKey: String? = null

    /**
     * Sends the soldier order choice; on failure the opposite choice is applied to the user.
     */
    fun sendSoldierOrderRequest(
        isSoldier: Boolean,
        onIsSoldierUpdated: ((isSoldier: Boolean) -> Unit)? = null
    ) {
        val request = SoldierOrderServerRequest(SoldierOrderRequestData(isSoldier),
            onServerRequestDoneListener = object :
                OnServerRequestDoneListener<SoldierOrderServerRequest, SoldierOrderResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: SoldierOrderServerRequest,
                    baseResponse: SoldierOrderResponse
                ) {
                    // postValue delivers the server's cart to observers asynchronously rather than
                    // setting it in place.
                    app().orderManager.currentOrder.cart.postValue(baseResponse.cart)
                    soldierOrderItemKey = baseResponse.itemKey
                    app().orderManager.currentOrder.isSoldierOrder = isSoldier
                    app().orderManager.currentOrder.compensationRelatedItemMap.apply {
                        // Registers the soldier item key with an empty value, only when the
                        // compensation map exists.
                        this?.put(baseResponse.itemKey, "")
                    }
                    onSoliderOrderResponse(isSoldier, onIsSoldierUpdated)
                }


                override fun onFailure(
                    requestName: String,
                    baseServerRequest: SoldierOrderServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    // Example: a failed request with isSoldier true leaves the user, the dialog
                    // manager and the callback all with false.
                    onSoliderOrderResponse(!isSoldier, onIsSoldierUpdated)
                }
            })
        app().requestManager.addToRequestQueue(request)
    }

    private fun onSoliderOrderResponse(
        isSoldier: Boolean,
        onIsSoldierUpdated: ((isSoldier: Boolean) -> Unit)?
    ) {
        // If no user is set, only the dialog manager and the callback are updated.
        user?.isSoldier = isSoldier
        app().dialogManager.isSoldier = isSoldier
        onIsSoldierUpdated?.invoke(isSoldier)
    }
}
