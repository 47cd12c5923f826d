/*
 * Inflates the gift card layout and fills its title and subtitle with translated strings at
 * construction. All three constructors call initViews, so the texts are read once, when the view
 * is created. They change only if the public text views are set again.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.widgets.InManageTextView

class GiftCardView : RelativeLayout {
    var tvGiftCardTitle : InManageTextView? = null
    var tvGiftCardSubTitle : InManageTextView? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }
    constructor(context: Context) : super(context) {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_giftcard, this)
        tvGiftCardTitle = findViewById(R.id.tvGiftCardTitle)
        tvGiftCardSubTitle = findViewById(R.id.tvGiftCardSubTitle)
        // The lookups use fixed translation keys. They read whatever translations
        // McApplication.app's appManager holds when the view is built.
        tvGiftCardTitle?.text = app().appManager.translations.getTranslation("mobile_upper_giftcard_button_text")
        tvGiftCardSubTitle?.text = app().appManager.translations.getTranslation("mobile_lower_giftcard_button_text")

    }

    /**
     * Returns the global application instance that supplies the translations.
     */
    fun app(): McApplication {
        return McApplication.app
    }

}
