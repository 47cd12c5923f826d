/*
 * A Bit payment screen that shows an animated GIF and a translated subtitle under a standard
 * header with a back icon. It logs an analytics event when its view is created and hides bottom
 * navigation on every request. Back presses go to an optional onBackPressedListener, which is
 * handed a callback that pops this fragment from the current activity; the listener decides
 * whether and when that callback runs.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.GifView
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class BitFragment : PaymentFragment() {
    override fun getContentResource(): Int =
        R.layout.fragment_bit

    private var ivBitGif: GifView? = null
    private var tvBitSubtitle: InManageTextView? = null

    var onBackPressedListener: OnBackPressedListener? = null

    // Bottom navigation is always hidden on this screen
    override fun hideBottomNavigation(hide: Boolean) {
        // Ignores the hide argument and always passes true.
        super.hideBottomNavigation(true)
    }

    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        tvBitSubtitle = view.findViewById(R.id.tvBitSubtitle)
        ivBitGif = view.findViewById<GifView>(R.id.ivBitGif).apply {
            gifResId = R.raw.bit_animation
        }

    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }

        // The subtitle stays as the layout set it when translations are null.
        tvBitSubtitle?.setText(translations.getTranslation("bit_mobile_animation_text"))
    }

    override fun initHeader() {
        getHeader()?.initialize(
                headerStyle = McHeader.HeaderStyle.STANDARD,
                iconActionType = McHeader.IconActionType.BACK,
                listener = BitHeaderActionListener(this)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        app().analyticsManager.sendEventToAnalytics("bit_payment_proccess", null, null, null)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onBackPressed(): Boolean {
        // With no listener, the null result compares unequal to false, so the press counts as
        // handled (true). The press counts as unhandled only when the listener returns false. The
        // fragment is popped only if the listener invokes onApproved.
        return onBackPressedListener?.onBackPressed {
            app().currentActivity?.popFragment()
        } != false
    }

    override fun initListeners() {
    }

    interface OnBackPressedListener {
        /**
         * Returns whether the back press was consumed; onApproved should be called to let the
         * fragment close.
         */
        fun onBackPressed(onApproved: () -> Unit): Boolean
    }

}
