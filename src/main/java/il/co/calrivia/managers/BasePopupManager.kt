/*
 * Queues server popup responses and shows them one at a time, scheduling each on the main looper.
 * addPopupsResponse appends to the queue and starts a timer when no popup is showing. The timer's
 * runnable takes the oldest response and shows it, either through a custom dialog fragment or
 * through an alert or two-choice dialog. A popup whose key is already stored on disk is skipped by
 * restarting the timer, and each shown keyed popup is stored. A button click clears the showing
 * flag, opens any deep link and schedules the next queued popup.
 */
package il.co.calrivia.managers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import il.co.calrivia.R
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.server_responses.PopupResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import java.util.LinkedList

/**
 * a class to manage and show queued popup messages
 */
class BasePopupManager : BaseDialogManager() {

    /**
     * Null until init or the first addPopupsResponse call; it is first-in first-out, so poll
     * returns the oldest response.
     */
    private var popupMessageResponseQueue: LinkedList<PopupResponse>? = null

    /**
     * Non-null only while a delayed show is pending, which stops startNextPopUpDialog from
     * scheduling twice.
     */
    private var nextPopupDialogHandler: Handler? = null

    /**
     * While true, the next timer fires with zero delay; the runnable sets it back to true once the
     * queue empties, so a new batch starts at once.
     */
    private var isFirst = true

    /**
     * While true, addPopupsResponse only enqueues; onBtnOkClick clears it.
     */
    private var isPopupShowing = false

    /**
     * Initializes the popup queue.
     */

    override fun init() {
        super.init()
        popupMessageResponseQueue = LinkedList()
    }

    fun addPopupsResponse(popupMessageResponseList: List<PopupResponse>?) {
        if (popupMessageResponseList == null) {
            return
        }
        if (popupMessageResponseQueue == null) {
            popupMessageResponseQueue = LinkedList()
        }
        // Null lists are ignored by the early return; duplicate responses are kept and queued
        // again.
        popupMessageResponseQueue?.addAll(popupMessageResponseList)
        if (!isPopupShowing) {
            startNextPopUpDialog()
        }
    }

    /**
     * start timer and then show next dialog.
     */

    fun startNextPopUpDialog() {
        // Needs a current activity that supports fragments and a non-empty queue.
        if (isAllowShowPopupDialog() && nextPopupDialogHandler == null) {
            startNextPopupDialogTimer()
        }
    }

    /**
     * start timer and then show next dialog.
     */

    private fun startNextPopupDialogTimer() {
        if (popupMessageResponseQueue != null && popupMessageResponseQueue!!.isNotEmpty()) {
            // Every popup after the first waits messageInterval milliseconds, for example 3000 ms
            // after the previous click; missing session data gives 0.
            val delays = if (isFirst) 0 else app().sessionData?.generalDeclarationResponse?.messageInterval ?: 0
            nextPopupDialogHandler = Handler(Looper.getMainLooper())
            nextPopupDialogHandler?.postDelayed(runnable, delays.toLong())
        }
    }

    /**
     * stop timer for dialog.
     */

    private fun stopNextPopupDialogTimer() {
        if (nextPopupDialogHandler != null) {
            nextPopupDialogHandler?.removeCallbacks(runnable)
        }
        nextPopupDialogHandler = null
    }

    /**
     * a runnable for dialog timer.
     */

    private val runnable = Runnable {
        // Cleared first so that later calls to startNextPopUpDialog can schedule again.
        nextPopupDialogHandler = null
        if (isAllowShowPopupDialog() && popupMessageResponseQueue != null) {
            val popupResponse = popupMessageResponseQueue?.poll()
            if (popupResponse != null) {
                showPopUpDialog(popupResponse)
            }
            // Example: with two queued, after the first poll one remains, so isFirst becomes false
            // and the second waits the interval; after the second poll the queue is empty and
            // isFirst is true again.
            isFirst = popupMessageResponseQueue!!.isEmpty()
        }
    }

    /**
     * checks if dialog is valid to show (its key was not saved on disk as already shown).
     */

    private fun isPopupDialogValidToShow(popupResponse: PopupResponse): Boolean {
        val key = popupResponse.key
        var response: String? = null
        if (key != null) {
            // A popup without a key is never checked here, so it is shown every time.
            response = app().readFromDisk(FILE_NAME, key)
        }
        // A key already saved on disk means this popup was shown before; the timer is restarted
        // so the next popup is tried instead.
        if (response != null) {
            stopNextPopupDialogTimer()
            startNextPopupDialogTimer()
        }
        return response == null
    }

    /**
     * checks if dialog is allow to show.
     */

    private fun isAllowShowPopupDialog(): Boolean {
        return app().currentActivity?.isFragmentSupported == true && popupMessageResponseQueue?.isNotEmpty() == true
    }

    /**
     * shows a popup for response.
     */

    private fun showPopUpDialog(popupResponse: PopupResponse) {
        val baseFragmentActivity = app().currentActivity
        if (isPopupDialogValidToShow(popupResponse)) {
            val customDialogFragment = customDialogFragment
            if (customDialogFragment != null) {
                val bundle = Bundle()
                bundle.putSerializable("popupResponse", popupResponse)
                customDialogFragment.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                    override fun onDismissListener(baseDialog: BaseDialogFragment?) {
                        if (baseDialog != null) {
                            onBtnOkClick(baseDialog.btnAction)
                        }
                    }
                })
                // Set before launching so that popups added meanwhile only wait in the queue.
                isPopupShowing = true
                app().currentActivity?.launchDialog(customDialogFragment, bundle)
            } else if (baseFragmentActivity != null) {
                isPopupShowing = true
                // The dialog is built on the UI thread, while the key below is written straight
                // away.
                baseFragmentActivity.runOnUiThread {
                    val title = popupResponse.title
                    val headline = popupResponse.subTitle
                    val content = popupResponse.content
                    val buttons = ArrayList<DialogButton>()
                    val actionBtnList = popupResponse.actionBtnList
                    if (actionBtnList != null) {
                        for (actionButton in actionBtnList) {
                            if (actionButton != null) {
                                // Each button opens its own deep link when clicked.
                                buttons.add(DialogButton(actionButton.title) { _, _ -> onBtnOkClick(actionButton.deeplink) })
                            }
                        }
                    }

                    // A popup without buttons gets one confirm button, so it can be closed.
                    if (buttons.isEmpty()) {
                        buttons.add(DialogButton(app().appManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.alert_confirm)) { _, _ -> onBtnOkClick(null) })
                    }
                    // Only the first one or two buttons are used; the single-button form joins
                    // subtitle and content with a newline, while the two-button form shows only
                    // the subtitle.
                    if (buttons.size == 1) {
                        showAlertDialog(title ?: "", headline + "\n" + content, buttons[0])
                    } else {
                        showTwoChoiceDialog(title ?: "", headline, buttons[0], buttons[1])
                    }
                }
            }
            // Storing the key keeps this popup from being shown again on later runs.
            val key = popupResponse.key
            if (key != null) {
                app().writeToDisk(FILE_NAME, key, "true")
            }
        }
    }

    /**
     * On dialog ok click.
     */

    private fun onBtnOkClick(deepLink: String?) {
        isPopupShowing = false
        if (deepLink != null) {
            app().deepLinkManager.handleUrl(deepLink)
        }
        // The timer restarts only while more popups remain.
        if (!popupMessageResponseQueue!!.isEmpty()) {
            startNextPopupDialogTimer()
        }
    }

    /**
     * Returns a custom dialog fragment, null if not exists.
     *
     * @return the custom dialog fragment
     */
    override fun getCustomErrorMessageDialogFragment(bundle: Bundle?): BaseDialogFragment? {
        // Returns null here, so showPopUpDialog takes the alert dialog path.
        return null
    }

    /**
     * Gets the custom dialog
     *
     * @return the dialog
     */
    private val customDialogFragment: BaseDialogFragment?
        get() = getCustomErrorMessageDialogFragment(null)

    /**
     * Resets instance.
     */

    override fun reset() {
        resetInstance()
        super.reset()
    }

    companion object :
        SingletonHolder<BasePopupManager>(::BasePopupManager) {
        /**
         * The class's fully qualified name serves as the disk file that holds the shown popup
         * keys.
         */
        private val FILE_NAME = BasePopupManager::class.java.name
    }
}
