/*
 * Base for the Play Store prompt: its constructor inflates the subclass layout, then calls the
 * subclass hooks, and routes every dismissal to the listener's onDismiss.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window

abstract class RateInPlayStoreDialog(activity: Activity) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(getLayoutResource(), null)
        setContentView(view)
        initViews(view)
        initListeners()
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        // Fires on any dismissal, whether from a button, onRateInStore or the back key.
        setOnDismissListener {
            rateInPlayStoreDialogListener?.onDismiss()
        }
    }

    /**
     * Declared after the init block, so its null initializer runs after it; this causes no problem
     * because the listener is only read later, once setRateUsDialogListener has replaced it.
     */
    private var rateInPlayStoreDialogListener: RateInPlayStoreDialogListener? = null

    protected abstract fun getLayoutResource(): Int

    protected open fun initViews(view: View) {}

    protected open fun initListeners() {}

    protected fun onRateInStore() {
        dismiss()
        rateInPlayStoreDialogListener?.onRateInStore()
    }

    fun setRateUsDialogListener(rateUsDialogListener: RateInPlayStoreDialogListener) {
        this.rateInPlayStoreDialogListener = rateUsDialogListener
    }

    interface RateInPlayStoreDialogListener {
        fun onRateInStore()
        fun onDismiss()
    }
}
