/*
 * Shows the options of one AdditionalItem in a two-column grid and forwards a tapped option to
 * additionalItemChosenListener without closing the sheet. The title prefix depends on whether the
 * item already has a selected option id, and that id is also passed to the adapter. Every
 * dismissal reaches onDismiss, which fires onDismissCallback after the base handling.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.AdditionalItemOptionAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Condiment
import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class ChooseAdditionalItemOptionBottomSheet(private var additionalItem: AdditionalItem): BaseBottomSheet() {

    /**
     * The fragment framework recreates fragments through a no-argument constructor. This one
     * substitutes a new Condiment, so a recreated sheet shows that object's data rather than the
     * item that was passed in.
     */
    constructor() : this(Condiment())

    // Up to 90% of the screen height
    override fun getMaxExpandedHeight(): Int {
        // For example, a 2000 px screen gives 1800 px. With no activity attached it falls back to
        // the base expanded height.
        return activity?.let { (ScreenUtils.getScreenHeightInPixels(it) * .9).toInt() } ?: super.getExpandedHeight()
    }

    interface AdditionalItemChosenListener {
        fun additionalItemChosen(bundleOption: AdditionalItemOption)
    }

    var onDismissCallback: (() -> Unit)? = null

    var additionalItemChosenListener: AdditionalItemChosenListener? = null


    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_choose_main_item
    }

    private var ivClose: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var tvSubtitle: InManageTextView? = null
    private var rvMainOptions: RecyclerView? = null

    override fun initViews(view: View) {
        with(view) {
            ivClose = findViewById(R.id.ivCloseDialog)
            tvTitle = findViewById(R.id.tvTitle)
            tvSubtitle = findViewById(R.id.tvSubtitle)
            rvMainOptions = findViewById(R.id.rvMainOptions)
        }
    }

    override fun initTexts(view: View, translations: Translations) {
        // A null selected id means nothing has been chosen yet, so the title uses the choose key.
        // Otherwise it uses the change key. Either way the key is followed by a space and the item
        // title.
        if(additionalItem.getSelectedOptionId() == null)  {
            tvTitle?.text = translations.getTranslation("mobile_item_chose") + " " + additionalItem.title
        }else {
            tvTitle?.text = translations.getTranslation("mobile_item_change") + " " + additionalItem.title
        }
        tvSubtitle?.text = additionalItem.subtitle
    }


    /**
     * Dragging is turned off, which leaves the close icon as the visible way to close the sheet.
     */
    override fun isDraggable(): Boolean {
        return false
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismiss()
        }
    }

    override fun initAdapters() {
        super.initAdapters()
        rvMainOptions?.apply {
            // The cast is there because the adapter's constructor takes a MutableList.
            val optionsList = additionalItem.options as MutableList<AdditionalItemOption>
            val bundleSelectionAdapter = AdditionalItemOptionAdapter(optionsList,
                additionalItem.getSelectedOptionId())
            bundleSelectionAdapter.onMainItemSelectedListener = object : AdditionalItemOptionAdapter.OnMainItemSelectedListener {
                override fun onItemSelected(bundleOption: AdditionalItemOption) {
                    // The sheet stays open after a choice. Closing is left to the listener or to
                    // the user.
                    additionalItemChosenListener?.additionalItemChosen(bundleOption)
                }
            }
            adapter = bundleSelectionAdapter
            // Two columns, built with the application context instead of the RecyclerView's own
            // context.
            layoutManager = GridLayoutManager(McApplication.app, 2)
        }

    }


    override fun onDismiss(dialog: DialogInterface) {
        // super runs first, so the base dialog handling finishes before the callback. Both the
        // close icon and any other dismissal end up here.
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

}
