package il.co.calrivia.data

import android.os.Bundle
import il.co.calrivia.managers.BaseAppManager
import il.co.calrivia.managers.BaseProcessManager

/**
 * A running process of the app manager: its manager, the bundle it started with and the listener
 * told of its steps.
 */
class AppProcess(
    val currentProcess: BaseProcessManager,
    val bundle: Bundle?,
    val onProcessStepChangedListener: BaseAppManager.OnProcessStepChangedListener?
)
