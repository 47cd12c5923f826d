/*
 * Base for timed game screens, which keeps the bottom navigation and header hidden and shows a
 * countdown from gameFlowState. On resume it sends a validity request for the order id.
 * Separately, each timeLeftInMillis value either starts the manager's timer with timerListener or,
 * under one second, calls onTimeout at once. Back press cancels the timer and exits the game for
 * the order. Subclasses supply the timer view and the timeout handling. They must set
 * gameFlowState before initLiveData and onResume, or nothing is observed or sent.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.os.Bundle
import android.view.View
import android.widget.TextView
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.GameFlowState
import il.co.calrivia.mcdonalds.fragments.McBaseFragment
import il.co.calrivia.mcdonalds.managers.McCoinsGameFlowManager

abstract class BaseMcGameFragment : McBaseFragment() {

    abstract fun getTimerView(): TextView?
    abstract fun onTimeout()

    var gameFlowState: GameFlowState? = null

    /**
     * Forwards each tick to the timer text and the finish to the subclass's onTimeout.
     */
    private val timerListener = object : McCoinsGameFlowManager.TimerListener {
        override fun onTick(millisUntilFinished: Long) {
            updateTimerText(millisUntilFinished)
        }

        override fun onFinish() {
            onTimeout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNavigation(true)
    }

    /**
     * Always passes true, ignoring the argument, so callers cannot show the bottom navigation on
     * these screens.
     */
    override fun hideBottomNavigation(hide: Boolean) {
        super.hideBottomNavigation(true)
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.GONE)
    }

    override fun onResume() {
        super.onResume()
        hideBottomNavigation(true)
        getHeader()?.visibility = View.GONE
        startTimer()
    }

    private fun updateTimerText(timeLeft: Long) {
        getTimerView()?.text = app().timeManager.parseCountDownTimeLeft(timeLeft)
    }

    override fun initLiveData() {
        super.initLiveData()
        // Observes only if gameFlowState is set at this point; assigning it later adds no
        // observer.
        gameFlowState?.timeLeftInMillis?.observe(viewLifecycleOwner) { timeLeft ->
            if (timeLeft < 1000L) {
                timerListener.onFinish()
            } else {
                app().mcCoinsGameFlowManager.startTimer(timeLeft, timerListener)
            }
        }
    }

    private fun startTimer() {
        gameFlowState?.let {
            it.orderId?.let { orderId ->
                app().mcCoinsGameFlowManager.sendIsMcCoinsGameValidRequest(orderId)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        app().mcCoinsGameFlowManager.cancelTimer()
        gameFlowState?.let {
            it.orderId?.let { orderId ->
                app().mcCoinsGameFlowManager.exitGame(orderId)
            }
        }
        // Back is reported as handled even when there is no state or order id.
        return true
    }
}
