/*
 * Base for the final step: it builds its view like the other dialogs but has no listener, so
 * nothing follows its dismissal.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window

abstract class ThanksForRatingDialog(activity: Activity) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(getLayoutResource(), null)
        setContentView(view)
        initViews(view)
        initListeners()
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Taps outside the window do not close it; only a button calling dismiss or the back key
        // does.
        setCanceledOnTouchOutside(false)
    }

    protected abstract fun getLayoutResource(): Int

    protected open fun initViews(view: View) {}

    protected open fun initListeners() {}

}
