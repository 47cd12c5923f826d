/*
 * Shows a message dialog with a title, a body and up to two buttons, hiding each view whose text
 * is empty. A button click runs that button's listener and then dismisses the dialog.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.view.View

import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.widgets.InManageTextView

class SoldierDialog(
    private val title: String? = "",
    private val content: String? = "",
    private val yellowButton: DialogButton,
    private val whiteButton: DialogButton
) : BaseDialogFragment() {

    /**
     * With these defaults every text is empty, so initViews hides all four views.
     */
    constructor() : this("", "", DialogButton(""), DialogButton(""))

    private var btnA: InManageTextView? = null
    private var btnB: InManageTextView? = null
    private var tvTitle: InManageTextView? = null
    private var tvContent: InManageTextView? = null

    override fun initViews(view: View?) {
        view ?: return
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTitle!!.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvContent = view.findViewById(R.id.tvContent)
        tvContent!!.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

        btnA = view.findViewById(R.id.btnA)
        // Visibility is decided here from the constructor values, so the buttons shown stay fixed
        // for the dialog's life.
        btnA!!.visibility = if (yellowButton.text.isNotEmpty()) View.VISIBLE else View.GONE

        btnB = view.findViewById(R.id.btnB)
        btnB!!.visibility = if (whiteButton.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Ignores translations and shows the constructor texts as given.
     */
    override fun initTexts(translations: ITranslations?) {
        tvTitle?.text = title
        tvContent?.text = content
        btnA?.text = yellowButton.text
        btnB?.text = whiteButton.text
    }

    override fun getContentResource(): Int {
        return R.layout.dialog_solder
    }

    override fun initListeners() {
        // The listener gets the dialog and the clicked view's id; dismiss runs even when no
        // listener is set.
        btnA?.setOnClickListener {
            yellowButton.onClickListener?.onClick(dialog, it.id)
            dismiss()
        }
        btnB?.setOnClickListener {
            whiteButton.onClickListener?.onClick(dialog, it.id)
            dismiss()
        }
    }

}
