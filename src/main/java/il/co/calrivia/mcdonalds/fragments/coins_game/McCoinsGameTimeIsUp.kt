/*
 * Shows the time-is-up message from the game response and closes through onActionListener.onClose.
 * The close happens when the user taps close or OK, or automatically 7 seconds after the fragment
 * starts. The automatic close is a single runnable on a main-looper Handler that onStart posts and
 * that onStop and both buttons remove, so the timer does not call onClose again after a tap.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McCoinsGameTimeIsUp : BaseMcGameFragment() {

    private var btnClose: ImageButton? = null
    private var tvTimeIsUpText: InManageTextView? = null
    private var btnOk: InManageTextView? = null

    var onActionListener: OnActionListener? = null

    private val autoCloseHandler = Handler(Looper.getMainLooper())
    /**
     * Does nothing when gameFlowState is null, so no automatic close is reported without a game
     * state.
     */
    private val autoCloseRunnable = Runnable {
        gameFlowState?.let {
            onActionListener?.onClose()
        }
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_mccoins_game_time_is_up
    }

    override fun initViews(view: View?) {
        if (view == null)
            return
        btnClose = view.findViewById(R.id.btnClose)
        tvTimeIsUpText = view.findViewById(R.id.tvTimeIsUpText)
        btnOk = view.findViewById(R.id.btnOk)
        val ivTop = view.findViewById<ImageView>(R.id.ivTop)
        ivTop.rotationY = if (app().languageManager.isRTL) 0f else 180f
    }

    /**
     * Unlike the other two screens, it fills its texts even when translations is null.
     */
    override fun initTexts(translations: Translations?) {
        gameFlowState?.gameResponse?.let { gameResponse ->
            tvTimeIsUpText?.text = gameResponse.timeIsUpText
            btnOk?.text = gameResponse.timeIsUpBtn
        }
    }

    override fun initListeners() {
        btnClose?.setOnClickListener {
            // Cancels the pending automatic close first so onClose is reported once.
            autoCloseHandler.removeCallbacks(autoCloseRunnable)
            onActionListener?.onClose()
        }
        btnOk?.setOnClickListener {
            autoCloseHandler.removeCallbacks(autoCloseRunnable)
            onActionListener?.onClose()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart posts a single delayed close; onStop removes it.
        autoCloseHandler.removeCallbacks(autoCloseRunnable)
        autoCloseHandler.postDelayed(autoCloseRunnable, 7000)
    }

    override fun onStop() {
        // Stopping cancels the automatic close; the next onStart begins a fresh 7 second wait.
        autoCloseHandler.removeCallbacks(autoCloseRunnable)
        super.onStop()
    }

    override fun getTimerView(): TextView? {
        return null
    }

    override fun onTimeout() {
    }

    interface OnActionListener {
        fun onClose()
    }
}
