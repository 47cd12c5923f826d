/*
 * Shows the all-or-nothing double step of the coins game: a present animation that, when tapped in
 * its lower half, fades out and gives way to a winner or loss animation. Which one plays depends
 * on whether the game response carries winner text. fillViewByState sets the message from
 * gameFlowState and arms the touch handler. The handler marks allOrNothingPlayed on the shared
 * state, and when the result animation ends it calls fillViewByState again to show the outcome,
 * marks the step FINISHED and exits the game five seconds later. didClickAnimation keeps that
 * second call from re-arming the touch handler.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.animation.Animator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.GameFlowState
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McCoinsDoubleWinFragment : BaseMcGameFragment() {

    private var animPresents: LottieAnimationView? = null
    private var btnClose: ImageButton? = null
    private var ivQuestionMark: ImageView? = null
    private var animPresentsNextFrame: LottieAnimationView? = null
    private var tvTimer: InManageTextView? = null
    private var tvTimerExplanation: InManageTextView? = null
    private var tvDoubleText: InManageTextView? = null
    /**
     * Set on the first accepted tap; once true, fillViewByState only refreshes the text and no
     * longer re-attaches the touch handler.
     */
    var didClickAnimation = false

    var onActionListener: OnActionListener? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_mccoins_game_double_win
    }

    override fun initViews(view: View?) {
        if (view == null)
            return
        btnClose = view.findViewById(R.id.btnClose)
        animPresents = view.findViewById(R.id.animPresents)
        animPresentsNextFrame = view.findViewById(R.id.animPresentsNextFrame)
        tvDoubleText = view.findViewById(R.id.tvDoubleText)
        tvTimer = view.findViewById(R.id.tvTimer)
        tvTimerExplanation = view.findViewById(R.id.tvTimerExplanation)
        ivQuestionMark = view.findViewById(R.id.ivQuestionMark)
        val ivTop = view.findViewById<ImageView>(R.id.ivTop)
        // Left unrotated for right-to-left languages and mirrored around its vertical axis
        // otherwise.
        ivTop.rotationY = if (app().languageManager.isRTL) 0f else 180f
        // Runs after every view is looked up, since it writes tvDoubleText and wires animPresents.
        fillViewByState()
    }

    internal fun fillViewByState() {
        val state = gameFlowState ?: return
        val gameResponse = state.gameResponse ?: return
        // A non-empty winner text is the only sign of a win; an empty one is treated as a loss.
        val isWinner = gameResponse.allOrNothingWinnerText.isNotEmpty()
        // Before the tap this shows the explanation; once allOrNothingPlayed is set it stops the
        // game timer and shows either the winner text with coin icons or the plain loser text.
        if (state.allOrNothingPlayed) {
            app().mcCoinsGameFlowManager.cancelTimer() // cancel the timer
            tvDoubleText?.text = if (gameResponse.allOrNothingWinnerText.isNotEmpty()) {
                TextUtils().replaceWithMcCoinIcon(gameResponse.allOrNothingWinnerText)
            } else {
                gameResponse.allOrNothingLoserText
            }
        } else {
            tvDoubleText?.text = gameResponse.allOrNothingExplanationText
        }
        if (!didClickAnimation)
            setCurrentGameAnimation(isWinner)
    }

    private fun setCurrentGameAnimation(isWinner: Boolean? = null) {
        animPresentsNextFrame?.setOnClickListener(null)
        animPresents?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && event.y >= (animPresents?.measuredHeight ?: 0) / 2) {
                didClickAnimation = true
                // The present fades out over 300 ms, and the result animation is swapped in only
                // in the end action so the two never show at once.
                animPresents?.animate()?.alpha(0f)?.setDuration(300)?.withEndAction {
                    animPresentsNextFrame?.let {
                        when {
                            isWinner == true -> {
                                it.setAnimation(R.raw.anim_double_win_winner)
                            }
                            isWinner == false -> {
                                it.setAnimation(R.raw.anim_double_loss)
                            }
                            else -> {
                                it.setAnimation(R.raw.anim_double_chose)
                            }
                        }
                        // Plays once, so the end listener below fires a single time per play.
                        it.repeatCount = 0
                        it.visibility = View.VISIBLE
                        it.alpha = 0f
                        it.animate()?.alpha(1f)?.setDuration(200)?.start()
                        animPresents?.visibility = View.GONE
                        // Set before playing so that fillViewByState, called when the animation
                        // ends, takes the result branch.
                        gameFlowState?.allOrNothingPlayed = true
                        it.playAnimation()

                        ivQuestionMark?.visibility = View.INVISIBLE

                        it.addAnimatorListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                fillViewByState()
                                gameFlowState?.let { state ->
                                    state.currentState = GameFlowState.GameStep.FINISHED
                                    // Exit is keyed by orderId and delayed 5000 ms through the
                                    // result view's own post queue.
                                    it.postDelayed({
                                        app().mcCoinsGameFlowManager.exitGame(state.orderId)
                                    }, 5000)
                                }

                            }
                        })
                    }
                }?.start()
                return@setOnTouchListener true
            } else
                false
        }
    }

    /**
     * This screen shows no countdown.
     */
    override fun getTimerView(): TextView? {
        return null
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null)
            return
        gameFlowState?.gameResponse?.let { gameResponse ->
            tvTimerExplanation?.text = gameResponse.timerText
            tvDoubleText?.text = gameResponse.allOrNothingExplanationText
        }
    }

    override fun initListeners() {
        btnClose?.setOnClickListener {
            onActionListener?.onClose()
        }
    }

    override fun onTimeout() {
    }

    interface OnActionListener {
        fun onClose()
        fun onTimeout()
    }
}
