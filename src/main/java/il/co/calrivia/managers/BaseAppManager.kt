/*
 * Keeps app-wide navigation and process state: a stack of live activities fed by the activity
 * callbacks, and a map from process type to the AppProcess running it. startProcess registers a
 * process manager (the subclass's own from startOtherProcess, else the startup or payment manager)
 * and starts it. nextStepProcess, backStepProcess and setStep move its step, while finishProcess
 * and cancelProcess end it. Step moves and finishes are reported through notifyStepChanged to the
 * process's optional listener. A finished or cancelled process leaves the map, so later step calls
 * for that type do nothing.
 */
package il.co.calrivia.managers

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.activities.BaseMainActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.data.AppProcess
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse
import il.co.calrivia.utils.CustomExceptionHandler
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import java.util.Stack

abstract class BaseAppManager : BaseManager() {
    /**
     * Activities in creation order, newest on top; entries leave only through onActivityDestroy.
     */
    private val activitiesStack = Stack<BaseFragmentActivity>()

    private val numOfActiveActivities: Int
        get() = activitiesStack.size

    /**
     * Insertion-ordered and keyed by process type index, so there is at most one AppProcess per
     * type; starting the same type again replaces its entry.
     */
    private var processMap = linkedMapOf<Int, AppProcess>()

    val translations by lazy { Translations(app()) }

    override fun onActivityCreate(activity: BaseFragmentActivity) {
        super.onActivityCreate(activity)
        activitiesStack.push(activity)

        // currentActivity follows the latest created or started activity and is cleared only once
        // the stack is empty on destroy.
        app().currentActivity = activity
    }

    override fun onActivityStart(activity: BaseFragmentActivity) {
        super.onActivityStart(activity)
        app().currentActivity = activity
    }

    override fun onActivityStop(activity: BaseFragmentActivity) {
        super.onActivityStop(activity)
        app().saveTimeToRestartInBackground()
    }

    override fun onActivityDestroy(activity: BaseFragmentActivity) {
        super.onActivityDestroy(activity)
        removeActivityFromStack(activity)
        if (numOfActiveActivities == 0) {
            app().currentActivity = null
        }
    }

    /**
     * Matches by identity (===), not equals, and removes every occurrence of the activity.
     */
    private fun removeActivityFromStack(activity: BaseFragmentActivity) {
        val i = activitiesStack.iterator()
        while (i.hasNext()) {
            val s = i.next()
            if (s === activity) {
                i.remove()
            }
        }
    }

    /**
     * Walks from the newest activity down, calling finish on each until one whose
     * activitySimpleName equals simpleName. The stack is not changed here, so its size stays fixed
     * during the loop. It returns true only if the match is already on top: for stack [A, B, C],
     * "C" gives index 2 and 2 + 1 == 3, so true with nothing finished. "A" finishes C and B and
     * gives 0 + 1 != 3, so false. With no match, every activity is finished and the result is
     * false.
     */
    fun finishActivitiesToActivity(simpleName: String?): Boolean {
        var found = false
        for (index in numOfActiveActivities - 1 downTo 0) {
            // Null entries are skipped.
            val currentActivity = activitiesStack[index] ?: continue

            //If found next activity to the activity found - stop
            if (currentActivity.activitySimpleName == simpleName) {
                found = (index + 1) == numOfActiveActivities
                break
            }

            //Remove current activity from stack for any case
            currentActivity.finish()
        }

        return found
    }

    open fun onGeneralDeclarationResponse(baseResponse: BaseGeneralDeclarationResponse) {
        //save to persistence
        app().sessionData?.generalDeclarationResponse = baseResponse


        //save data
        app().appManager.translations.setTranslationsMap(baseResponse.translationsMap)

        // A non-zero server time already held by the time manager overwrites the one in the
        // response's time data before that data is installed, so the running server clock is kept.
        baseResponse.timeData?.let {
            //update time now
            if (app().timeManager.serverTimeInMs != 0L)
                it.serverTimeInMilli = app().timeManager.serverTimeInMs
            app().timeManager.timeData = it
        }

        app().writeToDisk(
            "file_name_general_declaration ",
            "is_general_declaration ",
            true.toString()
        )

        ImageUtils.BASE_MEDIA_URL = baseResponse.mediaServer.toString()
    }


    /**
     * The listener is read before the entry is removed, so the finishing notification still
     * reaches it.
     */
    private fun notifyStepChanged(processType: Int, currentIndex: Int, isFinish: Boolean) {
        val listener = processMap[processType]?.onProcessStepChangedListener
        listener?.onProcessStepChanged(currentIndex, isFinish)

        if (isFinish) {
            processMap.remove(processType)
        }
    }

    /**
     * The step is read before finishing. The finish message is shown only when the process already
     * stands on its last step. The process is then finished, and the listener gets that step with
     * isFinish true, which also drops the entry. Nothing happens if no process of this type is
     * registered.
     */
    fun finishProcess(processType: Int, data: Bundle?) {
        val step = getCurrentStepIndex(processType)
        processMap[processType]?.currentProcess?.let {
            if (step == getLastStep(processType)) {
                it.showFinishProcessMessage()

            }

            it.finishProcess(false, data)

            notifyStepChanged(processType, step, true)
        }
    }


    private fun removeProcessByType(processType: Int) {
        processMap[processType]?.currentProcess?.resetStep()
        processMap.remove(processType)
    }

    private fun clearAllProcesses() {
        processMap.clear()
    }

    @JvmOverloads
    fun startProcess(
        processIndex: Int,
        cancelAllProcesses: Boolean = true,
        bundle: Bundle = Bundle(),
        onProcessStepChangedListener: OnProcessStepChangedListener? = null
    ) {
        // Clearing only drops the entries; cancelProcess is not called on the processes.
        if (cancelAllProcesses) {
            clearAllProcesses()
        }

        // The subclass hook is asked first; the built-in startup and payment types apply only when
        // it returns null.
        val managerToStart = startOtherProcess(processIndex, bundle, onProcessStepChangedListener)
            ?: when (processIndex) {
                BaseProcessTypeEnum.STARTUP_PROCESS.index ->
                    app().startUpManager
                BaseProcessTypeEnum.PAYMENT_PROCESS.index ->
                    app().paymentManager
                else -> {
                    LoggingHelper.e("Can't start process as none found")
                    null
                }
            }

        // An unknown type registers nothing, so startCurrentProcess acts only if an entry for this
        // type was already in the map.
        managerToStart?.let {
            processMap[processIndex] =
                AppProcess(it, bundle, onProcessStepChangedListener)
        }

        startCurrentProcess(processIndex, bundle)
    }


    /**
     * Subclass hook for extra process types; returning null falls back to the built-in ones.
     */
    protected abstract fun startOtherProcess(
        processIndex: Int,
        data: Bundle,
        onProcessStepChangedListener: OnProcessStepChangedListener?
    ): BaseProcessManager?

    protected fun startCurrentProcess(processIndex: Int, data: Bundle?) {
        processMap[processIndex]?.let {
            // Read before startProcess, so the listener gets the step the process stood on when it
            // was started, with isFinish false.
            val currentStep = it.currentProcess.currentStep

            it.currentProcess.startProcess(data ?: Bundle())

            notifyStepChanged(processIndex, currentStep, false)
        }
    }

    private fun getCurrentStepIndex(processIndex: Int): Int {
        val processToBringStepFrom = processMap[processIndex]
        processToBringStepFrom?.let {
            // STEP_1_START_PROCESS (0) is the fallback when the type has no process.
            return it.currentProcess?.currentStep ?: STEP_1_START_PROCESS
        }

        return STEP_1_START_PROCESS
    }

    private fun getLastStep(processIndex: Int): Int {
        processMap[processIndex]?.let {
            return it.currentProcess?.lastStep ?: STEP_1_START_PROCESS
        }

        return STEP_1_START_PROCESS
    }

    /**
     * lastStep is read before advancing. If nextStep lands on it, the process is finished and
     * removed; otherwise the listener gets the new step. Example: with last step 3 and current
     * step 2, nextStep returns 3 and finishProcess runs.
     */
    fun nextStepProcess(processIndex: Int, data: Bundle?) {
        val lastStep = getLastStep(processIndex)

        processMap[processIndex]?.let {
            LoggingHelper.d("steps:: = " + it.currentProcess.currentStep)
            val nextStep = it.currentProcess.nextStep(data)

            if (nextStep == lastStep) {
                finishProcess(processIndex, data)

            } else {
                notifyStepChanged(processIndex, nextStep, nextStep == getLastStep(processIndex))
            }

        }
    }

    /**
     * The listener is notified before the check, so a step below 0 (for example -1 after backing
     * off the first step) is reported first, and then the process is cancelled and removed.
     */
    fun backStepProcess(processType: Int, data: Bundle?) {
        processMap[processType]?.let {
            val currentStep = it.currentProcess.backStep(data)
            notifyStepChanged(processType, currentStep, currentStep == getLastStep(processType))

            if (currentStep < STEP_1_START_PROCESS) {
                cancelProcess(processType)
            }
        }
    }

    fun setStep(processType: Int, currentStep: Int, data: Bundle?) {
        processMap[processType]?.let { handleProcessStep(it.currentProcess, currentStep, data, processType) }
    }

    /**
     * Example with startStep 1 and lastStep 4: step 0 cancels, 4 or more finishes, and 2 sets the
     * step and notifies with isFinish false.
     */
    private fun handleProcessStep(process: BaseProcessManager, currentStep: Int, data: Bundle?, processType: Int) {
        val startStep = process.startStep
        val lastStep = process.lastStep


        //cancel if nesseccary
        when {
            currentStep < startStep -> cancelProcess(processType)

            currentStep >= lastStep -> {
                finishProcess(processType, data)
            }

            else -> {
                process.setStep(currentStep, data)
                notifyStepChanged(processType, currentStep, false)
            }
        }
    }

    /**
     * Asks the process to cancel, then removeProcessByType resets its step and deletes the entry;
     * no listener is notified.
     */
    protected fun cancelProcess(processType: Int) {
        processMap[processType]?.currentProcess?.cancelProcess()

        removeProcessByType(processType)
    }

    fun getCurrentProcess(processType: Int): BaseProcessManager? =
        processMap[processType]?.currentProcess


    /**
     * Returns NONE.index when no process of this type is registered.
     */
    fun getCurrentProcessType(processType: Int): Int =
        processMap[processType]?.currentProcess?.processIndex ?: BaseProcessTypeEnum.NONE.index

    fun startMainActivity() {
        val mainActivity = BaseMainActivity::class.java.name
        startMainActivity(mainActivity)
    }

    fun startMainActivityWithIntent(activityName: String, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.setClassName(app(), activityName)
        app().startActivity(intent)
    }

    fun startMainActivity(activityName: String) {
        val intent = Intent()
        intent.setClassName(app(), activityName)
        startMainActivity(intent)
    }


    /**
     * Drops all processes without cancelling them, then launches the intent as a new task that
     * clears the existing one, with no animation.
     */
    fun startMainActivity(intent: Intent) {
        clearAllProcesses()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        app().startActivity(intent)
    }

    /**
     * index is the ordinal, so reordering or inserting constants changes the integers used as
     * process map keys and compared with processIndex.
     */
    enum class BaseProcessTypeEnum {
        STARTUP_PROCESS,
        PAYMENT_PROCESS,
        LOGIN_PROCESS,
        NONE,
        CHOOSE_RESTAURANT,
        ORDER;

        val index: Int
            get() = ordinal
    }


    interface OnProcessStepChangedListener {
        fun onProcessStepChanged(currentStep: Int, isFinished: Boolean)
    }

    /**
     * App-specific folder under the external storage root, built from the package name.
     */
    val appPath: String
        get() = Environment.getExternalStorageDirectory().path + "/Android/data/" + app().packageName


    /**
     * With no registered process, this matches only a manager whose processIndex equals
     * NONE.index.
     */
    fun isSameBaseProcessManager(processType: Int, baseManager: BaseProcessManager) =
        baseManager.processIndex == getCurrentProcessType(processType)


    fun initCustomExceptionHandler() {
        // The handler is installed only when the current default is not already a
        // CustomExceptionHandler, so repeated calls do not replace it.
        if (Thread.getDefaultUncaughtExceptionHandler() !is CustomExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler(app()))
    }

    companion object {
        /**
         * Equals 0, the ordinal of STARTUP_PROCESS; it serves both as the fallback step and as the
         * lower bound in backStepProcess.
         */
        private val STEP_1_START_PROCESS by lazy { BaseProcessTypeEnum.STARTUP_PROCESS.index }

        fun initCustomExceptionHandler() {
            if (Thread.getDefaultUncaughtExceptionHandler() !is CustomExceptionHandler)
                Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler(BaseApplication.app))
        }
    }

}
