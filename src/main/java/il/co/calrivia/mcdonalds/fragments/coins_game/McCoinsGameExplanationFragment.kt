/*
 * Shows the coins game explanation screen before play starts. initViews looks up the views and
 * adjusts the explanation text size and header direction for the language. initTexts fills the
 * views from the game response in gameFlowState and then colors the bracketed parts of the
 * explanation. initListeners routes the start and close buttons; the countdown is shown in
 * tvTimer, handed over through getTimerView, and a timeout goes straight on to onActionListener.
 */
package il.co.calrivia.mcdonalds.fragments.coins_game

import android.graphics.Color
import android.util.TypedValue
import kotlin.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McCoinsGameExplanationFragment : BaseMcGameFragment() {
    
    private var btnClose: ImageView? = null
    
    /**
     * lateinit: initViews must run before initTexts, which reads this view with no null check.
     */
    private lateinit var tvExplanationText: InManageTextView
    private var tvTimerExplanation: InManageTextView? = null
    private var btnStart: InManageTextView? = null
    private var tvTimer: InManageTextView? = null
    private var tvLegalNotice: InManageTextView? = null
    var onActionListener: OnActionListener? = null
    
    override fun getContentResource() = R.layout.fragment_mccoins_game_explanation
    
    override fun initViews(view: View?) {
        if (view == null)
            return
        btnClose = view.findViewById(R.id.btnClose)
        tvExplanationText = view.findViewById(R.id.tvExplanationText)
        tvTimerExplanation = view.findViewById(R.id.tvTimerExplanation)
        btnStart = view.findViewById(R.id.btnStart)
        tvTimer = view.findViewById(R.id.tvTimer)
        tvLegalNotice = view.findViewById(R.id.tvLegalNotice)
        // Arabic gets its own explanation text size
        if (app().languageManager.applicationLanguage.title == Language.LanguageEnum.AR.title)
            tvExplanationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, app().resources.getDimension(R.dimen.text_size_mcdonalds_24))
        val ivTop = view.findViewById<ImageView>(R.id.ivTop)
        // Left unrotated for right-to-left languages and mirrored otherwise.
        ivTop.rotationY = if (app().languageManager.isRTL) 0f else 180f
    }
    
    override fun initTexts(translations: Translations?) {
        if (translations == null)
            return
        // The texts come from the game response, not from the translations argument, but a null
        // translations still skips all of them.
        gameFlowState?.gameResponse?.let { gameResponse ->
            btnStart?.text = gameResponse.explainationBtn
            
            tvTimerExplanation?.text = gameResponse.timerText
            tvLegalNotice?.text = gameResponse.legalNotesText
            val gradientLang = tvExplanationText
            // If there is no user or no first name, the placeholder is replaced with an empty
            // name instead of keeping the "[NAME]" placeholder.
            gradientLang.text = (app().userManager.user?.firstName ?: "").let {
                gameResponse.explanationText.replace("[NAME]", it, false)
            }
            // post defers the gradient step to a later main-thread pass, after the name
            // substitution above has been set on the view.
            gradientLang.post {
                // Text between { and } gets a gradient built from the listed colors, and the
                // returned text replaces the view's text.
                gradientLang.text = TextUtils.addGradientByBrackets(gradientLang, Pair("{","}"), intArrayOf(
                    Color.parseColor("#910063"),
                    Color.parseColor("#990059"),
                    Color.parseColor("#B60035"),
                    Color.parseColor("#CA001C"),
                    Color.parseColor("#D7000C"),
                    Color.parseColor("#DB0007"),
                    Color.parseColor("#E8720A")
                ))
                gradientLang.invalidate()
            }
        }
    }
    
    override fun initListeners() {
        btnClose?.setOnClickListener {
            // Close goes through the back-press path rather than a listener call.
            onBackPressed()
        }
        btnStart?.setOnClickListener {
            onActionListener?.onStart()
        }
    }
    
    override fun getTimerView(): TextView? {
        return tvTimer
    }
    
    override fun onTimeout() {
        // Forwards the countdown timeout to the listener unchanged.
        onActionListener?.onTimeout()
    }
    
    interface OnActionListener {
        fun onStart()
        fun onTimeout()
    }
}
