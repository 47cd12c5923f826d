/*
 * Shows the Mccoins reward bottom sheet. The title greets the user by first name, and the
 * subtitle's first braced segment is drawn with a red gradient in a bold font. There are two order
 * buttons. Delivery is gated behind login, while dine-in starts immediately. As in the
 * compensation sheet, initViews must fill the view fields before initTexts and initListeners can
 * act on them, since every use is a safe call. subTitleText has to be set before initTexts runs.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.blings

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import il.co.calrivia.custom_views.TypefaceSpan
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/** Mccoins reward bottom-sheet — dismissable, dual CTA (delivery / in restaurant). */
class BlingsMccoinsBottomSheet : BaseBottomSheet() {
    var tvTitle: InManageTextView? = null
    var tvSubTitle: InManageTextView? = null
    var btnOrderDelivery: RelativeLayout? = null
    var tvDeliveryBtn: InManageTextView? = null
    var btnOrderInRestaurant: RelativeLayout? = null
    var tvInStoreBtn: InManageTextView? = null
    var ivClose: ImageView? = null
    /**
     * Nullable, unlike the compensation sheet's subtitle. When it is null, initTexts leaves
     * tvSubTitle with whatever text the layout gives it.
     */
    var subTitleText: String? = null

    override fun getContentResource(): Int = R.layout.bottom_sheet_blings_mccoins

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        btnOrderDelivery = view.findViewById(R.id.btnOrderDelivery)
        tvDeliveryBtn = view.findViewById(R.id.tvDeliveryBtn)
        btnOrderInRestaurant = view.findViewById(R.id.btnOrderInRestaurant)
        tvInStoreBtn = view.findViewById(R.id.tvInStoreBtn)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(view: View, translations: Translations) {
        tvDeliveryBtn?.text = translations.getTranslation("initial-order-delivery")
        tvInStoreBtn?.text = translations.getTranslation("initial-order-restaurant")
        tvTitle?.text = translations.getTranslationWithReplacement(
            "bilings_mccoins_reward_title",
            McApplication.app.userManager.user?.firstName.orEmpty()
        )
        // Only a non-null subtitle is formatted or assigned.
        subTitleText?.let { setMcMoneyGradient(it) }
    }

    // the first "{...}" part of text gets the red gradient and bold font, without the braces
    private fun setMcMoneyGradient(text: String) {
        val startIndex = text.indexOf("{")
        val endIndex = text.indexOf("}")
        // Same parsing as the compensation sheet. Only the first "{" and first "}" are used, and a
        // "}" before the "{" means no highlighting. Example: "Earn {20} Mccoins" produces the
        // prefix "Earn ", the highlighted "20" and the suffix " Mccoins".
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
            val prefix = text.substring(0, startIndex)
            val highlighted = text.substring(startIndex + 1, endIndex)
            val suffix = text.substring(endIndex + 1)

            // The gradient is produced before the builder exists. Its own length, not the length
            // of highlighted, is what the font span is measured against.
            val gradientText = TextUtils().getRedGradientText(highlighted, false)
            val span = SpannableStringBuilder()
            span.append(prefix)

            val futuraStart = span.length
            // For the example, the range is 5 up to 5 plus the gradient text's length. The font
            // therefore covers exactly what getRedGradientText returned, and append keeps any
            // spans that text carries.
            val futuraEnd = futuraStart + gradientText.length

            span.append(gradientText)
            // Unlike the compensation sheet, the result of getFont is passed to TypefaceSpan
            // directly, without a null check.
            span.setSpan(TypefaceSpan(ResourcesCompat.getFont(McApplication.app, il.co.calrivia.R.font.narkisblock_bold)), futuraStart, futuraEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            span.append(suffix)
            tvSubTitle?.text = span
        } else {
            // Without a valid brace pair the subtitle is shown as is, braces included, and with no
            // gradient.
            tvSubTitle?.text = text
        }
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        btnOrderDelivery?.setOnClickListener {
            // The sheet stays open until login succeeds. Only then is it dismissed and the
            // delivery flow started.
            McApplication.app.userManager.requireLogin(object: UserManager.UserLoginListener {
                override fun onLoggedIn(user: User) {
                    dismissAllowingStateLoss()
                    McApplication.app.orderManager.startDeliveryFlow()
                }
            })
        }
        // No login is required for dine-in. The sheet is dismissed before startDineInFlow is
        // called.
        btnOrderInRestaurant?.setOnClickListener {
            dismissAllowingStateLoss()
            McApplication.app.orderManager.startDineInFlow()
        }
    }
}
