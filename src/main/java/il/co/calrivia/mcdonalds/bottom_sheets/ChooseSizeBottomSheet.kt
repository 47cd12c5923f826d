/*
 * Shows a sheet the user cannot cancel, where they pick a size for the item held in the shared
 * item-picker view model and, for regular items, a quantity, then hands both to onSizeChanged. The
 * constructor supplies the options and quantity bounds, but initViews replaces the options and the
 * selection with those in the current AddItemResponse when it has options. initAdapters builds the
 * grid from whichever values are held at that point. The price line is recomputed from that
 * response whenever the response changes or another size is picked, and amount is the one counter
 * that the plus and minus buttons, their icons and the quantity text all follow.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.SizeOptionsAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.SizeOption
import il.co.calrivia.mcdonalds.server_responses.AddItemResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView
import java.util.Locale

class ChooseSizeBottomSheet(sizeOptions: List<SizeOption>, maxDuplicateAmount: Int, minDuplicateAmount: Int) :
    BaseBottomSheet() {
    /**
     * No-argument constructor, as fragments need for recreation; it gives an empty option list and
     * both bounds 0, so amount, starting at 1, can never rise and can fall once, to 0.
     */
    constructor() : this(ArrayList(), 0, 0)

    interface OnSizeChanged {
        // amount is the quantity text as shown in tvAmountInt, not the amount field itself.
        fun onSizeSelected(item: SizeOption, amount: String)
    }

    /**
     * Invoked from onDismiss after the base dismissal, so it runs whichever way the sheet closes.
     */
    var onDismissCallback: (() -> Unit)? = null

    private var ivClose: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var rvSizeOptions: RecyclerView? = null
    private var tvPrice: InManageTextView? = null
    private var viewSeparator: View? = null
    private var tvAddToTray: InManageTextView? = null
    private var rlBottomLayout: ConstraintLayout? = null
    var sizeOptionSelected: SizeOption = SizeOption()
    var maxDuplicateAmount: Int = 1
    var minDuplicateAmount: Int = 1
    var amount: Int = 1
    private var sizeOptions: List<SizeOption> = ArrayList()
    private var sizeOptionsAdapter: SizeOptionsAdapter? = null
    var onSizeChanged: OnSizeChanged? = null
    var isEdit: Boolean = false
    private var rlAmount: ConstraintLayout? = null
    private var ivIncrease: ImageView? = null
    private var tvAmountText: InManageTextView? = null
    private var ivDecrease: ImageView? = null
    private var tvAmountInt: InManageTextView? = null


    init {
        // Preselects the size the current response already holds; initViews overwrites this with
        // the option matched by key when the response has options.
        sizeOptionSelected = getAddItemResponse()?.selectedSizeOption ?: SizeOption()
        this.maxDuplicateAmount = maxDuplicateAmount
        this.minDuplicateAmount = minDuplicateAmount
        this.sizeOptions = sizeOptions
    }

    private fun getAddItemResponse(): AddItemResponse? {
        return McApplication.app.storeMenuManager.itemPickerViewModel.addItemResponseLiveData.value
    }

    private fun getInitialPrice() = getAddItemResponse()?.calculateTotalPrice() ?: 0.0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Taps outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_choose_size
    }

    override fun initLiveData() {
        super.initLiveData()

        // The observer is tied to this sheet's lifecycle and reprices on every new response value.
        McApplication.app.storeMenuManager.itemPickerViewModel.addItemResponseLiveData.observe(this, Observer {
            updatePrice()
        })
    }

    override fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivCloseDialog)
        tvTitle = view.findViewById(R.id.tvTitle)
        rvSizeOptions = view.findViewById(R.id.rvSizeOptions)
        rlBottomLayout = view.findViewById(R.id.rlBottomLayout)
        tvPrice = view.findViewById(R.id.tvPrice)
        viewSeparator = view.findViewById(R.id.viewSeparator)
        tvAddToTray = view.findViewById(R.id.tvAddToTray)
        rlAmount = view.findViewById(R.id.rlAmount)
        ivIncrease = view.findViewById(R.id.ivIncrease)
        tvAmountText = view.findViewById(R.id.tvAmountText)
        ivDecrease = view.findViewById(R.id.ivDecrease)
        tvAmountInt = view.findViewById(R.id.tvAmountInt)

        updateButtons()
        // Without a response or its options, the constructor's list and the selection from init
        // are kept.
        val addItemResponse = getAddItemResponse() ?: return
        val sizeOptions = addItemResponse.sizeOptions ?: return
        // Matches the option whose key equals the response's selected key; with no match a default
        // SizeOption is used, and initAdapters then preselects the first option unless that
        // default's key is above 0.
        val optionSizeDetails = sizeOptions.find {
            return@find it.sizeKey == getAddItemResponse()?.selectedSizeOptionKey
        } ?: SizeOption()

        sizeOptionSelected = optionSizeDetails
        this.sizeOptions = sizeOptions
    }

    override fun initTexts(view: View, translations: Translations) {
        tvTitle?.text = translations.getTranslation("item_choose_size")
        // For these items the quantity row is hidden and neither the amount text nor the price is
        // set here, so their price comes only from the LiveData observer or a size pick.
        val isYello = getAddItemResponse()?.addedMenuItem?.g1 == 9
        if (isYello) {
            //yello gift card
            rlAmount?.visibility = View.GONE
            if (!isEdit) {
                tvAddToTray?.text = translations.getTranslation("mobile_benefits_product_yello_btn")
            } else {
                tvAddToTray?.text = translations.getTranslation("mobile_item_options_update_tray")
            }
        } else {
            // regular product
            tvAmountText?.text = translations.getTranslation("order_button_quantity")
            if (!isEdit) {
                tvAddToTray?.text = translations.getTranslation("mobile_item_add")
            } else {
                tvAddToTray?.text = translations.getTranslation("mobile_item_update_tray")
            }
            // set text
            val duplicateCount = amount.toString()
            tvAmountInt?.text = duplicateCount
            // update price
            updatePrice()
        }
    }

    override fun initListeners() {
        // INVISIBLE rather than GONE, so the close icon still takes up its space in the layout.
        ivClose?.visibility = View.INVISIBLE
        ivIncrease?.setOnClickListener {
            updateAmountTextIncrease()
        }
        ivDecrease?.setOnClickListener {
            updateAmountTextDecrease()
        }
        // Both the add button and the price line report the current size and the displayed
        // quantity.
        tvAddToTray?.setOnClickListener {
            onSizeChanged?.onSizeSelected(sizeOptionSelected, "" + tvAmountInt?.text)
        }
        tvPrice?.setOnClickListener {
            onSizeChanged?.onSizeSelected(sizeOptionSelected, "" + tvAmountInt?.text)
        }
    }

    private fun updateAmountTextIncrease() {
        // Clamps at maxDuplicateAmount: with max 3, taps from 1 show 2, then 3, then nothing
        // changes.
        if (amount >= maxDuplicateAmount) {
            return
        }
        amount++
        val duplicateCount = amount.toString()
        tvAmountInt?.text = duplicateCount
        updateButtons()
    }

    private fun updateAmountTextDecrease() {
        // Clamps at minDuplicateAmount: with min 1, a tap at 1 does nothing, while a tap at 2
        // shows 1.
        if (amount <= minDuplicateAmount) {
            return
        }
        amount--
        val duplicateCount = amount.toString()
        tvAmountInt?.text = duplicateCount
        updateButtons()
    }

    private fun setPriceViewData(price: Double) {
        // Locale.US fixes a dot separator and two decimals, so 34.5 shows as 34.50 after the
        // nis_symbol string.
        val priceString = McApplication.app.resources.getString(R.string.nis_symbol) + String.format(Locale.US, "%.2f", price)
        tvPrice?.text = priceString
    }

    private fun updateButtons() {
        // Only the icons change at the bounds; the click handlers enforce the limits on their own.
        ivIncrease?.setImageResource(if (amount >= maxDuplicateAmount) R.drawable.ic_increase_disabled else R.drawable.ic_increase_enabled)
        ivDecrease?.setImageResource(if (amount <= minDuplicateAmount) R.drawable.ic_decrease_disabled else R.drawable.ic_decrease_enabled)
    }

    override fun initAdapters() {
        // A key above 0 counts as a real selection; otherwise the first option is preselected,
        // which needs sizeOptions to be non-empty or the indexing throws.
        val selectedKey =
            sizeOptionSelected.sizeKey.takeIf { it > 0 }?.toString() ?: sizeOptions[0].sizeKey.toString()
        // The cast needs the list object to be mutable at runtime, as the ArrayList default is.
        sizeOptionsAdapter = SizeOptionsAdapter(sizeOptions as MutableList<SizeOption>, selectedKey)
        sizeOptionsAdapter?.sizeSelectedListener = object : SizeOptionsAdapter.OnSizeSelectedListener {
            override fun onItemSelected(item: SizeOption) {
                // Picking a size updates the selection and reprices at once; onSizeChanged hears
                // nothing until a button is tapped.
                sizeOptionSelected = item
                updatePrice()
            }
        }
        // Three options per row.
        rvSizeOptions?.layoutManager = GridLayoutManager(McApplication.app, 3)
        rvSizeOptions?.adapter = sizeOptionsAdapter
    }


    private fun updatePrice() {
        // The shown price is the response's computed total with the selected size's price in place
        // of the response's own size, e.g. 30.00 + 4.50 shows 34.50 after the shekel symbol.
        val responseSizePrice = getAddItemResponse()?.let { r -> r.sizeOptions.find { it.sizeKey == r.selectedSizeOptionKey }?.price } ?: 0.0
        setPriceViewData(getInitialPrice() - responseSizePrice + sizeOptionSelected.price)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun dismissWhenBackPressed(): Boolean {
        return true
    }

    override fun isDraggable(): Boolean {
        return false
    }

    override fun onBackPressed() {
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
