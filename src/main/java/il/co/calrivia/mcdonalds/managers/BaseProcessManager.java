/*
 * Runs a numbered, multi-step process on top of a manager. startProcess stores the input Bundle,
 * resets the step to getStartStep, installs listeners and calls onStartProcess. nextStep moves
 * forward one step at a time up to getLastStep and reports each move to onStepChanged.
 * finishProcess resets the step and removes listeners before onFinishProcess, and cancelProcess
 * runs onCancelProcess first and then finishes.
 */
package il.co.calrivia.mcdonalds.managers;

import android.os.Bundle;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

public abstract class BaseProcessManager extends BaseManager {

    /**
     * Current step; it has a meaning only after startProcess sets it to getStartStep.
     */
    private int currentStepIndex;

    protected Bundle bundle;

    protected BaseProcessManager(App app) {
        super(app);
    }

    public abstract AppManager.ProcessTypeEnum getProcessType();

    public abstract int getStartStep();

    public abstract int getLastStep();

    public int getCurrentStep() {
        return currentStepIndex;
    }

    public int nextStep() {
        // At the last step nothing changes and no callback fires. With a last step of 5, a call at
        // 4 moves to 5 and reports (4, 5), while a call at 5 returns 5.
        if (this.currentStepIndex < getLastStep()) {
            int lastStep = this.currentStepIndex;
            // The index is incremented before onStepChanged runs, so the hook sees the new step
            // through getCurrentStep and can call nextStep itself to chain steps.
            onStepChanged(lastStep, ++this.currentStepIndex, true, null);
        }
        return this.currentStepIndex;
    }

    public int backStep() {
        // Only decrements the index; onStepChanged is not called for backward moves.
        return --currentStepIndex;
    }

    public void startProcess(Bundle bundle) {

        this.bundle = bundle;

        currentStepIndex = getStartStep();

        initListeners();

        onStartProcess();
    }

    public void finishProcess() {
        currentStepIndex = getStartStep();

        //remove listeners
        removeListeners();
        onFinishProcess();
    }

    public void cancelProcess() {
        onCancelProcess();
        // The cancel hook runs first, then finishProcess resets the step to the start step and
        // runs the finish hook.
        finishProcess();
    }

    protected void onStepChanged(int lastStep, int currentStepIndex, boolean isNext, Bundle bundle) {}

    protected void initListeners() {

    }

    protected void removeListeners() {

    }

    public Bundle getBundle() {
        return bundle;
    }

    protected void onStartProcess() {

    }

    protected void onFinishProcess() {

    }

    protected void onCancelProcess() {

    }

    public void showFinishProcessMessage() {
    }

    public boolean showStopProcessDialog(final DialogHelper.OnAlertClickListener alertClickListener) {
        return false;
    }

    /**
     * Sets the step directly without calling onStepChanged; callers use it to place the index
     * before calling nextStep.
     */
    public void setCurrentStepIndex(int currentStepIndex) {
        this.currentStepIndex = currentStepIndex;

    }
}
