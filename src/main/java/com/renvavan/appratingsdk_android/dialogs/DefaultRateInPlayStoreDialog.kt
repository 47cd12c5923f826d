/*
 * Supplies the layout and button wiring for the Play Store prompt: the dismiss button closes the
 * dialog and the rate button goes through onRateInStore, so both paths reach the listener set on
 * the base class.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.view.View
import android.widget.Button
import com.renvavan.appratingsdk_android.R

class DefaultRateInPlayStoreDialog(activity: Activity) : RateInPlayStoreDialog(activity) {

    private lateinit var btnDismiss: Button
    private lateinit var btnRateInStore: Button

    override fun getLayoutResource(): Int = R.layout.default_rate_in_play_store_dialog

    override fun initViews(view: View) {
        super.initViews(view)
        btnDismiss = view.findViewById(R.id.btnDismiss)
        btnRateInStore = view.findViewById(R.id.btnRateInStore)
    }

    override fun initListeners() {
        super.initListeners()
        btnDismiss.setOnClickListener { dismiss() }
        btnRateInStore.setOnClickListener { onRateInStore() }
    }
}
