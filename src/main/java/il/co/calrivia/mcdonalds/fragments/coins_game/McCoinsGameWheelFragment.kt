/*
 * Runs the wheel step of a coins game: it fills texts from the game response in gameFlowState,
 * plays a spin animation chosen by wheelLuckyNumber, and reports the user's choices through
 * OnActionListener. initViews binds the views, initTexts sets the title and timer texts, and
 * initListeners wires the clicks, preloads the wheel animation and calls fillViewByState. The
 * first tap on play spins the wheel. When the animation ends, the spinning view is swapped for
 * gifWheel and confetti. Once wheelPlayed is true, the same button reports onNextStep(true). The
 * shared flags wheelPlayed and didSpin decide the button text, whether the win texts show, and the
 * argument passed to onClose.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Paint
import android.util.TypedValue
import kotlin.Pair
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.GifView
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McCoinsGameWheelFragment : BaseMcGameFragment() {
    private var rlWinTextsContainer: ConstraintLayout? = null
    private lateinit var tvWinTitle: InManageTextView
    private lateinit var tvWinText: InManageTextView
    private var tvWheelTitle: InManageTextView? = null
    private var btnPlay: InManageTextView? = null
    private var tvNoThanks: InManageTextView? = null
    private lateinit var tvTimer: InManageTextView
    private lateinit var tvTimerExplanation: InManageTextView
    private var btnClose: ImageButton? = null
    private var animWheelView: LottieAnimationView? = null
    private var gifWheel: LottieAnimationView? = null
    private var lottieViewConfetti: GifView? = null
    private var animWheelFrame: LottieAnimationView? = null

    /**
     * Set to true on every tap of play, whether it spins or moves on, and passed to onClose by the
     * close button and by back.
     */
    var didSpin: Boolean = false
    var onActionListener: OnActionListener? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_mccoins_game_wheel
    }

    /**
     * A null view returns before the lateinit text views are assigned, so the other methods rely
     * on this having run with a real view.
     */
    override fun initViews(view: View?) {
        if (view == null) return
        rlWinTextsContainer = view.findViewById(R.id.rlWinTextsContainer)
        tvWinTitle = view.findViewById(R.id.tvWinTitle)
        tvWinText = view.findViewById(R.id.tvWinText)
        tvWheelTitle = view.findViewById(R.id.tvWheelTitle)
        btnPlay = view.findViewById(R.id.btnStart)
        tvNoThanks = view.findViewById(R.id.tvNoThanks)
        tvTimer = view.findViewById(R.id.tvTimer)
        tvTimerExplanation = view.findViewById(R.id.tvTimerExplanation)
        btnClose = view.findViewById(R.id.btnClose)
        animWheelView = view.findViewById(R.id.animWheel)
        gifWheel = view.findViewById(R.id.gifWheel)
        lottieViewConfetti = view.findViewById(R.id.lottieViewConfetti)

        // For Arabic, both win texts get fixed pixel sizes from dimension resources instead of
        // their layout sizes.
        if (app().languageManager.applicationLanguage.title == Language.LanguageEnum.AR.title) {
            tvWinTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, app().resources.getDimension(R.dimen.auto_fit_text_view_min_size))
            tvWinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app().resources.getDimension(R.dimen.text_size_mcdonalds_17))
        }
        // Both lines resolve the same way: RTL gives 0 degrees and LTR gives 180, so the two
        // images are mirrored together in LTR.
        view.findViewById<ImageView>(R.id.ivTop).rotationY = if (app().languageManager.isRTL) 0f else 180f
        view.findViewById<ImageView>(R.id.ivTopCoins).rotationY = if (!app().languageManager.isRTL) 180f else 0f
    }

    override fun initTexts(translations: Translations?) {
        // If there is no state or no game response, no texts are set.
        gameFlowState?.gameResponse?.apply {
            tvTimerExplanation.text = this.timerText
            tvWheelTitle?.also {
                it.text = this.wheelTitle
                // Posted so the gradient is applied after the view has taken the new text.
                // Segments between { and } get the listed colors.
                it.post {
                    it.text = TextUtils.addGradientByBrackets(
                        it,
                        Pair("{", "}"),
                        intArrayOf(
                            -0x6eff9d,
                            -0x66ffa7,
                            -0x49ffcb,
                            -0x35ffe4,
                            -0x28fff4,
                            -0x24fff9,
                            -0x178df6)
                    )
                }
            }
        }
    }

    override fun initListeners() {
        btnClose?.setOnClickListener {
            onActionListener?.onClose(didSpin)
        }

        tvNoThanks?.setOnClickListener {
            onActionListener?.onNextStep(false)
        }

        btnPlay?.setOnClickListener {
            // Stops the pulsing started in fillViewByState from repeating after its current cycle.
            playButtonAnimation.repeatCount = 0
            didSpin = true

            // A tap after the spin is finished moves to the next step instead of spinning again.
            if (gameFlowState?.wheelPlayed == true) {
                onActionListener?.onNextStep(true)
            } else {
                spin()
            }
        }

        // Loads the animation for the lucky number up front, so the wheel shows it before play is
        // tapped.
        gameFlowState?.gameResponse?.apply {
            val result = this.wheelLuckyNumber
            animWheelView?.setAnimation(getWheelAnimation(result))
        }

        // Sets the button and win texts for the current wheelPlayed value, which may already be
        // true if the state was kept.
        fillViewByState()
    }

    private fun spin() {
        // Does nothing unless both the lucky number and the wheel view exist.
        gameFlowState?.gameResponse?.wheelLuckyNumber?.also { result ->
            animWheelView?.also { animWheelView ->
                btnPlay?.isEnabled = false
                // Marked as played before the animation runs, so a cancelled spin still counts as
                // played.
                gameFlowState?.wheelPlayed = true
                animWheelView.repeatCount = 0
                animWheelView.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // wheelPlayed is now true, so this shows the win texts and the
                        // all-or-nothing button labels.
                        fillViewByState()
                        // Fades the spinning wheel to 0.7 over 100 ms, then hides it. gifWheel and
                        // the confetti start at that same 0.7 and fade up to 1, so the swap looks
                        // continuous.
                        this@McCoinsGameWheelFragment.animWheelView?.animate()
                            ?.alpha(0.7f)
                            ?.setDuration(100)
                            ?.withEndAction {
                                this@McCoinsGameWheelFragment.animWheelView?.visibility = View.GONE
                                gifWheel?.alpha = 0.7f
                                gifWheel?.visibility = View.VISIBLE
                                gifWheel?.animate()
                                    ?.alpha(1f)
                                    ?.setDuration(100)
                                    ?.start()

                                lottieViewConfetti?.alpha = 0.7f
                                lottieViewConfetti?.visibility = View.VISIBLE
                                lottieViewConfetti?.animate()
                                    ?.alpha(1f)
                                    ?.setDuration(100)
                                    ?.withEndAction {
                                        // The confetti GIF is set only once the confetti view has
                                        // finished fading in.
                                        lottieViewConfetti?.gifResId = R.raw.confetti_gif
                                    }
                                    ?.start()

                                // Loading the raw animation can throw; the error is printed and
                                // the swap still completes.
                                try {
                                    animWheelFrame?.setAnimation(R.raw.anim_wheel_red)
                                    gifWheel?.setAnimation(R.raw.anim_wheel_red)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            ?.start()
                    }

                    // On cancel the wheel still counts as played and the button is enabled again,
                    // so the next tap calls onNextStep(true).
                    override fun onAnimationCancel(animation: Animator) {
                        gameFlowState?.wheelPlayed = true
                        btnPlay?.isEnabled = true
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                animWheelView.playAnimation()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back stops the game timer before closing and returns true so the press is consumed here.
        app().mcCoinsGameFlowManager.cancelTimer()
        onActionListener?.onClose(didSpin)
        return true
    }

    private fun fillViewByState() {
        // Enabled on every call, whatever the state.
        btnPlay?.isEnabled = true

        gameFlowState?.apply {
            if (this.wheelPlayed) {
                this.gameResponse?.also { gameResponse ->
                    btnPlay?.text = gameResponse.triviaBtnStartAllOrNothing
                    tvNoThanks?.also {
                        it.text = gameResponse.triviaBtnSkipAllOrNothing
                        it.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                    }

                    tvWinTitle.setText(TextUtils().replaceWithMcCoinIcon(gameResponse.wheelWinningTitle))
                    tvWinText.setText(TextUtils().replaceWithMcCoinIcon(gameResponse.wheelWinningText))
                }
            } else {
                btnPlay?.also {
                    it.text = this.gameResponse?.wheelBtnSpin
                    // Pulses without end until a tap sets repeatCount to 0.
                    playButtonAnimation.repeatCount = ValueAnimator.INFINITE
                    it.startAnimation(playButtonAnimation)
                }
            }

            // tvNoThanks uses INVISIBLE rather than GONE, so it keeps its layout space before the
            // spin.
            rlWinTextsContainer?.visibility = if (this.wheelPlayed) View.VISIBLE else View.GONE
            tvNoThanks?.visibility = if (this.wheelPlayed) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Maps the lucky number to a raw animation. For example, 4 gives anim_wheel_10. Null or any
     * value outside 0 to 8 falls back to anim_wheel_red.
     */
    private fun getWheelAnimation(result: Int?): Int =
        when (result) {
            0 -> R.raw.anim_wheel_yellow
            1 -> R.raw.anim_wheel_1
            2 -> R.raw.anim_wheel_5
            3 -> R.raw.anim_wheel_2
            4 -> R.raw.anim_wheel_10
            5 -> R.raw.anim_wheel_1_2
            6 -> R.raw.anim_wheel_3
            7 -> R.raw.anim_wheel_2_2
            8 -> R.raw.anim_wheel_4
            else -> R.raw.anim_wheel_red
        }

    /**
     * Gives the base class the view it writes the countdown into.
     */
    override fun getTimerView(): TextView? = tvTimer

    /**
     * Timeout is only forwarded; this fragment does no handling of its own.
     */
    override fun onTimeout() {
        onActionListener?.onTimeout()
    }

    /**
     * Loaded once, when the fragment object is created, from the current activity. It is shared by
     * the play click and by fillViewByState.
     */
    private val playButtonAnimation =
        AnimationUtils
            .loadAnimation(app().currentActivity!!, R.anim.trivia_btn_anim)

    /**
     * Implemented by the host to drive the flow. allOrNothing is true when play is tapped after
     * the spin and false for the no-thanks link.
     */
    interface OnActionListener {
        fun onClose(didSpin: Boolean)
        fun onNextStep(allOrNothing: Boolean)
        fun onTimeout()
    }
}
