/*
 * Lays out the rate-us step with a rating bar and two buttons; send passes the bar's current value
 * to submitRating, while dismiss closes without reporting a rating.
 */
package com.renvavan.appratingsdk_android.dialogs

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import com.renvavan.appratingsdk_android.R

class DefaultRateUsDialog(activity: Activity) : RateUsDialog(activity) {

    /**
     * These are lateinit without initializers because initViews assigns them during the base
     * constructor; an initializer would run later and overwrite them.
     */
    private lateinit var btnDismiss: Button
    private lateinit var btnSendRating: Button
    private lateinit var ratingBar: RatingBar

    override fun getLayoutResource(): Int = R.layout.default_rate_us_dialog

    override fun initViews(view: View) {
        super.initViews(view)
        ratingBar = view.findViewById(R.id.ratingBar)
        btnDismiss = view.findViewById(R.id.btnDismiss)
        btnSendRating = view.findViewById(R.id.btnSendRating)
    }

    override fun initListeners() {
        super.initListeners()
        btnDismiss.setOnClickListener { dismiss() }
        btnSendRating.setOnClickListener { submitRating(ratingBar.rating) }
    }
}
