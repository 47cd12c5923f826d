/*
 * First step of the rating flow: a star-rating dialog built on the SDK's RateUsDialog. initViews
 * binds the buttons and five star images and fills in translated texts, and initListeners wires
 * them. setRating keeps selectedRating and the star images in step. Yes sends the chosen rating
 * through submitRating. No and back set the shared didFlowEnd flag to true, and that flag also
 * stops initViews from binding views afterwards.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.renvavan.appratingsdk_android.dialogs.RateUsDialog

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

class McRateUsDialog(activity: Activity): RateUsDialog(activity) {
    constructor() : this(McApplication.app.currentActivity as Activity)

    private lateinit var btnNo: InManageTextView
    private lateinit var btnYes: InManageTextView
    private lateinit var ratingStars: List<ImageView>
    private lateinit var tvRateUsTitle: InManageTextView
    private lateinit var tvRateUsDescription: InManageTextView

    /**
     * Stays -1 until a star is picked or a default rating is applied, and Yes ignores any value
     * not above zero.
     */
    private var selectedRating = -1


    init {
        McApplication.app.generalDeclaration?.run {
            setRating(defaultRatingValue)
        }
    }

    override fun initViews(view: View) {
        // Views are only set up while the rating flow is still running
        if(McApplication.app.mcRatingFlowManager.didFlowEnd.value != false)
            return

        btnNo = view.findViewById(R.id.btnNo)
        btnYes = view.findViewById(R.id.btnYes)
        tvRateUsTitle = view.findViewById(R.id.tvRateUsTitle)
        tvRateUsDescription = view.findViewById(R.id.tvRateUsDescription)

        ratingStars = listOf(
                view.findViewById(R.id.ivStar1),
                view.findViewById(R.id.ivStar2),
                view.findViewById(R.id.ivStar3),
                view.findViewById(R.id.ivStar4),
                view.findViewById(R.id.ivStar5)
        )

        initTexts()
    }

    private fun initTexts() {
        val translations = McApplication.app.appManager.translations
        btnNo.text = translations.getTranslation("mobile_popup_rate_start_button_close")
        btnYes.text = translations.getTranslation("mobile_popup_rate_start_button_rate")
        tvRateUsTitle.text = translations.getTranslation("mobile_popup_rate_start_title")
        tvRateUsDescription.text = translations.getTranslation("mobile_popup_rate_start_subtitle")
    }

    override fun getLayoutResource(): Int {
        return R.layout.dialog_rate_us
    }

    override fun initListeners() {
        // Gaining focus clicks the button, so moving focus onto it, for example with keys, acts
        // like a tap.
        btnNo.setOnFocusChangeListener { view, isFocused ->
            run {
                if (isFocused)
                    btnNo.performClick()
            }
        }

        btnYes.setOnFocusChangeListener { view, isFocused ->
            run {
                if (isFocused)
                    btnYes.performClick()
            }
        }

        btnNo.setOnClickListener{
            dismiss()
            McApplication.app.mcRatingFlowManager.didFlowEnd.value = true
        }

        btnYes.setOnClickListener {
            if (selectedRating > 0)
                submitRating(selectedRating.toFloat())
        }

        // The star at index i stands for rating i + 1, so ivStar1 gives 1 and ivStar5 gives 5.
        for (i in 0 until ratingStars.size) {
            ratingStars[i].setOnClickListener {
                setRating(i + 1)
            }
        }

    }

    /**
     * Fills the stars up to the rating and empties the rest. For 3, indexes 0 to 2 get star_5 and
     * indexes 3 and 4 get rate_star_empty, while -1 empties them all.
     */
    private fun setRating(rating: Int) {
        selectedRating = rating;
        for (i in 0 until ratingStars.size) {
            ratingStars[i].setImageResource(if (rating - 1 < i) R.drawable.rate_star_empty
            else R.drawable.star_5)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        McApplication.app.mcRatingFlowManager.didFlowEnd.value = true
    }
}
