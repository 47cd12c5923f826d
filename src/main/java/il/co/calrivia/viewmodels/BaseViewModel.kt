/*
 * Gives each subclass view model access to the application singleton through an overridable app()
 * accessor.
 */
package il.co.calrivia.viewmodels

import androidx.lifecycle.ViewModel
import il.co.calrivia.base.BaseApplication

abstract class BaseViewModel : ViewModel() {
    protected open fun app(): BaseApplication {
        return BaseApplication.app
    }
}
