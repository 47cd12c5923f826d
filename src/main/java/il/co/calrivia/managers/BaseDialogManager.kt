/*
 * Shows the app's user dialogs and a full-screen progress overlay, always against
 * app().currentActivity; when there is no current activity, each call either returns without
 * effect or yields null. Messages go through showMessage, which prefers a subclass-supplied custom
 * dialog fragment and otherwise falls back to a themed AlertDialog. The progress overlay is a view
 * inflated from layoutXml and added to the activity's content FrameLayout, marked by a tag so it
 * can be found and removed later. setProgressBarLayout must run before the overlay is first shown.
 * Location and permission prompts are two-button dialogs whose confirm action opens system
 * settings for a result.
 */
package il.co.calrivia.managers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import il.co.calrivia.R
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton

@SuppressLint("StaticFieldLeak")
open class BaseDialogManager : BaseManager() {

    /**
     * A custom dialog is used only when both requestName is non-empty and the subclass returns a
     * fragment for the bundle, which carries requestName under KEY_REQUEST_NAME. Otherwise the
     * message is shown in a plain alert whose translated confirm button only dismisses it.
     */
    open fun showMessage(message: String, requestName: String = "") {
        Log.d("REQUESTDIALOG", "showMessage")
        val bundle = Bundle()
        bundle.putString(KEY_REQUEST_NAME, requestName)
        val customDialog = getCustomMessageDialogFragment(bundle)
        if (requestName.isNotEmpty() && customDialog != null) {
            launchCustomDialog(customDialog, message)
        } else {
            val okButton = app().appManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.alert_confirm)
            showAlertDialog(message = message, positiveButton = DialogButton(okButton) { dialogInterface, _ -> dialogInterface.dismiss() })
        }
    }

    /**
     * Returns null here, so showMessage always uses the plain alert unless a subclass overrides
     * this hook.
     */
    open fun getCustomMessageDialogFragment(bundle: Bundle?): BaseDialogFragment? {
        return null
    }

    open fun getCustomErrorMessageDialogFragment(bundle: Bundle?): BaseDialogFragment? {
        return null
    }

    open fun launchCustomDialog(customDialog: BaseDialogFragment, message: String) {
        Log.d("REQUESTDIALOG", "launchCustomDialog")
        var argument = customDialog.arguments ?: Bundle()
        // Nothing is launched unless message is non-empty; an empty message with existing
        // arguments also falls through without showing anything.
        if (argument.isEmpty && message.isEmpty()) {
            return
        }
        if (message.isNotEmpty()) {
            // The message and the translated confirm label are merged into the fragment's existing
            // arguments, so keys the fragment already carries, such as the request name, are kept.
            argument.putString(EXTRA_ERROR_MESSAGE_KEY, message)
            argument.putString("mobile_alert_btn_confirm", app().appManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.alert_confirm))
            customDialog.arguments = argument
            app().currentActivity?.launchDialog(customDialog)
        }
    }

    @SuppressLint("InflateParams")
    fun showProgressBarDialog() = showProgressBarDialog(PROGRESS_BAR)

    /**
     * Adding a second overlay with the same tag is a no-op, because createProgressBar returns null
     * when a child with that tag already exists. Different tags can stack separate overlays.
     */
    @SuppressLint("InflateParams")
    fun showProgressBarDialog(tag: String = PROGRESS_BAR) {
        val activity = app().currentActivity ?: return
        val view = createProgressBar(activity, tag)
        view?.let {
            val layout = activity.findViewById(android.R.id.content) as FrameLayout
            layout.addView(it)
        }
    }

    /**
     * Returns null either when there is no activity or when an overlay with this tag is already
     * present. Otherwise it inflates layoutXml, tags the view and gives the content layout an
     * empty click listener so that touches are consumed while the overlay is up.
     */
    @SuppressLint("InflateParams")
    private fun createProgressBar(activity: Activity?, tag: String): View? {
        if (activity == null) {
            return null
        }
        val content = activity.findViewById(android.R.id.content) as FrameLayout
        val taggedChild = getChildByTag(content, tag)
        if (taggedChild != null && taggedChild.tag == tag) {
            return null
        }
        val view = View.inflate(activity, layoutXml, null)
        view.tag = tag
        //  swallow clicks on the content while the progress bar is shown
        content.setOnClickListener { }
        return view
    }

    /**
     * Linear scan over the direct children only, returning the first whose tag equals the given
     * one; nested views are not searched.
     */
    private fun getChildByTag(rootLayout: FrameLayout, tag: Any): View? {
        var childView: View?
        for (i in 0 until rootLayout.childCount) {
            childView = rootLayout.getChildAt(i)
            //  searching for a child carrying the given tag
            if (childView.tag != null && childView.tag!! == tag) {
                return rootLayout.getChildAt(i)
            }
        }
        return null
    }

    /**
     * Removes only the first child carrying the tag and clears the click swallowing that
     * createProgressBar installed. Does nothing if no such child exists.
     */
    fun hideProgressDialog(tag: String = PROGRESS_BAR) {
        //  hide dialog by removing it's view from it's parent view
        val activity = app().currentActivity ?: return
        val layout = activity.findViewById(android.R.id.content) as FrameLayout
        val childByTag = getChildByTag(layout, tag)
        childByTag?.let {
            layout.setOnClickListener(null)
            layout.removeView(it)
        }
    }

    /**
     * Skipped silently when there is no activity or the message is null or empty. A blank or
     * whitespace-only title is omitted. The dialog cannot be dismissed by back press or by an
     * outside touch, so a caller that passes no positiveButton gets a dialog with no way to close
     * it.
     */
    @SuppressLint("RestrictedApi")
    open fun showAlertDialog(title: String = "", message: String?, positiveButton: DialogButton? = null) {
        if (app().currentActivity == null || message.isNullOrEmpty()) {
            return
        }
        val builder = createDialogBuilder()
        if (title.trim().isNotEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        if (positiveButton != null) {
            // Dismisses first and then runs the caller's listener, so the listener never has to
            // dismiss the dialog itself.
            builder.setPositiveButton(positiveButton.text) { dialog, i ->
                dialog.dismiss()
                if (positiveButton.onClickListener != null) {
                    positiveButton.onClickListener?.onClick(dialog, i)
                }
            }
        }
        // Exceptions thrown while creating or showing the dialog are caught here, so a failed show
        // never reaches the caller.
        try {
            val dialog = builder.create()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            //  failures to show the dialog are ignored
        }
    }

    /**
     * Month follows DatePickerDialog's convention, which is zero-based. The result is null when
     * there is no current activity.
     */
    fun getDatePickerDialog(onDateSetListener: DatePickerDialog.OnDateSetListener?, year: Int, month: Int, dayOfMonth: Int): DatePickerDialog? {
        return app().currentActivity?.let {
            DatePickerDialog(it, onDateSetListener, year, month, dayOfMonth)
        }
    }

    /**
     * Same guards as showAlertDialog, but the caller's listeners are passed through unchanged.
     * Neither button dismisses the dialog before its listener runs, and create/show errors are not
     * caught here.
     */
    open fun showTwoChoiceDialog(title: String = "", message: String?, positiveButton: DialogButton, negativeButton: DialogButton) {
        app().currentActivity ?: return
        val emptyMessage = message.isNullOrEmpty()
        if (emptyMessage) {
            return
        }
        val builder = createDialogBuilder()
        if (!title.trim().isEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        builder.setPositiveButton(positiveButton.text, positiveButton.onClickListener)
        builder.setNegativeButton(negativeButton.text, negativeButton.onClickListener)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun createDialogBuilder(): AlertDialog.Builder {
        // Wraps the current activity in the platform Material Light dialog theme, so dialogs do
        // not take their look from the activity theme.
        val themedContext = ContextThemeWrapper(app().currentActivity, android.R.style.Theme_Material_Light_Dialog)
        return AlertDialog.Builder(themedContext)
    }


    /**
     * The prompt appears only when GPS is off and isShouldAskPermission is true. It goes through
     * app().dialogManager, so a subclass registered there handles it. The confirm button opens
     * location settings under keyOnActivityResult; the cancel button uses onClickListener.
     */
    fun showGetLocationDialog(keyOnActivityResult: Int, onClickListener: DialogInterface.OnClickListener?, isShouldAskPermission: Boolean): Boolean {
        //  ask to enable location only when GPS is off and asking is allowed
        val gpsAvailable = app().locationManager.isGpsAvailable
        if (!gpsAvailable && isShouldAskPermission) {
            val appManager = app().appManager
            val message = appManager.translations.getTranslation("alert_startup_gps_message", R.string.gps_massage_dialog)
            val getGpsButton = appManager.translations.getTranslation("gps_confirm_button_dialog", R.string.gps_confirm_button_dialog)
            val cancelButton = appManager.translations.getTranslation("gps_cancel_button_dialog", R.string.gps_cancel_button_dialog)
            //  set up alert dialog
            val confirmButton = DialogButton(getGpsButton) { dialogInterface, i ->
                app().currentActivity?.startActivityForResult(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), keyOnActivityResult)
            }
            val declineButton = DialogButton(cancelButton, onClickListener)
            app().dialogManager.showTwoChoiceDialog(message = message, positiveButton = confirmButton, negativeButton = declineButton)
        }
        // Reports only whether GPS is off, independent of whether a prompt was shown: for example,
        // GPS off with isShouldAskPermission false shows nothing and still returns true.
        return !gpsAvailable
    }

    fun showPermissionRequestAlert(message: String?) {
        showPermissionRequestAlert(message, null, BaseFragmentActivity.ACTION_APPLICATION_DETAILS_SETTINGS)
    }

    fun showPermissionRequestAlert(message: String?, requestCode: Int) {
        showPermissionRequestAlert(message, null, requestCode)
    }

    fun showPermissionRequestAlert(message: String?, button: DialogButton?) {
        showPermissionRequestAlert(message, button, BaseFragmentActivity.ACTION_APPLICATION_DETAILS_SETTINGS)
    }

    /**
     * Confirm opens this app's details page in system settings under requestCode, so the result
     * arrives in the current activity's onActivityResult.
     */
    fun showPermissionRequestAlert(message: String?, negativeDialogBtn: DialogButton? = null, requestCode: Int = BaseFragmentActivity.ACTION_APPLICATION_DETAILS_SETTINGS) {
        val translations = app().appManager.translations
        val negative = translations.getTranslation("permission_negative_btn", R.string.permission_negative_btn)
        val confirmButton = DialogButton(translations.getTranslation("permission_positive_btn", R.string.permission_positive_btn)) { dialogInterface, i ->
            val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:" + app().packageName)
            settingsIntent.data = uri
            app().currentActivity?.startActivityForResult(settingsIntent, requestCode)
        }
        val cancelButton = negativeDialogBtn ?: DialogButton(negative, null)
        // The negative label is always replaced with the translated text, even on a
        // caller-supplied button, which is modified in place; only that button's listener is kept.
        cancelButton.text = negative
        app().dialogManager.showTwoChoiceDialog(message = message, positiveButton = confirmButton, negativeButton = cancelButton)
    }

    /**
     * Clears the shared singleton before running the base reset.
     */
    override fun reset() {
        resetInstance()
        super.reset()
    }

    companion object : SingletonHolder<BaseDialogManager>(::BaseDialogManager) {
        const val PROGRESS_BAR = "progressBar"
        /**
         * Kept in the companion rather than on an instance, so the layout set once is read by
         * every instance.
         */
        private var layoutXml = 0
        const val KEY_BASE_REQUEST: String = "base_request"
        const val EXTRA_ERROR_MESSAGE_KEY = "errorMSG"
        const val KEY_REQUEST_NAME = "request_name"
        /**
         * Declared public constants, with KEY_REQUEST_NAME being the key showMessage puts into the
         * custom dialog bundle.
         */
        const val KEY_ERROR_CONTENT = "request_name"
    }

    fun setProgressBarLayout(layoutXml: Int) {
        BaseDialogManager.layoutXml = layoutXml
    }
}
