package il.co.calrivia.dialog_fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.ITranslations

/**
 * Base of the app's dialogs, shown through BaseFragmentActivity.launchDialog. The layout is
 * inflated from getContentResource; then the arguments are loaded and views, texts and listeners
 * set up, in that order.
 */
abstract class BaseDialogFragment : DialogFragment() {

    interface OnOkListener {
        fun onOkClick(baseDialog: BaseDialogFragment)
    }

    interface OnDismissListener {
        fun onDismissListener(baseDialog: BaseDialogFragment?)
    }

    interface OnCancelledListener {
        fun onCancelled(baseDialog: BaseDialogFragment)
    }

    /**
     * Plain fields that are not saved, so a dialog recreated by the system has no listeners.
     */
    private var onOkListener: OnOkListener? = null
    private var onDismissListener: OnDismissListener? = null
    var onCancelledListener: OnCancelledListener? = null

    /**
     * The deep link of the button the dialog was closed with, null when none was pressed.
     */
    var btnAction: String? = null

    protected open fun app(): BaseApplication = BaseApplication.app

    @LayoutRes
    protected abstract fun getContentResource(): Int

    protected abstract fun initViews(view: View?)

    protected abstract fun initTexts(translations: ITranslations?)

    protected abstract fun initListeners()

    protected open fun loadBundleData(bundle: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentResource(), container, false)
            .also { it.textDirection = app().languageManager.appTextDirection }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments load first so initViews can use them; texts come after the views they fill,
        // and listeners last.
        loadBundleData(arguments)
        initViews(view)
        initTexts(app().appManager.translations)
        initListeners()
    }

    fun setOnOkListener(onOkListener: OnOkListener?) {
        this.onOkListener = onOkListener
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    /**
     * For a subclass's confirm button: tells the OK listener, then closes the dialog.
     */
    protected fun onOkClicked() {
        onOkListener?.onOkClick(this)
        // Allows state loss, so closing after the activity saved its state does not throw.
        dismissAllowingStateLoss()
    }

    /**
     * Nothing in this class calls it; a dismissal alone tells only the dismiss listener.
     */
    fun notifyOnCancelledListener() {
        onCancelledListener?.onCancelled(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismissListener(this)
    }
}
