/*
 * Splash screen activity that resets the application's managers and then runs the start-up process
 * through the app manager, reacting to its callbacks. startApplication puts a listener on the
 * start-up manager that shows the splash image view, lets an ImageSplasher draw into it, and
 * passes new settings on so the request manager knows which methods to send as GET. Progress comes
 * back through onStartupProcessStepChanged, which moves on only when the start-up manager's last
 * step reports finished. Subclasses can override startApplication and the step handler to change
 * this flow.
 */
package il.co.calrivia.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import il.co.calrivia.R
import il.co.calrivia.managers.BaseAppManager
import il.co.calrivia.managers.BaseStartUpManager
import il.co.calrivia.server_responses.BaseResponse
import il.co.calrivia.server_responses.BaseSetSettingsResponse
import il.co.calrivia.utils.ImageSplasher

/**
 * An activity that is created when the application is startup mode
 * This mode can for example present some startUp images, get the settings for the application and etc...
 *
 */
open class BaseStartUpActivity : BaseFragmentActivity() {

    private var viewStartupImage: View? = null
    private var startupImage: ImageView? = null
    var isInBackground = false
    /**
     * Assigning a listener calls it at once through notifyViewFinished, so onViewFinished fires on
     * the assignment itself; assigning null does nothing.
     */
    open var onViewFinishedListener: BaseStartUpManager.OnViewFinishedListener? = null
        set(onViewFinishedListener) {
            field = onViewFinishedListener
            this.notifyViewFinished()
        }

    override val activitySimpleName: String
        get() = javaClass.simpleName

    override val contentResourceId: Int
        get() = R.layout.activity_start_up_splash

    override val useDarkStatusBarText: Boolean
        get() = false

    /**
     * resetManagers is called before super.onCreate, so any set-up in the base class already works
     * with the reset managers; initViews must run before startApplication because the image
     * callback uses the views found there.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        app().resetManagers()
        super.onCreate(savedInstanceState)
        // Stores the string false under this file name and key on every launch of this screen.
        app().writeToDisk("file_name_general_declaration ", "is_general_declaration ", "false")

        initViews()
        initText()
        startApplication()

    }

    /**
     * Sets the start-up process callbacks and runs the start-up process
     */
    protected open fun startApplication() {

        // The listener is set before startProcess so that callbacks raised by the process find it
        // in place.
        app().startUpManager.onStartUpListener = object : BaseStartUpManager.OnStartUpListener {
            override fun onRequestFinish(baseResponse: BaseResponse?) {
                onInnerRequestFinish()
            }

            override fun onStartImages(imageSplasher: ImageSplasher?) {
                // Views missing from the layout are tolerated: a null container is skipped, and a
                // null splasher makes both following calls do nothing.
                if (viewStartupImage != null) {
                    viewStartupImage!!.visibility = View.VISIBLE
                }

                imageSplasher?.view = startupImage
                imageSplasher?.splashScreen()
            }

            override fun onSetSettings(baseSetSettingsResponse: BaseSetSettingsResponse?) {
                if (baseSetSettingsResponse != null) {
                    onSetSettingsFinish(baseSetSettingsResponse)
                    // A null settings response is ignored, leaving the request manager's earlier
                    // list of GET methods unchanged.
                    app().requestManager.methodsToSendAsGetRequest = baseSetSettingsResponse.methodsToSendAsGetRequest
                }
            }
        }
        // A missing extra falls back to an empty Bundle, so startProcess always receives one.
        val bundle = intent.getBundleExtra(BUNDLE_KEY) ?: Bundle()
        //start the application with the start-up process - in order to get settings, and other information.
        app().appManager.startProcess(
            BaseAppManager.BaseProcessTypeEnum.STARTUP_PROCESS.index,
            bundle = bundle,
            onProcessStepChangedListener = object : BaseAppManager.OnProcessStepChangedListener {
                override fun onProcessStepChanged(currentStep: Int, isFinished: Boolean) {
                    onStartupProcessStepChanged(currentStep, isFinished)
                }
            }
        )
    }

    protected open fun onStartupProcessStepChanged(currentStep: Int, isFinished: Boolean ) {
        // For example, with lastStep 3, a call with step 3 and isFinished false does nothing, and
        // only step 3 with isFinished true moves on to the next process.
        if (currentStep == app().startUpManager.lastStep && isFinished) {
            startNextProcess()
        }
    }

    override fun initViews() {
        viewStartupImage = findViewById<View>(R.id.viewStartupImage)
        startupImage = findViewById(R.id.ivStartupImage)
    }

    private fun notifyViewFinished() {
        if (onViewFinishedListener != null) {
            onViewFinishedListener!!.onViewFinished()
        }
    }

    private fun initText() {
    }

    private fun onInnerRequestFinish() {
    }

    private fun onSetSettingsFinish(settingsResponse: BaseSetSettingsResponse) {
    }

    protected fun startNextProcess() {
    }

    override val isFragmentSupported: Boolean
        get() = false

    override fun onDoubleBackButtonPressed(): Boolean {
        return true
    }

    companion object {
        /**
         * Intent extra key under which callers pass the Bundle that startApplication hands to the
         * start-up process.
         */
        const val BUNDLE_KEY = "bundle"
    }
}
