/*
 * Runs the app's startup as a step-driven process and ends by starting the next process.
 * onStartProcess resets session state, hands any deep link on the launch intent to the deep-link
 * manager, initializes every manager and queues the first request. After that, each request's
 * success listener queues the next one: host URL, clear session, application token, set settings,
 * version validation and then the subclass's general declaration request. Every success also
 * reports the response to onStartUpListener and calls jumpToNextStep. The startup activity's
 * view-finished callback adds one more jumpToNextStep. Location is requested in the background at
 * start and again at finish.
 */
package il.co.calrivia.managers

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle

import il.co.calrivia.R
import il.co.calrivia.activities.BaseStartUpActivity
import il.co.calrivia.data.BaseSessionData
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.ApplicationTokenServerRequest
import il.co.calrivia.server_requests.BaseGetHostUrlServerRequest
import il.co.calrivia.server_requests.BaseSetSettingsServerRequest
import il.co.calrivia.server_requests.ClearSessionServerRequest
import il.co.calrivia.server_requests.GeneralDeclarationServerRequest
import il.co.calrivia.server_requests.ValidateVersionServerRequest
import il.co.calrivia.server_responses.ApplicationTokenResponse
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse
import il.co.calrivia.server_responses.BaseGetHostUrlResponse
import il.co.calrivia.server_responses.BaseResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.BaseSetSettingsResponse
import il.co.calrivia.server_responses.EmptyRequestResponse
import il.co.calrivia.server_responses.ValidateVersionResponse
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.ImageSplasher
import il.co.calrivia.utils.NotificationHandler
import il.co.calrivia.utils.ScreenUtils

/**
 * Subclasses must supply the general declaration request, and they can replace the host URL
 * request, the set-settings request, the silent login step and what runs once startup has
 * finished.
 */
abstract class BaseStartUpManager : BaseProcessManager() {
    override val processIndex: Int =
        BaseAppManager.BaseProcessTypeEnum.STARTUP_PROCESS.index
    override val startStep = FIRST_STEP_GET_HOST_URL
    override val lastStep: Int = LAST_STEP
    var onStartUpListener: OnStartUpListener? = null
    /**
     * One-shot listener that unregisters itself on the first fix or cancellation, so each
     * takeLocationInBackground call receives at most one result.
     */
    private val onLocationChangedListener: BaseLocationManager.OnLocationChangedListener =
        object : BaseLocationManager.OnLocationChangedListener {
            override fun onLocationChanged(location: Location) {
                app().locationManager.removeOnLocationChangedListener(this)
            }

            override fun onLocationCancelled(errorResult: Int) {
                app().locationManager.removeOnLocationChangedListener(this)
            }

            override fun onProviderStatusChanged(
                provider: BaseLocationManager.LocationProvider,
                isProviderEnabled: Boolean
            ) {
            }
        }

    override fun onStepChanged(
        oldStep: Int,
        newStep: Int,
        isLeftToRight: Boolean,
        bundle: Bundle?
    ) {
        // Steps 7 and 8 are handled here, and all other steps need no action. By default the
        // silent login step jumps ahead immediately.
        when (newStep) {
            STEP_START_SILENT_LOGIN_REQUEST -> sendSilentLoginRequest()

            STEP_LOGIN_REQUEST_FINISHED -> jumpToNextStep()

            else -> {

            }
        }
    }

    protected open fun onGetHostUrl(baseGetHostUrlResponse: BaseGetHostUrlResponse) {
        // The host URL is written to disk only when a bundle exists and neither the development
        // nor the staging flag is set. For example, with the development flag true nothing is
        // written. Since initStartApplication already removed the stored key, no host_url stays on
        // disk in that case.
        bundle?.let {
            val isDevelopmentEnvironment =
                it.getBoolean(KEY_DEVELOPMENT_ENVIRONMENT, false)
            val isStagingEnvironment =
                it.getBoolean(KEY_STAGING_ENVIRONMENT, false)
            if (!(isDevelopmentEnvironment || isStagingEnvironment)) {
                val hostUrl = baseGetHostUrlResponse.postUrl
                app().sharedPreferences?.writeToDisk(
                    "request_manager",
                    "host_url",
                    hostUrl
                )
            }
        }
        // The post and get URLs must be set before the clear-session request is queued, so that it
        // and every later request go to the host that was just received.
        app().requestManager.postUrl = baseGetHostUrlResponse.postUrl
        app().requestManager.getUrl = baseGetHostUrlResponse.getUrl
        app().requestManager.addToRequestQueue(clearSessionServerRequest)

        val colorHeaderHex = baseGetHostUrlResponse.colorHeaderHex
        app().sessionData?.colorHeaderHex?.postValue(colorHeaderHex)
    }

    private fun onSetSettings(baseSetSettingsResponse: BaseSetSettingsResponse) {
        // Version validation is queued before the settings below are copied into session and
        // request state.
        app().requestManager.addToRequestQueue(validateVersionRequest)
        app().sessionData?.splashImageUrl = baseSetSettingsResponse.getSplashImageUrl()
        app().requestManager.familiarIp = baseSetSettingsResponse.getFamiliarIpMap()
        app().sessionData?.cacheHash = baseSetSettingsResponse.getCacheHash()
        app().sessionData?.cacheVersion = baseSetSettingsResponse.getCacheVersion()
        val serverTimeInMilli = baseSetSettingsResponse.getServerTimeInMilli()
        // A server time of 0 is treated as not sent, and the time manager keeps its current value.
        if (serverTimeInMilli != 0L) {
            app().timeManager.serverTimeInMs = baseSetSettingsResponse.getServerTimeInMilli()
        }
        onStartUpListener.let {
            it?.onSetSettings(baseSetSettingsResponse)
        }
        app().requestManager.methodsToSendAsGetRequest = baseSetSettingsResponse.methodsToSendAsGetRequest
    }

    private fun onApplicationTokenResponse(applicationTokenResponse: ApplicationTokenResponse) {
        // The token must be stored before getSetSettingsRequest runs, because that method reads it
        // from sessionData while building the request.
        app().sessionData?.applicationToken = applicationTokenResponse.getToken()
        app().requestManager.addToRequestQueue(getSetSettingsRequest())
    }

    override fun onStartProcess() {
        // Session state has to be reset and the managers initialized before the first request is
        // queued.
        initStartApplication()
        app().requestManager.addToRequestQueue(hostUrlServerRequest)
        // The current activity must be a non-null BaseStartUpActivity, otherwise this cast throws.
        // The listener created here lets the startup view contribute one jumpToNextStep of its
        // own.
        val onViewFinishedListener = createOnViewFinishedListener()
        (this.app().currentActivity as BaseStartUpActivity).onViewFinishedListener =
            onViewFinishedListener

        takeLocationInBackground(false)
        super.onStartProcess()
    }

    private fun createOnViewFinishedListener(): OnViewFinishedListener {
        // Each call creates a new listener object with its own flag, so the one-jump guard applies
        // per instance.
        return object : OnViewFinishedListener {
            // Guards against moving to the next step more than once
            var isFinishedViewCalled = false
            override fun onViewFinished() {
                if (!isFinishedViewCalled) {
                    jumpToNextStep()
                    isFinishedViewCalled = true
                }
            }
        }
    }

    private fun initStartApplication() {
        // The cached host URL is cleared so that a value from an earlier run cannot stay behind.
        // onGetHostUrl writes it again only for non-development, non-staging runs.
        app().sharedPreferences?.removeFromDisk(
            "request_manager",
            "host_url"
        )
        // A new BaseSessionData replaces any previous session, including its token and cache
        // values.
        app().sessionData = BaseSessionData()
        app().dialogManager.setProgressBarLayout(R.layout.view_progress_bar_dialog)
        app().deleteTimeToRestartInBackground()
        val startActivityIntent = this.app().currentActivity?.intent
        startActivityIntent?.let {
            // An intent with no data string is checked for a push deep link in its extras. An
            // intent with a data string goes to setUpStartupDeeplinks instead.
            if (it.dataString == null) {
                handleFireBaseBackgroundPush(it)
            } else {
                setUpStartupDeeplinks(it)
            }
        }
        for (manager in this.app().managers) {
            manager.init()
        }
    }

    private fun handleFireBaseBackgroundPush(deeplinkIntent: Intent) {
        val extras = deeplinkIntent.extras
        // Null or empty extras are skipped, and an empty deep link result is not stored.
        if (extras != null && !extras.isEmpty) {
            val deepLink = NotificationHandler.getDeepLink(extras)
            if (deepLink.isNotEmpty()) {
                app().deepLinkManager.setStartupDeepLink(deepLink)
            }
        }
    }

    override fun onFinishProcess(isCancelled: Boolean, bundle: Bundle?) {
        // The app version is saved on every finish, including a cancelled one. The next process
        // and the location request run only when startup was not cancelled.
        app().saveAppVersion()
        if (!isCancelled) {
            shouldStartNextProcess()
            takeLocationInBackground(false)
        }
    }

    protected fun takeLocationInBackground(shouldPopUp: Boolean) {
        val locationManager = app().locationManager
        // The listener is registered only when turnOn returns true, and that value is treated here
        // as location permission being granted.
        val hasPermission = locationManager.turnOn(false, shouldPopUp)
        if (hasPermission) {
            locationManager.addOnLocationChangedListener(onLocationChangedListener)
        }
    }

    protected open fun sendSilentLoginRequest() {
        jumpToNextStep()
    }

    /**
     * If a dialog fragment is showing, the next process waits until that dialog is dismissed. If
     * there is no current activity, nothing starts.
     */
    private fun shouldStartNextProcess() {
        val currentActivity = app().currentActivity
        currentActivity?.let {
            if (!it.isFragmentDialogShown) {
                startNextProcess()
            } else {
                it.fragmentDialogShown?.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                    override fun onDismissListener(baseDialog: BaseDialogFragment?) {
                        startNextProcess()
                    }
                })
            }
        }
    }

    protected open fun startNextProcess() {
        app().appManager.startMainActivity()
    }

    private fun callToListener(baseResponse: BaseResponse) {
        onStartUpListener?.onRequestFinish(baseResponse)
    }

    /**
     * Shared by every request's success path: the outside listener sees the response before the
     * process moves on a step.
     */
    fun onRequestSuccess(baseResponse: BaseResponse) {
        callToListener(baseResponse)
        jumpToNextStep()
    }

    /**
     * onStartImages is not called by this class. onSetSettings receives the settings response
     * after session fields are filled, and onRequestFinish receives every successful response.
     */
    interface OnStartUpListener {
        fun onStartImages(imageSplasher: ImageSplasher?)
        fun onSetSettings(baseSetSettingsResponse: BaseSetSettingsResponse?)
        fun onRequestFinish(baseResponse: BaseResponse?)
    }

    interface OnViewFinishedListener {
        fun onViewFinished()
    }

    /**
     * Both this getter and the private request getters below build a new request object on each
     * read, so the same request instance is never queued twice.
     */
    protected open val hostUrlServerRequest: BaseGetHostUrlServerRequest
        protected get() = BaseGetHostUrlServerRequest(null,
            object : OnServerRequestDoneListener<BaseGetHostUrlServerRequest, BaseGetHostUrlResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: BaseGetHostUrlServerRequest,
                    baseResponse: BaseGetHostUrlResponse
                ) {
                    onGetHostUrl(baseResponse)
                    onRequestSuccess(baseResponse)
                }
            })
    private val clearSessionServerRequest: ClearSessionServerRequest
        /**
         * When the session has been cleared, the application token request is queued next.
         */
        private get() = ClearSessionServerRequest(object :
            OnServerRequestDoneListener<ClearSessionServerRequest, EmptyRequestResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: ClearSessionServerRequest,
                baseResponse: EmptyRequestResponse
            ) {
                app().requestManager.addToRequestQueue(applicationTokenServerRequest)
                onRequestSuccess(baseResponse)
            }
        })

    protected open fun createBaseGetHostUrlResponse(): BaseGetHostUrlResponse {
        return BaseGetHostUrlResponse()
    }

    protected open fun createGeneralDeclarationResponse(): BaseGeneralDeclarationResponse {
        return BaseGeneralDeclarationResponse()
    }

    protected open fun createSetSettingsResponse(): BaseSetSettingsResponse {
        return BaseSetSettingsResponse()
    }

    private val applicationTokenServerRequest: ApplicationTokenServerRequest
        /**
         * The device UUID identifies this device to the server when the token is requested.
         */
        private get() = ApplicationTokenServerRequest(
            DeviceUtils.getUuid(app()), null,
            object : OnServerRequestDoneListener<ApplicationTokenServerRequest, ApplicationTokenResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: ApplicationTokenServerRequest,
                    baseResponse: ApplicationTokenResponse
                ) {
                    onApplicationTokenResponse(baseResponse)
                    onRequestSuccess(baseResponse)
                }

                // A token failure shows the server's message to the user. No further request is
                // queued, so startup does not go past this point.
                override fun onFailure(
                    requestName: String,
                    baseServerRequest: ApplicationTokenServerRequest,
                    serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                ) {
                    app().dialogManager.showMessage(serverRequestFailure.content ?: "")
                }
            })

    /**
     * Values are read when this method is called: the current language's title and id, screen DPI,
     * app version, OS version, device UUID and the stored application token.
     */
    protected open fun getSetSettingsRequest(): BaseSetSettingsServerRequest {

        return BaseSetSettingsServerRequest(
            app().languageManager.applicationLanguage.title,
            app().languageManager.applicationLanguage.id,
            ScreenUtils.getDeviceDpiAsString(app()),
            app().appVersionName,
            DeviceUtils.getVersionOperationSystem(),
            DeviceUtils.getUuid(app()),
            app().sessionData?.applicationToken,
            false,
            setSettingsRequestListener
        )
    }

    /**
     * A single listener instance is shared by every set-settings request, including those built by
     * subclass overrides. On success it applies the settings, asks for push registration and
     * advances.
     */
    protected val setSettingsRequestListener: OnServerRequestDoneListener<BaseSetSettingsServerRequest, BaseSetSettingsResponse> =
        object : OnServerRequestDoneListener<BaseSetSettingsServerRequest, BaseSetSettingsResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: BaseSetSettingsServerRequest,
                baseResponse: BaseSetSettingsResponse
            ) {
                onSetSettings(baseResponse)
                app().notificationTokenManager.sendPushRegisterNotificationRequest(null)
                onRequestSuccess(baseResponse)
            }
        }

    private val validateVersionRequest: ValidateVersionServerRequest
        private get() = ValidateVersionServerRequest(
            null,
            object : OnServerRequestDoneListener<ValidateVersionServerRequest, ValidateVersionResponse> {
                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: ValidateVersionServerRequest,
                    baseResponse: ValidateVersionResponse
                ) {
                    onValidVersionResponse(baseResponse)
                    onRequestSuccess(baseResponse)
                }
            }
        )

    private fun onValidVersionResponse(validateVersionResponse: ValidateVersionResponse) {
        // Only a VALID state continues straight to the general declaration request. DEPRECATED and
        // NOT_SUPPORTED each show a two-button dialog instead.
        when (validateVersionResponse.versionState) {
            ValidateVersionResponse.VersionStateEnum.VALID -> app().requestManager
                .addToRequestQueue(getGeneralDeclarationServerRequest())
            ValidateVersionResponse.VersionStateEnum.DEPRECATED -> showDeprecatedMessage(validateVersionResponse)
            ValidateVersionResponse.VersionStateEnum.NOT_SUPPORTED -> showNotSupportedMessage(validateVersionResponse)
        }
    }

    protected fun showDeprecatedMessage(validateVersionResponse: ValidateVersionResponse) {
        // Button titles are taken from server translations by key, and the string resource is
        // passed as the fallback.
        val remindMeLaterTitle = app().appManager.translations.getTranslation(
            KEY_VERSION_NOT_VALID_REMIND_LATER,
            R.string.version_not_valid_remind_later
        )
        val updateTitle = app().appManager.translations.getTranslation(
            KEY_VERSION_NOT_VALID_UPDATE,
            R.string.version_not_valid_update
        )
        val message = validateVersionResponse.validateVersionMessage
        val neutralButton =
            DialogButton(updateTitle) { dialogInterface: DialogInterface?, i: Int ->
                updateAppInPlayStore(validateVersionResponse)
                val activity = app().currentActivity
                activity?.finish()
            }
        // "Remind me later" carries on with startup by queuing the general declaration request,
        // the same one a VALID version would queue.
        val negativeButton =
            DialogButton(remindMeLaterTitle) { dialog: DialogInterface, i: Int ->
                app().requestManager
                    .addToRequestQueue(getGeneralDeclarationServerRequest())
                dialog.dismiss()
            }

        app().dialogManager.showTwoChoiceDialog(
            "", message,
            neutralButton, negativeButton
        )
    }

    protected fun showNotSupportedMessage(validateVersionResponse: ValidateVersionResponse) {
        val updateTitle = app().appManager.translations.getTranslation(
            KEY_VERSION_NOT_VALID_UPDATE,
            R.string.version_not_valid_update
        )
        val exitTitle = app().appManager.translations.getTranslation(
            KEY_VERSION_NOT_VALID_EXIT,
            R.string.version_not_valid_exit
        )
        val message = validateVersionResponse.validateVersionMessage
        // Both buttons here close the current activity, so a not-supported version never reaches
        // the general declaration request.
        val neutralButton =
            DialogButton(updateTitle) { dialogInterface: DialogInterface?, i: Int ->
                updateAppInPlayStore(validateVersionResponse)
                val activity = app().currentActivity
                activity?.finish()
            }
        val negativeButton =
            DialogButton(exitTitle) { dialogInterface: DialogInterface?, i: Int ->
                val activity = app().currentActivity
                activity?.finish()
            }

        app().dialogManager.showTwoChoiceDialog(
            "", message,
            neutralButton, negativeButton
        )
    }

    protected fun updateAppInPlayStore(validateVersionResponse: ValidateVersionResponse) {
        // The store URL from the response is opened with ACTION_VIEW. FLAG_ACTIVITY_CLEAR_TASK
        // takes effect only together with FLAG_ACTIVITY_NEW_TASK, and the pair clears the existing
        // task before the target activity starts.
        val uriUrl = Uri.parse(validateVersionResponse.appStoreUrl)
        val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        app().startActivity(launchBrowser)
    }

    override fun reset() {
        super.reset()
    }

    abstract fun getGeneralDeclarationServerRequest(): GeneralDeclarationServerRequest
    fun setUpStartupDeeplinks(deeplinkIntent: Intent) {}

    companion object {
        const val KEY_DEVELOPMENT_ENVIRONMENT = "development_enviroment"
        const val KEY_DEVELOPMENT_ENVIROMENT_URL = "development_enviroment_url"
        const val KEY_STAGING_ENVIRONMENT = "staging_enviroment"
        const val KEY_STAGING_ENVIRONMENT_URL = "staging_enviroment_url"
        /**
         * The process starts at step 1 and ends at step 3. Steps 7 and 8 are the silent login
         * values handled in onStepChanged.
         */
        protected const val FIRST_STEP_GET_HOST_URL = 1
        private const val LAST_STEP = 3
        const val KEY_LOCATION_PERMISSION_DENIED = "key_location_permission_denied"
        const val FILE_NAME_GENERAL_DECLARATION = "file_name_general_declaration "
        const val KEY_IS_GENERAL_DECLARATION = "is_general_declaration "
        private const val KEY_VERSION_NOT_VALID_EXIT = "version_not_valid_exit"
        private const val KEY_VERSION_NOT_VALID_UPDATE = "version_not_valid_update"
        private const val KEY_VERSION_NOT_VALID_REMIND_LATER = "version_not_valid_remind_later"
        protected const val STEP_START_SILENT_LOGIN_REQUEST = 7
        protected const val STEP_LOGIN_REQUEST_FINISHED = 8
    }
}
