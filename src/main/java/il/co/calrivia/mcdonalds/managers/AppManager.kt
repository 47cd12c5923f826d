/*
 * Singleton manager that maps process indexes to the application's process managers and sends
 * settings requests to the server when the language is set or changed. Both language methods build
 * a BaseSetSettingsServerRequest from language, screen density, app version, OS version, device id
 * and session token, then queue it on the request manager; they differ in the boolean flag they
 * pass and in their success handling. The initial settings call stores server-sent splash, cache,
 * familiar-IP, time and GET-method data, and only then queues the general declaration request, so
 * here that request follows a successful settings response.
 */
package il.co.calrivia.mcdonalds.managers

import android.os.Bundle

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.managers.BaseAppManager
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.managers.BaseProcessManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.server_requests.BaseSetSettingsServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.BaseSetSettingsResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.ScreenUtils

class AppManager : BaseAppManager() {

    /**
     * The companion extends SingletonHolder, passing the constructor reference it uses to create
     * the shared instance.
     */
    companion object: SingletonHolder<AppManager>(::AppManager)

    /**
     * Narrows the base app to McApplication; the cast throws if the base returns anything else.
     */
    override fun app(): McApplication {
        return super.app() as McApplication
    }

    /* region Process */

    override fun startOtherProcess(processIndex: Int, bundle: Bundle, onProcessStepChangedListener: OnProcessStepChangedListener?): BaseProcessManager? {

        // Returns the app-owned manager for these three indexes and null for every other index.
        return if(processIndex == BaseProcessTypeEnum.STARTUP_PROCESS.index)
            app().startUpManager

        else if(processIndex == BaseProcessTypeEnum.PAYMENT_PROCESS.index)
            app().mcPaymentManager

        else if(processIndex == ProcessTypeEnum.BIT_PAYMENT.index)
            app().bitPaymentManager

        else null
    }

    /**
     * Process types (and order is important!)
     */
    enum class ProcessTypeEnum {
        REGULAR_ORDER, FAVORITE, CHOOSE_COMPENSATION, BIT_PAYMENT;

        /**
         * Starts after the base enum's count so these indexes follow the base ones: with, say, 3
         * base values, REGULAR_ORDER is 3 and BIT_PAYMENT is 6, and reordering the entries changes
         * these numbers.
         */
        val index: Int
            get() = BaseProcessTypeEnum.values().size + ordinal
    }

    interface OnLanguageChangedListener {
        fun OnLanguageChanged(language: Language)
    }

    /**
     * Sets the language locally first, then reads it back so the request carries the value the
     * language manager stores.
     */
    fun setApplicationLanguage(languageEnum: BaseLanguageManager.LanguageEnum) {
        app().languageManager.applicationLanguage = languageEnum
        val sessionData = app().sessionData
        // Passes false here, whereas sendChangeLanguageRequest passes true for the same argument.
        val action = BaseSetSettingsServerRequest(
            app().languageManager.applicationLanguage.title,
            app().languageManager.applicationLanguage.id,
            ScreenUtils.getDeviceDpiAsString(app()),
            app().appVersionName,
            DeviceUtils.getVersionOperationSystem(),
            DeviceUtils.getUuid(app()),
            sessionData?.applicationToken,
            false,
            object : OnServerRequestDoneListener<BaseSetSettingsServerRequest, BaseSetSettingsResponse> {

                override fun onSuccess(requestName: String, baseServerRequest: BaseSetSettingsServerRequest, baseResponse: BaseSetSettingsResponse) {
                    app().sessionData?.splashImageUrl = baseResponse.getSplashImageUrl()
                    app().requestManager.familiarIp = baseResponse.getFamiliarIpMap()
                    app().requestManager.isFamiliarIp = baseResponse.isFamiliarIp()
                    app().sessionData?.cacheHash = baseResponse.getCacheHash()
                    app().sessionData?.cacheVersion = baseResponse.getCacheVersion()
                    // A server time of zero is treated as absent, leaving the time manager's
                    // current value untouched.
                    if(baseResponse.getServerTimeInMilli() != 0L) {
                        app().timeManager.serverTimeInMs = baseResponse.getServerTimeInMilli()
                    }
                    app().requestManager.methodsToSendAsGetRequest = baseResponse.methodsToSendAsGetRequest
                    // Chains the general declaration request after the settings response has been
                    // stored.
                    app().requestManager.addToRequestQueue(app().startUpManager.getGeneralDeclarationServerRequest())
                }

                // Defers to the listener's default failure handling; no local state changes and
                // the general declaration request is not queued.
                override fun onFailure(requestName: String, baseServerRequest: BaseSetSettingsServerRequest, failureResponse: BaseServerRequestResponse.ServerRequestFailureResponse) {
                    super.onFailure(requestName, baseServerRequest, failureResponse)
                }})
        app().requestManager.addToRequestQueue(action)
    }

    /**
     * Unlike setApplicationLanguage, this leaves the local language unchanged and only notifies
     * the listener once the server reports success.
     */
    fun sendChangeLanguageRequest(language: Language, onLanguageChangedListener: OnLanguageChangedListener) {

        val deviceDpiAsString = ScreenUtils.getDeviceDpiAsString(app())
        val versionOperationSystem = DeviceUtils.getVersionOperationSystem()
        val languageTitle = language.title
        val languageId = language.id
        val appVersionName = app().appVersionName
        // If the language lacks a title or id, nothing is sent and the listener is never called.
        if (languageTitle != null && languageId != null) {
            val action = BaseSetSettingsServerRequest(
                languageTitle,
                languageId,
                deviceDpiAsString,
                appVersionName,
                versionOperationSystem,
                DeviceUtils.getUuid(app()),
                app().sessionData?.getApplicationToken(),
                true,
                object : OnServerRequestDoneListener<BaseSetSettingsServerRequest, BaseSetSettingsResponse> {

                    override fun onSuccess(requestName: String, baseServerRequest: BaseSetSettingsServerRequest, baseResponse: BaseSetSettingsResponse) {
                        onLanguageChangedListener.OnLanguageChanged(language)
                    }

                    override fun onFailure(requestName: String, baseServerRequest: BaseSetSettingsServerRequest, failureResponse: BaseServerRequestResponse.ServerRequestFailureResponse) {
                        super.onFailure(requestName, baseServerRequest, failureResponse)
                    } })
            app().requestManager.addToRequestQueue(action)
        }
    }
}
