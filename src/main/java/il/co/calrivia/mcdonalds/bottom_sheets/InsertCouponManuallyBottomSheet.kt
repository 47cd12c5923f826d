/*
 * A bottom sheet where the user types a coupon code by hand. An input filter keeps the text to
 * ASCII letters and digits. A text watcher copies every change into coupon and calls
 * validateCoupon, which switches the apply button, the field border and the delete icon between an
 * empty look and a filled look. The apply button hands the current code to a registered listener
 * but does not close the sheet itself. The delete icon clears the field, and that clear passes
 * through the same watcher.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

import kotlin.text.Regex

class InsertCouponManuallyBottomSheet  : BaseBottomSheet()
{
    private var tvTitle: InManageTextView? = null
    private var ivLogo: ImageView?  =null
    private var ivClose: ImageView? = null
    private var edtCoupon: InManageEditText? = null
    private var tvApplyCoupon: InManageTextView? = null
    private var icDelete: ImageView? = null
    private var rlEdt: RelativeLayout? = null

    private var onCouponEnteredListener: OnCouponEnteredListener? = null


    /**
     * Mirrors the field's text. It is updated only in afterTextChanged, so it starts empty and
     * follows every edit, including the clear from the delete icon.
     */
    var coupon: String = ""

    fun getOnCouponEnteredListener(): OnCouponEnteredListener? {
        return onCouponEnteredListener
    }

    fun setOnCouponEnteredListener(onCouponEnteredListener: OnCouponEnteredListener?) {
        this.onCouponEnteredListener = onCouponEnteredListener
    }

    override fun getContentResource() = R.layout.bottom_sheet_insert_coupon_manually

    override fun initViews(v: View) {
        tvTitle = v.findViewById(R.id.tvTitle)
        ivLogo = v.findViewById(R.id.ivLogo)
        ivClose = v.findViewById(R.id.ivCloseDialog)

        edtCoupon = v.findViewById(R.id.edtCoupon)
        tvApplyCoupon = v.findViewById(R.id.tvApplyCoupon)

        icDelete = v.findViewById(R.id.icDelete)

        rlEdt = v.findViewById(R.id.rlEdt)

        // The delete icon stays hidden until validateCoupon sees non-empty text.
        icDelete?.visibility = View.GONE


        edtCoupon?.typeface = ResourcesCompat.getFont(requireContext(), il.co.calrivia.R.font.speedee)

        // accept only alphanumeric input
        edtCoupon?.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            val testAlpAndNums = Regex("^[a-zA-Z0-9]+\$")
            // source is only the chunk being inserted, not the whole field. Each chunk must be
            // entirely letters or digits, or it is dropped as a whole. For example, typing "A"
            // passes, but pasting "AB-12" inserts nothing.
            val ifPasses =
                testAlpAndNums.matches(source.toString())

            // Deletions arrive as an empty source. The regex's "+" would reject them, so they are
            // let through before the check.
            if(source.toString().isEmpty())
                return@InputFilter source

            if(!ifPasses)
            {
                return@InputFilter ""
            }
            else
            {
                return@InputFilter source
            } } )
    }

    override fun initTexts(v: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("mobile_coupon_popup_enter_coupon")
        edtCoupon?.hint = translations.getTranslation("mobile_coupon_popup_place_holder")
        tvApplyCoupon?.text = translations.getTranslation("mobile_coupon_confirm_btn_title")

        ivLogo?.setImageDrawable(McApplication.app.resources.getDrawable(R.drawable.ic_big_coupon))

        // Layout params are in pixels, so the logo's size is fixed at 180 px whatever the screen
        // density.
        ivLogo?.layoutParams?.width = 180
        ivLogo?.layoutParams?.height = 180

        // Focuses the coupon field when the texts are set up.
        edtCoupon?.requestFocus()
        edtCoupon?.performClick()
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Sends the latest text to the listener. Closing the sheet or rejecting the code is left
        // to that listener.
        tvApplyCoupon?.setOnClickListener {
            onCouponEnteredListener?.onCouponEntered(coupon)
        }

        edtCoupon?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                coupon = s.toString()

                validateCoupon(coupon)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        icDelete?.setOnClickListener {
            // Replacing the text fires afterTextChanged with "", so validateCoupon restores the
            // empty look and hides this icon again.
            edtCoupon?.text = Editable.Factory().newEditable("")
        }
    }

    /**
     * Has two visual states. Empty text makes apply unclickable on a grey button and hides delete.
     * Any text makes apply clickable on a yellow button with green text and shows delete, and the
     * field border changes with each state.
     */
    fun validateCoupon(coupon: String)
    {
        if (coupon.isEmpty())
        {
            tvApplyCoupon?.isClickable = false
            tvApplyCoupon?.background =  McApplication.app.resources.getDrawable(R.drawable.grey_button_with_shadow)
            rlEdt?.background = McApplication.app.resources.getDrawable(R.drawable.button_empty_green_border)
            tvApplyCoupon?.setTextColor(McApplication.app.getColor(R.color.white))
            icDelete?.visibility = View.GONE
        }
        else
        {
            tvApplyCoupon?.isClickable = true
            tvApplyCoupon?.background = McApplication.app.resources.getDrawable(R.drawable.yellow_button_with_shadow)
            tvApplyCoupon?.setTextColor(McApplication.app.getColor(R.color.green_text_color))
            icDelete?.visibility = View.VISIBLE
            rlEdt?.background = McApplication.app.resources.getDrawable(R.drawable.bg_yellow_border_drop_shadow)
        }
    }

    /**
     * Receives the raw code exactly as typed, already limited to letters and digits by the filter.
     */
    interface OnCouponEnteredListener {
        fun onCouponEntered(coupon: String)
    }
}
