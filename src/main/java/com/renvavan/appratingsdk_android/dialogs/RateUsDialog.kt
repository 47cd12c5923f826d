/*
 * Base for the rate-us step: the constructor builds the view from the subclass layout and hooks,
 * and submitRating closes the dialog before handing the rating to the registered listener.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window

abstract class RateUsDialog(activity: Activity) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The subclass hooks run here, inside the base constructor and before any subclass
        // property initializers, so views they assign must live in properties without
        // initializers.
        val view = LayoutInflater.from(context).inflate(getLayoutResource(), null)
        setContentView(view)
        initViews(view)
        initListeners()
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
    }

    private var rateUsDialogListener: RateUsDialogListener? = null

    protected abstract fun getLayoutResource(): Int

    protected open fun initViews(view: View) {}

    protected open fun initListeners() {}

    protected fun submitRating(rating: Float) {
        dismiss()
        rateUsDialogListener?.onRatingSubmitted(rating)
    }

    fun setRateUsDialogListener(rateUsDialogListener: RateUsDialogListener) {
        this.rateUsDialogListener = rateUsDialogListener
    }

    interface RateUsDialogListener {
        fun onRatingSubmitted(rating: Float)
    }
}
