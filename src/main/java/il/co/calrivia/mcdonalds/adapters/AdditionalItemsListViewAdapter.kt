/*
 * An array adapter for a list view of additional item options, where the selection is a row index
 * held in selectedPosition. initResources registers the row's views under string keys.
 * smartGetView looks those views up by the same keys to bind each row: it sets the selected or
 * plain colors, builds the text with an optional price line, and loads the image. A change to
 * selectedPosition shows only when rows are drawn again.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * selectedPosition is compared with each row's index, so a value outside the list leaves every row
 * unselected.
 */
class AdditionalItemsListViewAdapter(context: Context, item: List<AdditionalItemOption>, resourceLayout: Int, var selectedPosition: Int) : SmartArrayAdapter<AdditionalItemOption>(context, resourceLayout, item) {

    /**
     * The constructor list, which the base holds too; selectedPosition indexes into this list.
     */
    private var items: List<AdditionalItemOption> = item

    /**
     * These keys link initResources to smartGetView and must be the same in both.
     */
    private val ROOT_LAYOUT = "rootLayout"
    private val IMAGE = "image"
    private val TEXT = "text"

    private val app: McApplication = McApplication.getApp()


    /**
     * A second line with the price in parentheses is added only when extraMoney is above zero. For
     * example, an extraMoney of 3.5 gives the title, a newline, then "(" +
     * NumberUtils.getPriceText("3.5", app) + ")".
     */
    private fun getText(bundleOption: AdditionalItemOption): String {
        var itemText = bundleOption.title
        if (bundleOption.extraMoney > 0) {
            app.appManager.translations.getTranslation("currency_symbol")
            itemText = itemText + "\n" + "(" + NumberUtils.getPriceText(bundleOption.extraMoney.toString(), app) + ")"
        }

        return itemText!!
    }

    override fun getItem(position: Int): AdditionalItemOption {
        return super.getItem(position)
    }

    /**
     * Both the background and the text color are set for selected and unselected rows alike, so a
     * reused row view never keeps another row's highlight.
     */
    private fun setSelectedRowView(view: View, isSelected: Boolean) {
        val selectedBackground = if (isSelected)
            app.resources.getColor(R.color.yellow_color)
        else
            app.resources.getColor(R.color.white)
        // The view passed in is the registered root layout itself, and findViewById on a view
        // returns that view when its own id matches.
        view.findViewById<View>(R.id.rootLayout).setBackgroundColor(selectedBackground)

        (view.findViewById<View>(R.id.tvAdditionalItemTitle) as InManageTextView).apply {
            val fontType = if (app.languageManager.isRTL)
                FontManager.FontTypeEnum.NarkisBlockRegular
            else
                FontManager.FontTypeEnum.SpeedeeNeueLight

            val boldFontType = if (app.languageManager.isRTL)
                FontManager.FontTypeEnum.NarkisBlockBold
            else
                FontManager.FontTypeEnum.SpeedeeBold

            setTextColor(app.resources.getColor(if (isSelected) R.color.green_text_color else R.color.branch_row_text_color))
        }


    }

    override fun initResources(view: SmartAdapterView) {
        view ?: return
        view.put(ROOT_LAYOUT, R.id.rootLayout)
        view.put(TEXT, R.id.tvAdditionalItemTitle)
        view.put(IMAGE, R.id.ivAdditionalItemImage)
    }

    override fun smartGetView(view: SmartAdapterView?, item: Any?, position: Int) {
        view ?: return
        val option = item as AdditionalItemOption
        // Selection is positional here, unlike the id-based selection of the recycler adapters.
        val isSelected = position == selectedPosition
        view.getView(ROOT_LAYOUT)?.let { setSelectedRowView(it, isSelected) }
        view.setText(TEXT, getText(option))
        (view.viewMap?.get(IMAGE) as ImageView).apply {
            // The image is loaded only when the option has an imageUrl.
            option.imageUrl?.let {
                ImageUtils.loadImage(it, this)
            }
        }
    }


}
