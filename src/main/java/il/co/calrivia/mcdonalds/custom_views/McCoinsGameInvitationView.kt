/*
 * Shows a card with a text label that slides in from one side, pulses the card's scale, then
 * slides back out, and can repeat. The constructors inflate the layout and cache the card, the
 * text view and the Lottie view. onMeasure then shrinks the card's height and pads both sides by
 * the gap between the full width and the width divided by 1.1, so the card still fits at its peak
 * scale. showText chains the expand, zoom and collapse animators in one AnimatorSet. When looping,
 * that set restarts itself and is kept so attaching and detaching can restart or cancel it.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.widgets.InManageTextView

import kotlin.math.max
import kotlin.math.min

/**
 * Generic class that represent invitation to McCoins Game.
 *
 */
class McCoinsGameInvitationView : RelativeLayout {

    private var cardWrapper: MaterialCardView? = null
    private var animWheel: LottieAnimationView? = null
    private var textView: InManageTextView? = null

    /**
     * Set on each measure pass to the given width times minScale/maxScale; for example, 1100 px
     * gives 1000.
     */
    var maxWidth: Int = 0
    /**
     * These are the peak and resting scale of the card during the pulse, and their ratio also
     * sizes the margins and height in onMeasure.
     */
    private val maxScale = 1.1f
    private val minScale = 1.0f
    /**
     * The text's hidden x position, set by showText to the card width on the side chosen by layout
     * direction; endAnimationPoint is the visible position, 0.
     */
    private var startAnimationPoint: Float = 0f
    private var endAnimationPoint: Float = 0f
    /**
     * The card's padding captured once after inflation, so onMeasure adds the margin to the
     * original padding instead of stacking it on every pass.
     */
    private var cardBasePaddingLeft = 0
    private var cardBasePaddingRight = 0
    /**
     * Set only when showText runs with looping, and used by the attach and detach callbacks.
     */
    private var loopAnimatorSet: AnimatorSet? = null

    /**
     * Reads back as an empty string, and the setter does nothing, when the text view was not
     * found.
     */
    var text: String
        set(value) {
            textView?.text = value
        }
        get() = textView?.text?.toString() ?: ""

    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context)
    }

    /**
     * Every constructor calls this, so the child views are cached before any other method runs.
     */
    private fun inflate(context: Context) {
        View.inflate(context, R.layout.view_mcoins_game_invitation, this)
        initViews()
    }

    private fun initViews() {
        textView = findViewById(R.id.tvMcCoinsGameText)
        cardWrapper = findViewById(R.id.cardWrapper)
        cardBasePaddingLeft = cardWrapper?.paddingLeft ?: 0
        cardBasePaddingRight = cardWrapper?.paddingRight ?: 0
        animWheel = findViewById(R.id.animWheel)
    }

    /**
     * Slides the text to endAnimationPoint and returns null if the text view is missing. On start
     * it pads the text so its start edge clears the wheel's measured width, gives it 5 dp on the
     * top and bottom and 15 dp at the end, then makes it visible.
     */
    private fun getExpandAnimator(duration: Long): ValueAnimator? {
        return textView?.let { view ->
            ObjectAnimator.ofFloat(view, "x", endAnimationPoint)
                .apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {
                            val padding =
                                ScreenUtils.convertDpToPixel(McApplication.app, 5f)
                            textView?.setPaddingRelative(
                                animWheel?.measuredWidth ?: 0,
                                padding,
                                padding * 3,
                                padding
                            )
                            view.visibility = View.VISIBLE
                        }
                    })
                    this.duration = duration
                }
        }
    }

    /**
     * Slides the text back to startAnimationPoint after the delay and hides it when it ends, which
     * on Android also happens after a cancel.
     */
    private fun getCollapseAnimator(duration: Long, delay: Long): ValueAnimator? {
        return textView?.let { view ->
            ObjectAnimator.ofFloat(view, "x", startAnimationPoint)
                .apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            view.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    this.duration = duration
                    startDelay = delay
                }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // width reduced by the zoom scale ratio
        val screenWidth = widthSize * minScale / maxScale
        // calculate margins that needed to display view correctly
        val scaledMargin = widthSize - screenWidth.toInt()
        cardWrapper?.let { card ->
            // height of cardView is reduced by the zoom scale ratio
            val cardHeight =
                (heightSize * minScale / maxScale).toInt()
            maxWidth = (widthSize * minScale / maxScale).toInt()
            card.setPadding(
                cardBasePaddingLeft + scaledMargin,
                card.paddingTop,
                scaledMargin + cardBasePaddingRight,
                card.paddingBottom
            )
            // Reassigning layoutParams requests a new layout, so it is done only when the height
            // actually changes.
            if (card.layoutParams.height != cardHeight) {
                card.layoutParams.height = cardHeight
                card.layoutParams = card.layoutParams
            }
        }
    }

    /**
     * Builds one pulse: the scale first goes to mainScale, then animates from mainScale to
     * partiallyZoomOutScale. With isZoomIn false it goes 1.1 then to 1.0; with true it goes 1.0
     * then to 1.1. While loopCounter is above 0, its end starts a separate pulse with the
     * direction flipped and the counter reduced by one. From showText's (false, 2) call this
     * chains three pulses, and only the first belongs to the sequence.
     */
    private fun zoomInOutAnimation(isZoomIn: Boolean, loopCounter: Int): AnimatorSet {
        val partiallyZoomOutScale = getMinMaxValue(minScale, maxScale, isZoomIn)

        val mainScale = if (isZoomIn) minScale else maxScale

        val zoomOutScaleX = ObjectAnimator.ofFloat(
            cardWrapper,
            View.SCALE_X,
            mainScale
        )
        val zoomOutScaleY = ObjectAnimator.ofFloat(
            cardWrapper,
            View.SCALE_Y,
            mainScale
        )

        val zoomInScaleX = ObjectAnimator.ofFloat(
            cardWrapper,
            View.SCALE_X, mainScale,
            partiallyZoomOutScale
        )
        val zoomInScaleY = ObjectAnimator.ofFloat(
            cardWrapper,
            View.SCALE_Y, mainScale,
            partiallyZoomOutScale
        )


        val animateTaskBulb = AnimatorSet()
        animateTaskBulb.interpolator = AccelerateDecelerateInterpolator()
        // This is applied to each child animator, so one pulse lasts 1200 ms.
        animateTaskBulb.duration = 600

        if (loopCounter > 0) {
            animateTaskBulb.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    zoomInOutAnimation(!isZoomIn, loopCounter - 1).start()
                }
            })
        }
        // X and Y run together, then both second-phase animators run after them.
        animateTaskBulb.play(zoomOutScaleX).with(zoomOutScaleY).before(zoomInScaleX).before(
            zoomInScaleY
        )

        return animateTaskBulb
    }

    private fun getMinMaxValue(value1: Float, value2: Float, useMax: Boolean): Float {
        // With useMax true this gives 1.1; otherwise it gives 1.0.
        return if (useMax) max(value1, value2) else min(value1, value2)
    }

    /**
     * Needs the card already measured, because the start point uses measuredWidth; before that it
     * is 0, so the text would start at x 0.
     */
    fun showText(closeAnimationDelay: Long = 2000, loopAnimation: Boolean = false) {
        cardWrapper?.let { card ->
            startAnimationPoint =
                card.measuredWidth * if (McApplication.app.languageManager.isRTL) 1f else -1f
            endAnimationPoint = 0f
            textView?.let { textView ->
                textView.x = startAnimationPoint
                textView.requestLayout()
            }

            // The timeline is a 3000 ms slide in, a 1200 ms pulse, then closeAnimationDelay
            // followed by a 2000 ms slide out.
            val expandAnimator = getExpandAnimator(3000)
            val zoomInOutAnimation = zoomInOutAnimation(false, 2)
            val collapseAnimator = getCollapseAnimator(2000, closeAnimationDelay)

            val animatorSet = AnimatorSet()
            animatorSet.playSequentially(
                expandAnimator,
                zoomInOutAnimation,
                collapseAnimator
            )
            if (loopAnimation) {
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    // Lets an end caused by a cancel, such as on detach, stop the loop instead of
                    // restarting it.
                    private var cancelled = false

                    override fun onAnimationStart(animation: Animator) {
                        cancelled = false
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancelled) animatorSet.start()
                    }
                })
                loopAnimatorSet = animatorSet
            }
            animatorSet.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts a looping set that was cancelled on detach.
        loopAnimatorSet?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        loopAnimatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Only the text and the wheel receive the listener; super is not called, so the layout itself
     * gets no clicks.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        textView?.setOnClickListener(l)
        animWheel?.setOnClickListener(l)
    }
}
