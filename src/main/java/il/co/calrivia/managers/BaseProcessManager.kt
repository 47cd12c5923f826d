package il.co.calrivia.managers

import android.content.DialogInterface
import android.os.Bundle
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.utils.LoggingHelper

/**
 * A manager that supports step flow, useful to manage for example showing steps fragment for
 * user filling or uploading.
 */
abstract class BaseProcessManager : BaseManager() {

    /**
     * The current step, it will jump from step to step.
     *
     * @return the current step
     */
    /**
     * Gets the current step
     *
     * @return the current step
     */
    var currentStep = 0
    private var fragmentNameToBack: String? = null
    @JvmField
    protected var bundle: Bundle? = null

    // region stepsUpdating
    /**
     * Next step.
     *
     * @return the index of the current step after increase by one
     */
    fun nextStep(bundle: Bundle? = null): Int {
        val lastStep = currentStep
        // The step is raised before onStepChanged runs, so the callback gets the old and new index
        // (e.g. 2 then 3) and currentStep already reads 3.
        onStepChanged(lastStep, ++currentStep, true, bundle)
        return currentStep
    }

    /**
     * Back step.
     *
     * @return the index of the current step after decrease by one
     */
    fun backStep(): Int {
        return backStep(null)
    }

    /**
     * Back step.
     *
     * @return the index of the current step after decrease by one
     */
    fun backStep(bundle: Bundle?): Int {
        val lastStep = currentStep
        // No lower bound is checked; going back from startStep yields an index below it.
        onStepChanged(lastStep, --currentStep, false, bundle)
        return currentStep
    }

    /**
     * Sets the current step.
     *
     * @param currentStepIndex the current step (start from zero)
     * @return the current step index by the parameter int
     */
    fun setStep(currentStepIndex: Int): Int {
        currentStep = currentStepIndex
        return currentStepIndex
    }

    /**
     * Decreases the current step by one without notifying observers.
     */
    fun setStepBack(): Int {
        // Unlike backStep, this skips onStepChanged, so listeners do not see the change.
        currentStep--
        return currentStep
    }

    /**
     * Sets the current step and calls [onStepChanged].
     *
     * @param currentStepIndex the current step (start from zero)
     * @return the current step index by the parameter int
     */
    fun setStep(currentStepIndex: Int, bundle: Bundle?): Int {
        val lastStep = currentStep
        currentStep = currentStepIndex
        // isNext is true when the index stays the same or grows, so setting step 3 while on 3
        // reports a forward move; a null bundle is replaced by an empty one.
        onStepChanged(lastStep, currentStep, currentStep >= lastStep, bundle ?: Bundle())
        return currentStep
    }

    /**
     * Notify observers of process that current step changed.
     *
     * @param lastStep         the last step before change
     * @param currentStepIndex the current step index after change
     * @param isNext           is the change to index bigger then last
     */
    protected open fun onStepChanged(
        lastStep: Int,
        currentStepIndex: Int,
        isNext: Boolean,
        bundle: Bundle?
    ) {
    }
    // endregion

    // region stepsManipulation

    /**
     * Calls when the process starts.
     *
     */
    fun startProcess(bundle: Bundle) {
        // The fragment to return to must be recorded before any step screen is shown, since later
        // the showing fragment is part of the process.
        saveCurrentFragmentName(bundle)
        this.bundle = bundle
        currentStep = startStep
        initListeners()
        onStartProcess()
    }

    private fun saveCurrentFragmentName(bundle: Bundle) {
        // A name passed in the bundle wins over the fragment currently showing.
        if (bundle.containsKey(KEY_FRAGMENT_NAME_TO_BACK)) {
            fragmentNameToBack = bundle.getString(KEY_FRAGMENT_NAME_TO_BACK)
        } else {
            val baseFragmentActivity = app().currentActivity
            if (baseFragmentActivity != null && (baseFragmentActivity.isFragmentSupported)) {
                val curFragment = baseFragmentActivity.fragmentShowing
                if (curFragment != null) {
                    fragmentNameToBack = curFragment.fragmentName
                }
            }
        }
    }

    /**
     * Calls when starts processing
     */
    protected open fun onStartProcess() {
        app().requestManager.addOnDialogErrorClickListener(onDialogErrorClickListener)
    }

    /**
     * Finishes process.
     *
     * @param isCancelled true if cancelled by user
     * @param bundle the bundle passed on finish
     */
    fun finishProcess(isCancelled: Boolean, bundle: Bundle?) {
        removeListeners()
        if (!isCancelled) {
            // On success the step is moved to lastStep so onFinishProcess sees the final index; a
            // cancel keeps the step where the user left.
            currentStep = lastStep
        }
        onFinishProcess(isCancelled, bundle)
        if (!isCancelled) {
            // Screens are restored only on normal finish; a cancel leaves the fragment stack as it
            // is.
            restoreCurrentFragment()
        }
        // The step goes back to startStep after every finish so the manager can be started again.
        currentStep = startStep
    }

    /**
     * Restores current fragment(screen) in the event of [finishProcess].
     */
    fun restoreCurrentFragment() {
        val clearProcessStackWithoutPop: Boolean? =
            bundle?.getBoolean(KEY_CLEAR_PROCESS_STACK_WITHOUT_POP, false)
        val restoreToLastFragment: Boolean? =
            bundle?.getBoolean(KEY_RESTORE_TO_LAST_FRAGMENT, false)
        val popFragmentWithAnimation: Boolean? =
            bundle?.getBoolean(KEY_POP_WITH_ANIMATION, false)

        val fragmentNameToBack = fragmentNameToBack
        if (fragmentNameToBack != null) {
            val baseFragmentActivity = app().currentActivity
            if (baseFragmentActivity != null) {
                // Clearing the stack without pop takes precedence over restore-to-last, and
                // restoring needs fragment support; with neither flag set nothing is popped.
                if (clearProcessStackWithoutPop == true) {
                    baseFragmentActivity.popFragmentsToSpecificOne(fragmentNameToBack)
                } else if (restoreToLastFragment == true && baseFragmentActivity.isFragmentSupported) {
                    if (popFragmentWithAnimation == true) {
                        baseFragmentActivity.popToFragmentWithAnimation(fragmentNameToBack)
                    } else {
                        baseFragmentActivity.popToFragment(fragmentNameToBack)
                    }
                }
            }
        }
    }

    /**
     * Called by [finishProcess].
     *
     * @param isCanceled true if canceled by user
     */
    protected open fun onFinishProcess(isCanceled: Boolean, bundle: Bundle?) {
        // Subclasses overriding this must call super, or the error listener added in
        // onStartProcess stays registered after the process ends.
        app().requestManager.removeOnDialogErrorClickListener(onDialogErrorClickListener)
    }

    /**
     * Called on x (cancel) button pressed by user.
     */
    fun onBackPressed() {}

    /**
     * Cancels process and finishes.
     */
    fun cancelProcess() {
        onCancelProcess()
        finishProcess(true, null)
    }

    /**
     * Called by [cancelProcess].
     */
    protected open fun onCancelProcess() {}

    /**
     * Resets current step.
     */
    fun resetStep() {
        currentStep = startStep
    }

    /**
     * Shows the success (finished) message on finish.
     */
    fun showFinishProcessMessage() {}

    /**
     * Gets the last step index.
     *
     * @return the last step index
     */
    abstract val lastStep: Int

    /**
     * Gets the start step index.
     *
     * @return the start step index
     */
    abstract val startStep: Int
    // endregion

    // region Jump Steps
    /**
     * Jumps to next step.
     *
     * @return true on success
     */
    open fun jumpToNextStep(): Boolean {
        return jumpToNextStep(null)
    }

    /**
     * Jumps to next step.
     *
     * @return true on success
     */
    protected fun jumpToNextStep(bundle: Bundle?): Boolean {
        LoggingHelper.d("steps - jump:: = $currentStep")
        val appManager = app().appManager
        // Steps move through appManager only while it still holds this instance at processIndex;
        // otherwise nothing changes and false is returned.
        val isSucceeded = appManager.isSameBaseProcessManager(processIndex, this)
        if (isSucceeded) {
            app().appManager.nextStepProcess(processIndex, bundle)
        }
        return isSucceeded
    }

    /**
     * Jumps to back step.
     *
     * @return true on success
     */
    protected fun jumpToBackStep(): Boolean {
        return jumpToBackStep(null)
    }

    /**
     * Jumps to back step.
     *
     * @return true on success
     */
    private fun jumpToBackStep(bundle: Bundle?): Boolean {
        val appManager = app().appManager
        val isSucceeded = appManager.isSameBaseProcessManager(processIndex, this)
        if (isSucceeded) {
            app().appManager.backStepProcess(processIndex, bundle)
        }
        return isSucceeded
    }

    /**
     * Jumps to specific step.
     *
     * @return true on success
     */
    protected fun jumpToStep(step: Int): Boolean {
        return jumpToStep(step, null)
    }

    /**
     * Jumps to step process.
     *
     * @return true on success
     */
    private fun jumpToStep(step: Int, bundle: Bundle?): Boolean {
        val appManager = app().appManager
        val isSucceeded = appManager.isSameBaseProcessManager(processIndex, this)
        if (isSucceeded) {
            app().appManager.setStep(processIndex, step, bundle)
        }
        return isSucceeded
    }
    // endregion

    // region listeners

    /**
     * Preparing the listeners of fragments at the process.
     */
    private fun initListeners() {
        // Do nothing
    }

    /**
     * Removing all listeners.
     */
    private fun removeListeners() {
        // Do nothing
    }

    /**
     * Gets the index of the process
     *
     * @return the index of the process
     */
    abstract val processIndex: Int

    /**
     * On error dialog click.
     */
    private val onDialogErrorClickListener: BaseRequestManager.OnDialogErrorClickListener =
        object : BaseRequestManager.OnDialogErrorClickListener {
            override fun onDialogErrorClick(errorId: Int, serverCallRequest: BaseServerRequest) {
                if (serverCallRequest != null) {
                    // Only the positive button retries: the retry count is reset and the same
                    // request is queued again.
                    if (errorId == DialogInterface.BUTTON_POSITIVE) {
                        serverCallRequest.resetRetry()
                        app().requestManager.addToRequestQueue(serverCallRequest)
                    }
                }
            }
        }
    // endregion

    /**
     * Gets bundle for restore to last fragment with animation.
     */
    fun addBundlesToRestoreToFragmentWithAnimation(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(KEY_POP_WITH_ANIMATION, true)
        bundle.putBoolean(KEY_RESTORE_TO_LAST_FRAGMENT, true)
        return bundle
    }

    /**
     * Gets the bundle when starts process
     *
     * @return the bundle when starts process
     */
    fun getBundle(): Bundle {
        // A bundle is made lazily so callers always get a non-null one, even before startProcess.
        if (bundle == null) {
            bundle = Bundle()
        }
        return bundle!!
    }

    companion object {
        private const val KEY_CLEAR_PROCESS_STACK_WITHOUT_POP = "clear_stack_without_pop"
        private const val KEY_FRAGMENT_NAME_TO_BACK = "fragment_name_to_back"
        const val KEY_RESTORE_TO_LAST_FRAGMENT = "restoreToLastFragment"
        private const val KEY_POP_WITH_ANIMATION = "pop_with_animation"
    }
}
