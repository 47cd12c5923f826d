/*
 * Binds the thanks layout and makes its only button close the dialog; the base constructor calls
 * initViews before initListeners, so btnDismiss is set before it gets a click listener.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.view.View
import android.widget.Button
import com.renvavan.appratingsdk_android.R

class DefaultThanksForRatingDialog(activity: Activity) : ThanksForRatingDialog(activity) {

    private lateinit var btnDismiss: Button

    override fun getLayoutResource(): Int = R.layout.thanks_for_rating_dialog

    override fun initViews(view: View) {
        super.initViews(view)
        btnDismiss = view.findViewById(R.id.btnDismiss)
    }

    override fun initListeners() {
        super.initListeners()
        btnDismiss.setOnClickListener { dismiss() }
    }
}
