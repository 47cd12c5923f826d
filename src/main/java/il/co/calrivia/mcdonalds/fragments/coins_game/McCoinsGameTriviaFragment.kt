/*
 * Runs the trivia step of the coins game: it fills a question and a two-column answer grid from
 * gameFlowState's gameResponse, and passes each tap on an enabled answer to OnActionListener. Once
 * the response carries a result, updateView fades the question text into that result and recolors
 * it, then arms nextStepAnimation on a main-looper handler. After a 5000 ms wait that runnable
 * moves on, closes after a second wrong answer, or restores the question for a retry. initViews
 * must run before the other callbacks use tvTimer and tvTimerExplanation, since both are lateinit.
 * onPause and onResume cancel and re-arm the pending runnable.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.TriviaButtonAdapter
import il.co.calrivia.mcdonalds.custom_views.TriviaAnswerBtn
import il.co.calrivia.mcdonalds.data.GameFlowState
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

import kotlin.Pair

class McCoinsGameTriviaFragment : BaseMcGameFragment() {

    private var tvQuestion: InManageTextView? = null
    private lateinit var tvTimer: InManageTextView
    private lateinit var tvTimerExplanation: InManageTextView
    private var gvAnswers: GridView? = null
    private var animQuestionContainer: LottieAnimationView? = null
    private var animCoins: LottieAnimationView? = null
    private var btnClose: ImageView? = null

    /**
     * Set to true only by nextStepAnimation when a second wrong answer ends the game, so the close
     * button can report it.
     */
    private var didFailTwice = false
    var onActionListener: OnActionListener? = null

    interface OnActionListener {
        fun onTimeout()
        fun onNextStep()
        fun onClose(didFailTwice: Boolean)
        fun onAnswerSelected(selectedAnswer: Pair<String, String>, triviaAnswerBtn: TriviaAnswerBtn)
    }

    /**
     * Marks the answer saved in triviaSelectedAnswers. It is called from grid.post so that the
     * grid's child buttons already exist.
     */
    private fun checkSavedAnswer() {
        gameFlowState?.let {
            it.triviaSelectedAnswers?.let { savedAnswer ->
                updateButtonBackground(savedAnswer)
            }
        }
    }

    /**
     * Only children the grid has laid out are checked. A match gets updateView(false), the same
     * call updateView makes for an answer judged wrong.
     */
    private fun updateButtonBackground(savedAnswer: String) {
        gvAnswers?.let { grid ->
            val childCount = grid.childCount
            for (i in 0 until childCount) {
                val view = grid.getChildAt(i) as? TriviaAnswerBtn
                view?.let { btn ->
                    if (btn.answerid == savedAnswer) {
                        btn.updateView(false)
                    }
                }
            }
        }
    }

    private fun getQuestionBackground(isRightAnswer: Boolean) =
        if (isRightAnswer) R.raw.anim_trivia_bg_green else R.raw.anim_trivia_bg_red

    override fun getContentResource() = R.layout.fragment_mccoins_game_trivia

    override fun initViews(view: View?) {
        view?.let {
            btnClose = it.findViewById(R.id.btnClose)
            tvQuestion = it.findViewById(R.id.tvQuestion)
            tvTimer = it.findViewById(R.id.tvTimer)
            tvTimerExplanation = it.findViewById(R.id.tvTimerExplanation)
            gvAnswers = it.findViewById(R.id.gvAnswers)
            animQuestionContainer = it.findViewById(R.id.animQuestionContainer)
            animQuestionContainer?.setAnimation(getQuestionBackground(true))
            animCoins = it.findViewById(R.id.animCoins)

            val baseIvTop: ImageView = it.findViewById(R.id.ivTop)
            // Mirrors the top image for left-to-right languages: 180 degrees when not RTL, 0 when
            // RTL.
            baseIvTop.rotationY = if (app().languageManager.isRTL) 0f else 180f
        }
    }

    override fun initTexts(translations: Translations?) {
        // Returns early when translations are null, although nothing below reads them.
        translations ?: return

        gameFlowState?.gameResponse?.let { gameResponse ->
            gameResponse.triviaQuestion?.let {
                tvQuestion?.text = it.question
                initAnswers(it.answers)
            }
            tvTimerExplanation.text = gameResponse.timerText
        }
    }

    private fun initAnswers(answers: List<Pair<String, String>>) {
        gvAnswers?.let {
            it.numColumns = 2
            val context = it.context
            // Integer division: 4 answers make 2 rows, and 5 answers also make 2. The height is
            // read now, and View.getHeight is 0 if the grid has not been laid out yet.
            val numRows = answers.size / it.numColumns
            val height = it.height
            val verticalSpacing = it.verticalSpacing
            it.adapter = TriviaButtonAdapter(context, answers, numRows, height, verticalSpacing)
        }
    }

    override fun initListeners() {
        btnClose?.setOnClickListener {
            app().mcCoinsGameFlowManager.cancelTimer()
            onActionListener?.onClose(didFailTwice)
        }

        gvAnswers?.let { grid ->

            grid.setOnItemClickListener { _, view, position, _ ->
                if (view.isEnabled) {
                    // A tap counts only while the tapped button is enabled. The item is looked up
                    // by position, and the !! throws if the adapter returns null.
                    onActionListener?.let {
                        val adapter = grid.adapter as TriviaButtonAdapter
                        val item = adapter.getItem(position)!!
                        it.onAnswerSelected(item, view as TriviaAnswerBtn)
                    }
                }
            }

            // Consume move events so the answers grid does not scroll
            grid.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }

            // Deferred to the grid's message queue so the saved answer is applied after the
            // adapter's views are added.
            grid.post {
                checkSavedAnswer()
            }
        }
    }

    override fun getTimerView(): TextView {
        return tvTimer
    }

    override fun onTimeout() {
        onActionListener?.onTimeout()
    }

    /**
     * Each fade lasts this long. The text swap waits half of it, and the replay in the
     * unchanged-text branch waits a fifth of it.
     */
    private var animationsDuration = 2000L

    /**
     * The result comes from which gameResponse text is non-empty: the correct text first, then the
     * second wrong text, then the first. Example: on a first miss only triviaWrongAnswer1Text is
     * set, so that text is shown in red on the red background and the answers stay enabled.
     */
    fun updateView(triviaAnswerBtn: TriviaAnswerBtn) {
        gameFlowState?.gameResponse?.let { gameResponse ->

            val isCorrectAnswer = gameResponse.triviaCorrectAnswerText.isNotEmpty()

            tvQuestion?.apply {
                val currentText = text
                val newText =
                    gameResponse.triviaCorrectAnswerText.ifEmpty {
                        gameResponse.triviaWrongAnswer2Text.ifEmpty { gameResponse.triviaWrongAnswer1Text }
                    }

                // The texts differ on a fresh result. The fade-out starts, the text is swapped
                // 1000 ms later, and then a 2000 ms fade-in starts whose end both arms the next
                // step and clears answerSelectedInAnimation.
                if (currentText != newText) {
                    animate()
                        .alpha(0f)
                        .setDuration(animationsDuration)
                        .start()

                    postDelayed({
                        val newText =
                            gameResponse.triviaCorrectAnswerText.ifEmpty {
                                gameResponse.triviaWrongAnswer2Text.ifEmpty { gameResponse.triviaWrongAnswer1Text }
                            }
                        text = newText
                        setTextColor(if (isCorrectAnswer) app().getColor(R.color.green_text_color) else app().getColor(R.color.red_color))
                        animate()
                            .withEndAction {
                                animateNextStep()
                                app().mcCoinsGameFlowManager.answerSelectedInAnimation = false
                            }
                            .alpha(1f)
                            .setDuration(animationsDuration)
                            .start()
                    }, animationsDuration/2)
                } else {
                    // The result is already shown, as when the view is rebuilt. The text is hidden
                    // at once and faded back in after 400 ms, and that fade-in also arms the next
                    // step.
                    animate()
                        .alpha(0f)
                        .setDuration(0)
                        .start()

                    postDelayed({
                        animate()
                                .withEndAction {
                                   animateNextStep()
                                }
                            .alpha(1f)
                            .setDuration(animationsDuration)
                            .start()
                    }, animationsDuration/5)
                }
            }

            animQuestionContainer?.apply {
                setAnimation(getQuestionBackground(isCorrectAnswer))
            }

            triviaAnswerBtn.updateView(isCorrectAnswer)

            // The grid is disabled after a correct answer or a second miss. After a first miss it
            // stays enabled for one more try.
            if (isCorrectAnswer || gameResponse.triviaWrongAnswer2Text.isNotEmpty())
                disableAllAnswers()

        }
    }

    /**
     * Posts to the main looper so the runnable may touch views.
     */
    private val animationHandler = Handler(Looper.getMainLooper())
    private var nextStepAnimationDelay = 5000L
    /**
     * Its branches follow the same order as updateView: success calls onNextStep, a second miss
     * marks the flow FINISHED and closes, and a first miss brings the question back.
     */
    private val nextStepAnimation = Runnable {
        gameFlowState?.gameResponse?.let { gameResponse ->
            if (gameResponse.triviaCorrectAnswerText.isNotEmpty()) {
                onActionListener?.onNextStep()
            } else if (gameResponse.triviaWrongAnswer2Text.isNotEmpty()) {
                gameFlowState?.currentState = GameFlowState.GameStep.FINISHED
                didFailTwice = true
                onActionListener?.onClose(true)
            } else if (gameResponse.triviaWrongAnswer1Text.isNotEmpty()) {
                // The original question is restored in green over the green background and faded
                // in over 4000 ms, twice animationsDuration, ready for a retry.
                tvQuestion?.apply {
                    alpha = 0f
                    text = gameResponse.triviaQuestion?.question ?: ""
                    setTextColor(app().getColor(R.color.green_text_color))
                    animate()
                        .alpha(1f)
                        .setDuration(animationsDuration * 2)
                        .start()
                }

                animQuestionContainer?.apply {
                    setAnimation(getQuestionBackground(true))
                }
            }
        }
    }

    private fun animateNextStep() {
        animationHandler.postDelayed(nextStepAnimation, nextStepAnimationDelay)
    }

    /**
     * A shown text that differs from the question means a result is on screen. The step that
     * onPause cancelled is then armed again.
     */
    override fun onResume() {
        super.onResume()
        val currentText = tvQuestion?.text
        val questionText = gameFlowState?.gameResponse?.triviaQuestion?.question
        if (currentText != questionText) {
            animateNextStep()
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops the pending runnable so no step fires while the fragment is paused.
        animationHandler.removeCallbacks(nextStepAnimation)
    }

    /**
     * Disables the grid view itself, which stops further taps from being reported.
     */
    private fun disableAllAnswers() {
        gvAnswers?.apply {
            isEnabled = false
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }
}
