/*
 * Central place for showing and hiding dialogs and overlay views. Text alerts are built as
 * McDonaldsDialog, and the soldier prompt as a SoldierDialog launched on the current activity.
 * Progress spinners and custom overlays are plain views added to the activity's
 * android.R.id.content FrameLayout and found again by view tag through getChildByTag. showDialog
 * keeps re-posting itself every second on the main looper until the app is in the foreground and
 * the current activity is at least STARTED. The isSoldier flag is written only by the soldier
 * dialog's buttons.
 */
package il.co.calrivia.mcdonalds.managers

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.dialogs.McDonaldsDialog
import il.co.calrivia.mcdonalds.dialogs.SoldierDialog
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.ViewUtils

class DialogManager : BaseDialogManager() {

    /**
     * Starts false and changes only when a soldier dialog button is clicked; the OK and back
     * handlers set it before sending their requests.
     */
    var isSoldier: Boolean = false

    /**
     * Computed on first access and then cached for the lifetime of this instance, so later
     * translation changes are not picked up.
     */
    val standardConfirmButtonText: String by lazy {
        McApplication.app.appManager.translations.getTranslation("mobile_alert_btn_confirm", R.string.confirm)
    }

    /**
     * The companion doubles as the singleton holder built from the no-argument constructor; the
     * string constants are view tags that identify overlays inside the content FrameLayout.
     */
    companion object : SingletonHolder<DialogManager>(::DialogManager) {
        const val PROGRESS_BAR_TAG = "PROGESS_BAR"
        const val CUSTOM_DIALOG_TAG = "CUSTOM_DIALOG"
        const val PROGRESS_BAR_WITH_TEXT_TAG = "PROGESS_BAR_WITH_TEXT"
        const val PROGRESS_BAR_FOR_GPS = "PROGRESS_BAR_FOR_GPS"
        const val PROGRESS_BAR_VERIFY_TAG = "veriftTagProgressBar"
        const val PROGRESS_BAR_STORE_MENU = "STORE_MENU_DIALOG"
        const val DIALOG_ANIMATION_DURATION = 500L
        const val PROGRESS_BAR_LOAD_SCRATCH = "PROGRESS_BAR_LOAD_SCRATCH"

        const val NO_DIALOG_TYPE = -1

        /**
         * Lists all six progress-overlay tags together; the custom-dialog tag is not among them.
         */
        val PROGRESS_BAR_ARRAY = arrayOf(PROGRESS_BAR_TAG, PROGRESS_BAR_WITH_TEXT_TAG, PROGRESS_BAR_FOR_GPS,
            PROGRESS_BAR_VERIFY_TAG, PROGRESS_BAR_STORE_MENU, PROGRESS_BAR_LOAD_SCRATCH)
    }

    override fun showMessage(message: String, requestName: String) {
        // Empty or whitespace-only messages are dropped silently, and no dialog is created.
        if (message.isEmpty() || message.isBlank()) return
        McDonaldsDialog(null, message, null, DialogButton(standardConfirmButtonText),
            isDismissible = true).show(true)
    }

    override fun showAlertDialog(title: String, message: String?, positiveButton: DialogButton?) {
        // Routed through showDialog so the foreground retry applies; the result is not dismissible
        // and has no click listener.
        showDialog(title, message, positiveButton, null, false, null)
    }

    fun showMessage(message: String) {
        showMessage(message,"")
    }

    fun showSingleBtnMessage(message: String) {
        // Only empty text is skipped here, so a whitespace-only message still produces a dialog
        // that can be closed only through its button.
        if (message.isEmpty()) return
        McDonaldsDialog(null, message, null, DialogButton(standardConfirmButtonText),
            isDismissible = false).show(true)
    }

    override fun showTwoChoiceDialog(title: String, message: String?, positiveButton: DialogButton, negativeButton: DialogButton) {
        showDialog(title,message,positiveButton,negativeButton,false,null)
    }

    fun showNoNetworkDialog(activity: Activity, withDismissActivity:Boolean = false) {
        try {
            // The confirm button finishes the given activity only when withDismissActivity is
            // true.
            McDonaldsDialog(
                null,
                McApplication.app.appManager.translations.getTranslation("mobile_alert_message_no_internet", R.string.no_network_message),
                DialogButton(
                    standardConfirmButtonText,
                    DialogInterface.OnClickListener { _, _ -> if (withDismissActivity) activity.finish() }),
                isDismissible = false
            ).show(true)
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is saved to file and not rethrown.
            FileUtils.saveException(activity, e, LoggingHelper.methodName)
        }
    }

    fun showDialog(
        title: String? = null,
        message: String? = null,
        positiveButton: DialogButton? = null,
        negativeButton: DialogButton? = null,
        isDismissible: Boolean = false,
        dialogClickListener: McDonaldsDialog.DialogClickListener? = null
    ) {
        // When both title and message are blank, nothing is shown and no retry is scheduled.
        if (message.isNullOrBlank() && title.isNullOrBlank()) return

        // A null current activity or lifecycle makes the comparison false, so it is treated as not
        // ready.
        if (BaseApplication.isAppInForeground && McApplication.app.currentActivity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
            McDonaldsDialog(title,message,positiveButton,negativeButton,isDismissible, dialogClickListener).show()
        } else {
            // Try again later, when an activity may be ready to show the dialog
            val interval = 1000L

            // Re-posts itself every 1000 ms with the same arguments and no limit; for example,
            // five seconds in the background leads to about five re-posts before the dialog
            // appears, always on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                showDialog(title, message, positiveButton, negativeButton, isDismissible, dialogClickListener)
            }, interval)

        }

    }

    /**
     * Clearing the root click listener undoes the empty listener that createProgressBar installs;
     * the fade-out and the removal run together in one posted runnable.
     */
    fun hideDialog(activity: BaseFragmentActivity, tag: String = CUSTOM_DIALOG_TAG) {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        val dialog = getChildByTag(rootLayout, tag)
        if (dialog != null) {
            rootLayout.setOnClickListener(null)
            rootLayout.post {
                val anim = AnimationUtils.fadeOut(DIALOG_ANIMATION_DURATION, dialog)
                dialog.startAnimation(anim)
                rootLayout.removeView(dialog)
            }
        }
    }

    /**
     * Scans only direct children and returns the first whose tag equals the argument by equals();
     * nested views are never matched.
     */
    fun getChildByTag(rootLayout: FrameLayout, tag: Any?): View? {
        if (tag == null) return null
        for (view in rootLayout.children) {
            if (view.tag == tag) {
                return view
            }
        }
        return null
    }

    /**
     * Same steps as hideDialog with CUSTOM_DIALOG_TAG, but accepts any Activity.
     */
    fun hideCustomDialog(activity: Activity) {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        val dialog = getChildByTag(rootLayout, CUSTOM_DIALOG_TAG)
        if (dialog != null) {
            rootLayout.setOnClickListener(null)
            rootLayout.post {
                val anim = AnimationUtils.fadeOut(DIALOG_ANIMATION_DURATION, dialog)
                dialog.startAnimation(anim)
                rootLayout.removeView(dialog)
            }
        }
    }

    fun showViewAsDialog(activity: Activity, view: View) {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        // The view is tagged with itself so getChildByTag(root, view) can find it; it does not
        // carry CUSTOM_DIALOG_TAG, so hideCustomDialog will not match it.
        view.tag = view
        rootLayout.addView(view)
        ViewUtils.fadeIn(view)
    }

    fun removeViewAsDialog(activity: Activity, view: View) {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        rootLayout.setOnClickListener(null)
        // Removal is queued on the root view, while fadeOut below starts at once, before the
        // queued removal runs.
        rootLayout.post { activity.runOnUiThread { rootLayout.removeView(view) } }
        ViewUtils.fadeOut(view)
    }

    fun showProgressDialog(message: String = "", tag: String = PROGRESS_BAR_TAG) {
        // Nothing happens without a current activity; repeating a call with the same tag adds only
        // one overlay, because createProgressBar returns null for a tag already present.
        McApplication.app.currentActivity?.let { activity ->
            LoggingHelper.d("showProgressWithTextDialog")
            createProgressBar(activity, message, tag)?.let {
                activity.findViewById<FrameLayout>(android.R.id.content).addView(it)
            }
        }
    }


    fun createProgressBar(activity: Activity, message: String?, tag: String): View? {
        val rootLayout = activity.findViewById<FrameLayout>(android.R.id.content)
        val dialog = getChildByTag(rootLayout, tag)
        if (dialog != null && dialog.tag == tag) return null
        val progress = View.inflate(activity, R.layout.progress_communication, null)
        val progressBar = progress.findViewById<ImageView>(R.id.progressBar1)
        progress.tag = tag
        // With a message, the container is stretched to fill its parent, gets the dialog
        // background and shows the text; otherwise the layout keeps its defaults.
        if (!message.isNullOrEmpty()) {
            progress.findViewById<View>(R.id.severConnectionProgressBar)
                .apply {
                    background =  ResourcesCompat.getDrawable(McApplication.app.resources, R.drawable.dialog_background, McApplication.app.theme)
                    with(layoutParams as RelativeLayout.LayoutParams) {
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        // Reassigning layoutParams applies the edited width and height to the
                        // view.
                        layoutParams = this
                    }
            }
            progress.findViewById<TextView>(R.id.message).apply {
                visibility = View.VISIBLE
                text = message
            }
        }

        // The empty listener makes the root consume taps that reach it while the spinner is up;
        // the hide and remove methods clear it.
        rootLayout.setOnClickListener { }
        // The loader image skips both disk and memory cache, so each overlay loads it afresh.
        Glide.with(McApplication.app)
            .load(R.drawable.new_mcloader)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .skipMemoryCache(true)
            .into(progressBar)
        progress.startAnimation(AnimationUtils.fadeIn(200L))
        return progress
    }


    fun showSolderDialog(onBtnClicked:(Boolean)-> Unit) {
        // The caller's callback runs first, then the flag is set; a null enrollment value counts
        // as not enrolled.
        val onOkClick = DialogInterface.OnClickListener { _, _ ->  onBtnClicked(true)
            isSoldier = true
            if (McApplication.app.orderManager.isOrderFlowEnrolled.value == true)
                McApplication.app.userManager.sendSoldierOrderRequest(isSoldier)
        }

        val onBackClick = DialogInterface.OnClickListener { _, _ ->
            onBtnClicked(false)
            isSoldier = false
            if (McApplication.app.orderManager.isOrderFlowEnrolled.value == true) {
                // The removal request is sent only when a soldier item key is stored.
                McApplication.app.userManager.soldierOrderItemKey?.let {
                    McApplication.app.orderManager.sendRemoveItemRequest(it, null)
                }
            }
        }

        val translations = app().appManager.translations

        val dialog = SoldierDialog(translations.getTranslation("mobile_main_screen_soldierPopUp_title", R.string.dialog_soldier_title),
            translations.getTranslation("mobile_main_screen_soldierPopUp_secondTitle", R.string.dialog_soldier_content),
            DialogButton(
                translations.getTranslation("mobile_main_screen_soldierPopUp_OK_button", R.string.dialog_soldier_ok_btn), onOkClick),
            DialogButton(translations.getTranslation("mobile_main_screen_soldierPopUp_back_button", R.string.dialog_soldier_no_btn), onBackClick))

        // Without a current activity the dialog is never shown and neither callback fires.
        app().currentActivity?.launchDialog(dialog)
    }
}
