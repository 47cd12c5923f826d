/*
 * Wraps the bototm_sheet_mcdrive_code_from_friend layout and only binds its views into public
 * fields during initViews. initTexts and initListeners are empty, so every label and click
 * behaviour comes from the layout alone. The fields stay null until initViews runs.
 */
package il.co.calrivia.mcdonalds.bottom_sheets.mcdrive_champion

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageEditText
import il.co.calrivia.widgets.InManageTextView

class McDriveCodeFromFriendBottomSheet : BaseBottomSheet() {

    var ivClose: ImageView? = null
    var ivMcLogo: ImageView? = null
    var tvTitle: InManageTextView? = null
    var rlButtons: RelativeLayout? = null
    var rlEdt1: RelativeLayout? = null
    var etDrop1: InManageEditText? = null
    var icDelete: ImageView? = null
    var tvOk: InManageTextView? = null

    override fun getContentResource(): Int = R.layout.bototm_sheet_mcdrive_code_from_friend

    /**
     * No click handlers are attached, so ivClose, icDelete and tvOk do nothing from this class.
     */
    override fun initListeners() {

    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        ivMcLogo = view.findViewById(R.id.ivMcLogo)
        tvTitle = view.findViewById(R.id.tvTitle)
        rlButtons = view.findViewById(R.id.rlButtons)
        rlEdt1 = view.findViewById(R.id.rlEdt1)
        etDrop1 = view.findViewById(R.id.etDrop1)
        icDelete = view.findViewById(R.id.icDelete)
        tvOk = view.findViewById(R.id.tvOk)
    }

    /**
     * No translations are applied, so tvTitle and tvOk keep the layout's text.
     */
    override fun initTexts(view: View, translations: Translations) {

    }
}
