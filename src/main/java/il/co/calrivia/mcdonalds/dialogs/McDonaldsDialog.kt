/*
 * Shows a bottom sheet with an optional title, content and up to two buttons (yellow btnA, white
 * btnB), and hides each part whose text is null or empty. initViews binds the views and sets their
 * visibility, button weights and dismissibility. initTexts fills the texts into those views, and
 * initListeners wires the clicks. A button click first reports to DialogClickListener, then to the
 * matching DialogButton's listener, then dismisses. isDismissible controls the close icon,
 * dragging and cancelling together.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McDonaldsDialog(
    private val title: String? = "",
    private val content: String? = "",
    private val yellowButton: DialogButton? = null,
    private val whiteButton: DialogButton? = null,
    private val isDismissible: Boolean = true,
    private val dialogClickListener: DialogClickListener? = null,
    private val isSingleButtonMode: Boolean? = false
) : BaseBottomSheet() {

    /**
     * These views stay null until initViews assigns them, so later calls use safe access.
     */
    private var ivCloseDialog: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var tvContent: InManageTextView? = null
    private var btnA: InManageTextView? = null
    private var btnB: InManageTextView? = null
    private var llButtons: LinearLayout? = null

    override fun getContentResource(): Int = R.layout.dialog_mcdonalds

    override fun initViews(view: View) {
        ivCloseDialog = view.findViewById<ImageView>(R.id.ivCloseDialog)!!
        // When the sheet is not dismissible the close icon is INVISIBLE, so it keeps its space in
        // the layout.
        ivCloseDialog?.visibility = if (isDismissible) View.VISIBLE else View.INVISIBLE
        ivCloseDialog?.isClickable = !isDismissible

        tvTitle = view.findViewById<InManageTextView>(R.id.tvTitle)!!
        tvTitle?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvContent = view.findViewById<InManageTextView>(R.id.tvContent)!!
        tvContent?.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

        btnA = view.findViewById<InManageTextView>(R.id.btnA)!!
        // Each button is shown only if its DialogButton has non-empty text.
        btnA?.visibility = if (yellowButton?.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        btnB = view.findViewById<InManageTextView>(R.id.btnB)!!
        btnB?.visibility = if (whiteButton?.text.isNullOrEmpty()) View.GONE else View.VISIBLE

        llButtons = view.findViewById(R.id.llButtons)

        // Example: both texts set gives weightSum 2; only yellow gives 1; only white falls to else
        // and gives 1; neither hides the whole row and gives 0.
        view.findViewById<LinearLayout>(R.id.llButtons).weightSum =
            when {
                // Both buttons are gone - hide the LinearLayout
                btnB?.visibility == View.GONE && btnA?.visibility == View.GONE -> {
                    view.findViewById<LinearLayout>(R.id.llButtons).apply {
                        visibility = View.GONE
                    }
                    0f
                }
                // First button is visible
                btnA?.visibility == View.VISIBLE -> {
                    // If second button is also visible, weightSum is 2
                    // If second button is gone, weightSum is 1
                    if (btnB?.visibility == View.VISIBLE) 2f else 1f
                }
                // Default weightSum
                else -> 1f
            }
        // With isDismissible false, dragging and back or outside-tap cancel no longer close the
        // sheet; button clicks still call dismiss().
        changeDraggableState(isDismissible)
        isCancelable = isDismissible

        // Single-button mode turns the content green, stretches the button row and centres it, and
        // forces btnB visible even when whiteButton has no text.
        if(isSingleButtonMode == true){
            tvContent?.setTextColor(resources.getColor(R.color.green_text_color))
            llButtons?.apply {
                layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                }
                gravity = Gravity.CENTER
            }

            btnB?.apply {
                visibility = View.VISIBLE
                // Weight 0 with WRAP_CONTENT lets btnB size to its text instead of sharing
                // weightSum.
                layoutParams = (layoutParams as LinearLayout.LayoutParams).apply {
                    width = LinearLayout.LayoutParams.WRAP_CONTENT
                    weight = 0f
                    gravity = Gravity.CENTER
                }
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                requestLayout()
            }
        }
    }

    /**
     * If the views were not yet bound in initViews, the safe calls make these assignments do
     * nothing.
     */
    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = title
        tvContent?.text = content
        btnA?.text = yellowButton?.text
        btnB?.text = whiteButton?.text
    }

    override fun initListeners() {
        // The close listener is attached only for dismissible sheets; it reports onCloseClicked
        // before dismissing.
        if (isDismissible) {
            ivCloseDialog?.setOnClickListener {
                dialogClickListener?.onCloseClicked()
                dismiss()
            }
        }
        btnA?.setOnClickListener {
            dialogClickListener?.onBtnA()
            // The DialogButton listener receives the dialog and the clicked view's id.
            yellowButton?.onClickListener?.onClick(this.dialog, it.id)
            dismiss()
        }
        btnB?.setOnClickListener {
            dialogClickListener?.onBtnB()
            whiteButton?.onClickListener?.onClick(this.dialog, it.id)
            dismiss()
        }
    }

    /**
     * Every method defaults to a no-op, so callers override only the events they need.
     */
    interface DialogClickListener {
        fun onCloseClicked() = Unit
        fun onBtnA() = Unit
        fun onBtnB() = Unit
    }
}
