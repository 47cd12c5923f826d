/*
 * Provides an abstract base for the app's managers: app() reaches the application object, and a
 * set of lifecycle hooks mirrors activity, fragment and app events so subclasses override only
 * what they need. Most hooks are empty defaults; init marks the manager initialised and
 * onActivityCreate runs receiver registration.
 */
package il.co.calrivia.managers

import android.content.Intent
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.fragments.BaseFragment

@Suppress("unused", "PropertyName", "PARAMETER_NAME_CHANGED_ON_OVERRIDE")
abstract class BaseManager protected constructor() {
    // Attributes
    var isInitialized: Boolean = false
        /**
         * Only subclasses can change this flag, and the base init is the one place here that sets
         * it to true, so an override of init that skips super leaves it false.
         */
        protected set

    /**
     * Shortcut for the application manager ✌️😎
     *
     * @return Application singleton
     */
    open fun app(): BaseApplication = BaseApplication.app

    /**
     * In this section we register to receivers
     */
    protected fun onRegisterReceivers() {}

    open fun init() {
        isInitialized = true
    }

    open fun onActivityCreate(activity: BaseFragmentActivity) {
        onRegisterReceivers()
    }

    open fun onActivityStart(activity: BaseFragmentActivity) {}

    open fun onActivityResume() {}

    open fun onFragmentCreate() {}

    open fun onFragmentStart(fragment: BaseFragment) {}

    open fun onFragmentResume() {}

    open fun onFragmentPause() {}

    open fun onActivityPause() {}

    open fun onFragmentStop(fragment: BaseFragment?) {}

    open fun onActivityStop(activity: BaseFragmentActivity) {}

    open fun onFragmentDestroy() {}

    open fun onActivityDestroy(activity: BaseFragmentActivity) {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onRequestPermissionsResult(requestCode: Int, resultCode: Array<out String>, data: IntArray?) {}

    /**
     * Empty in the base; the subclasses shown call their companion's resetInstance before calling
     * super.
     */
    open fun reset() {

    }

    open fun onAppCreate() {}
}
