/*
 * Main activity that, each time it starts, opens the About Application dialog when the
 * LoggingHelper flag allows it.
 */
package il.co.calrivia.activities

import il.co.calrivia.dialog_fragments.AboutApplicationDialog
import il.co.calrivia.utils.LoggingHelper

/**
 * A base activity to manage all the application in
 */
class BaseMainActivity : BaseFragmentActivity() {
    override val activitySimpleName: String
        get() = BaseMainActivity::class.java.simpleName

    /**
     * Because this runs in onStart rather than onCreate, the dialog is shown again every time the
     * activity comes back to the foreground.
     */
    override fun onStart() {
        super.onStart()
        showAboutApplicationDialog()

    }

    fun showAboutApplicationDialog() {
        if (LoggingHelper.IS_SHOW_ABOUT_APPLICATION) {
            val aboutApplicationDialog = AboutApplicationDialog()
            launchDialog(aboutApplicationDialog)
        }
    }
}
