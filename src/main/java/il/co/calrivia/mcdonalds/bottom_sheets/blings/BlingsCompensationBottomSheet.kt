/*
 * Builds a reward bottom sheet whose title greets the signed-in user by first name, whose subtitle
 * shows the caller-set subtitleText with its first braced segment in a bold font, and whose button
 * starts delivery only after login. The base sheet supplies the layout from getContentResource;
 * initViews fills the view fields, which initTexts and initListeners then use through safe calls.
 * If either runs before initViews, its texts or listeners are silently not applied. subtitleText
 * has to be assigned before initTexts runs, because it is read only there.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.blings

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import il.co.calrivia.custom_views.TypefaceSpan
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/** Reward bottom-sheet with a single delivery CTA behind a login gate, and a close button.
 * The `{...}` part of [subtitleText] is rendered in bold. */
class BlingsCompensationBottomSheet : BaseBottomSheet() {
    var tvTitle: InManageTextView? = null
    var tvSubTitle: InManageTextView? = null
    var btnStartDelivery: InManageTextView? = null
    var ivClose: ImageView? = null

    /**
     * Read once, in initTexts. Changing it afterwards does not update the subtitle that is already
     * shown.
     */
    var subtitleText: String = ""

    override fun getContentResource(): Int = R.layout.bottom_sheet_blings_compensation

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        btnStartDelivery = view.findViewById(R.id.btnStartDelivery)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(view: View, translations: Translations) {
        // When no user is loaded, firstName resolves to an empty string, so the translation still
        // receives a replacement value.
        tvTitle?.text = translations.getTranslationWithReplacement(
            "bilings_mccoins_reward_title",
            McApplication.app.userManager.user?.firstName.orEmpty()
        )
        btnStartDelivery?.text = translations.getTranslation("bilings_mccoins_reward_delivery_button")
        setBoldTypeFace(subtitleText)
    }

    // the first "{...}" part of text is shown in bold, without the braces
    private fun setBoldTypeFace(text: String) {
        // Both searches find the first occurrence. For "x} {y}", endIndex 1 is before startIndex
        // 3, so the whole string is shown plainly, braces included.
        val startIndex = text.indexOf("{")
        val endIndex = text.indexOf("}")
        // Example: "Get {50 coins} now" gives startIndex 4 and endIndex 13. That splits into "Get
        // ", "50 coins" and " now".
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
            val prefix = text.substring(0, startIndex)
            val highlighted = text.substring(startIndex + 1, endIndex)
            val suffix = text.substring(endIndex + 1)

            val span = SpannableStringBuilder()
            span.append(prefix)

            // The span range is taken from the builder's length after the prefix. For the example,
            // the range is 4 to 12, so the bold covers exactly the eight highlighted characters.
            val futuraStart = span.length
            val futuraEnd = futuraStart + highlighted.length

            span.append(highlighted)
            // When the font cannot be loaded, getFont returns null and the span is skipped. The
            // text still appears without braces, just not in bold.
            ResourcesCompat.getFont(McApplication.app, il.co.calrivia.R.font.narkisblock_bold)?.let {
                span.setSpan(TypefaceSpan(it), futuraStart, futuraEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            span.append(suffix)
            tvSubTitle?.text = span
        } else {
            // With no valid brace pair the text is shown unchanged, braces included.
            tvSubTitle?.text = text
        }
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        btnStartDelivery?.setOnClickListener {
            // Dismissing the sheet and starting delivery happen only in onLoggedIn. Nothing is
            // done here for a user who never completes login.
            McApplication.app.userManager.requireLogin(object: UserManager.UserLoginListener {
                override fun onLoggedIn(user: User) {
                    dismissAllowingStateLoss()
                    McApplication.app.orderManager.startDeliveryFlow()
                }
            })
        }
    }
}
