/*
 * Backs a search results list in which each row is a menu item, a category title, a "previous
 * searches" title or a single past search. Every data object reports a numeric view type, and that
 * number picks both the view holder class and the row layout. Each holder looks up its views once
 * when it is built and then fills them on every bind. Menu item rows also choose between a regular
 * layout and a header layout. They read shared app-wide state (language direction, price settings,
 * label drawing) from the application object.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.adapters.MenuSearchAdapter.MenuSearchAdapterData
import il.co.calrivia.mcdonalds.data.MenuCategorySearchTitle
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.mcdonalds.data.PastSearchersTitleDataMenu
import il.co.calrivia.mcdonalds.data.PastSearchesDataMenu
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

/**
 * The four layouts are listed in the same order as the enum entries 0 to 3, so row type N and
 * layout N describe the same kind of row.
 */
class MenuSearchAdapter(mItems: List<MenuSearchAdapterData>)
    : BaseRecyclerAdapter<MenuSearchAdapterData>(
        mItems as MutableList<MenuSearchAdapterData>,
        R.layout.store_menu_item_row,
        R.layout.cell_search_result_category_title,
        R.layout.cell_previous_searches_title,
        R.layout.cell_previous_searches) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out MenuSearchAdapterData> {
        // The view type is used as an index into the enum's values, so it must equal the entry's
        // position; for example, view type 2 gives PREVIOUS_SEARCH_TITLE. A number outside 0 to 3
        // throws an index exception.
        return when (MenuSearchAdapterData.SearchViewAdapterDataEnum.values()[viewType]) {
            MenuSearchAdapterData.SearchViewAdapterDataEnum.MENU_ITEM -> MenuItemViewHolder(view)
            MenuSearchAdapterData.SearchViewAdapterDataEnum.MENU_ITEM_CATEGORY_TITLE -> MenuCategoryTitleViewHolder(view)
            MenuSearchAdapterData.SearchViewAdapterDataEnum.PREVIOUS_SEARCH_TITLE -> PreviousSearchTitleViewHolder(view)
            MenuSearchAdapterData.SearchViewAdapterDataEnum.PREVIOUS_SEARCH -> PreviousSearchViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Each data object supplies its own type number, which later picks the holder in
        // onCreateViewHolder.
        return data[position].viewType
    }

    private inner class PreviousSearchViewHolder internal constructor(view: View) : RecyclerViewHolder<PastSearchesDataMenu>(view) {
        private val tvPreviousSearch: InManageTextView = view.findViewById(R.id.tvPreviousSearch)

        override fun updateRowData(item: PastSearchesDataMenu, position: Int, payloads: List<PastSearchesDataMenu>) {
            tvPreviousSearch.text = item.pastSearchData
        }
    }

    private inner class PreviousSearchTitleViewHolder internal constructor(view: View) : RecyclerViewHolder<PastSearchersTitleDataMenu>(view) {
        private val tvPreviousSearchTitle: InManageTextView = view.findViewById(R.id.tvPreviousSearchTitle)

        override fun updateRowData(item: PastSearchersTitleDataMenu, position: Int, payloads: List<PastSearchersTitleDataMenu>) {
            tvPreviousSearchTitle.text = item.pastSearchDataTitle
            
            // The text view's current typeface is passed back in, so the font family stays the
            // same and only the bold style is added.
            with(tvPreviousSearchTitle) {
                setTypeface(typeface, Typeface.BOLD)
            }
        }
    }

    private inner class MenuCategoryTitleViewHolder internal constructor(view: View) : RecyclerViewHolder<MenuCategorySearchTitle>(view) {
        private val tvSearchCategoryTitle: InManageTextView = view.findViewById(R.id.tvSearchCategoryTitle)

        override fun updateRowData(item: MenuCategorySearchTitle, position: Int, payloads: List<MenuCategorySearchTitle>) {
            tvSearchCategoryTitle.text = item.menuItemCategorySearchTitle
        }
    }

    private inner class MenuItemViewHolder internal constructor(view: View) : RecyclerViewHolder<MenuItem>(view) {
        /**
         * When this map is null, setIcons resolves no icons, adds no views and leaves the icons
         * layout's visibility as it is.
         */
        private var menuItemIcons: HashMap<String, String>? = null

        //menu item
        private lateinit var rlRegularItemContainer: RelativeLayout
        private var title: InManageTextView? = null
        private var subTitle: InManageTextView? = null
        private var price: InManageTextView? = null
        private var saleTime: InManageTextView? = null
        private var iconsLayout: LinearLayout? = null
        private var arrowLayout: LinearLayout? = null
        private var arrow: ImageView? = null
        private var itemImage: ImageView? = null
        private var separator: ImageView? = null

        //mc money header item
        private var rlMcMoneyHeaderContainer: RelativeLayout? = null
        private var priceLayout: RelativeLayout? = null
        private var tvMcmoneyTitle: InManageTextView? = null
        private var tvMcmoneySubTitle: InManageTextView? = null
        private lateinit var label1: View
        private lateinit var label2: View
        private lateinit var ivLabel1: ImageView
        private lateinit var ivLabel2: ImageView

        init {
            rlRegularItemContainer = view.findViewById(R.id.rlRegularItemContainer)
            rlRegularItemContainer = view.findViewById(R.id.rlRegularItemContainer)
            rlMcMoneyHeaderContainer = view.findViewById(R.id.rlMcMoneyHeaderContainer)
            priceLayout = view.findViewById(R.id.priceLayout)
            tvMcmoneyTitle = view.findViewById(R.id.tvMcmoneyTitle)
            tvMcmoneySubTitle = view.findViewById(R.id.tvMcmoneySubTitle)
            title = view.findViewById(R.id.title)
            subTitle = view.findViewById(R.id.subTitle)
            price = view.findViewById(R.id.price)
            saleTime = view.findViewById(R.id.saleTime)
            iconsLayout = view.findViewById(R.id.iconsLayout)
            arrowLayout = view.findViewById(R.id.arrowLayout)
            arrow = view.findViewById(R.id.arrow)
            itemImage = view.findViewById(R.id.itemImage)
            separator = view.findViewById(R.id.separator)
            label1 = itemView.findViewById(R.id.label1)
            label2 = itemView.findViewById(R.id.label2)
            ivLabel1 = label1.findViewById(R.id.ivLabel)
            ivLabel2 = label2.findViewById(R.id.ivLabel)
        }

        override fun updateRowData(item: MenuItem, position: Int, payloads: List<MenuItem>) {
            // McMoney items show MEITName. Other items show the spannable title, and the text is
            // null when that title is absent.
            title!!.text = if (item.isMcMoneyItem) item.MEITName else item.spannableTitle?.spannableString
            tvMcmoneyTitle?.text = item.title ?: ""
            tvMcmoneySubTitle?.text = item.subtitle ?: ""
            
            // The regular and header containers are always set opposite to each other, so a
            // recycled row never shows both.
            rlRegularItemContainer.visibility = if (item.isMcMoneyHeaderItem) View.GONE else View.VISIBLE
            rlMcMoneyHeaderContainer?.visibility = if (item.isMcMoneyHeaderItem) View.VISIBLE else View.GONE

            // Header rows skip price, subtitle, icons and image binding, so those views keep
            // whatever values they had before.
            if (!item.isMcMoneyHeaderItem) {
                setPrice(price!!, separator!!, arrow!!, item)
                setGroupableMenuItem(subTitle!!, item)
                setIcons(iconsLayout!!, item)
                ImageUtils.loadImage(item.imageUrl, itemImage)
            }

            saleTime?.visibility = View.GONE
            subTitle?.visibility = View.GONE

            initItemLabels(item)
        }

        private fun setGroupableMenuItem(subTitle: InManageTextView, menuItem: MenuItem) {
            val subTitleText = menuItem.subtitle ?: ""
            subTitle.text = subTitleText
            subTitle.visibility = if (subTitleText.isEmpty()) View.GONE else View.VISIBLE
        }

        private fun setIcons(iconsLayout: View, menuItem: MenuItem) {
            val layout = iconsLayout as LinearLayout
            // The item's icon keys are resolved through menuItemIcons into image URLs.
            val urlIcons = menuItemIcons?.let { MenuItem.getUrlIcons(it, menuItem.icons) }

            urlIcons?.forEach { icon ->
                ImageView(app().applicationContext).apply {
                    adjustViewBounds = true
                    maxHeight = app().resources.getDimensionPixelSize(R.dimen.additions_picker_icons_layout_height)
                    icon?.let {
                        ImageUtils.loadImage(it, this)
                    }
                }.also {
                    layout.addView(it)
                }
            }

            // Visibility changes only when resolution ran. An empty result hides the layout and a
            // non-empty one shows it.
            urlIcons?.let {
                layout.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        private fun setPrice(priceView: InManageTextView, separator: ImageView, arrow: ImageView, menuItem: MenuItem) {
            // A layout that is not right-to-left is treated as English and gets the right-pointing
            // arrow.
            val isEnglishSdk = !app().languageManager.isRTL
            
            arrow.run {
                setImageDrawable(app().resources.getDrawable(if (isEnglishSdk) R.drawable.yellow_arrow_right else R.drawable.yellow_arrow))
                // INVISIBLE rather than GONE keeps the arrow's space, so prices stay aligned
                // whether or not the item is a group.
                visibility = if (menuItem.isGroupItem()) View.VISIBLE else View.INVISIBLE
            }

            val price = (app() as McApplication).generalDeclaration?.run {
                // Prices below one are formatted first, then trailing zeros are removed, depending
                // on the shouldRoundPrice setting.
                NumberUtils.deleteZeroAfterDecimalPoint(NumberUtils.getPriceTextSmallerThanOne(menuItem.price.toString()), shouldRoundPrice)
            }

            // The currency symbol goes before the number in left-to-right layouts and after it in
            // right-to-left ones, for example "symbol 12" versus "12 symbol".
            priceView.text = (if (isEnglishSdk) "${app().resources.getString(R.string.nis_symbol)} $price" else "$price ${app().resources.getString(R.string.nis_symbol)}")
            // A price of exactly 0.0 hides both the price and its separator.
            priceView.visibility = if (menuItem.price == 0.0) View.GONE else View.VISIBLE
            separator.visibility = if (menuItem.price == 0.0) View.GONE else View.VISIBLE
        }

        private fun initItemLabels(item: MenuItem) {
            val labels = arrayOf(ivLabel1, ivLabel2)
            // Both labels are hidden first, so a recycled row does not keep labels from an earlier
            // item. A label value of 0 leaves them hidden.
            ivLabel1.visibility = View.GONE
            ivLabel2.visibility = View.GONE
            if (item.label != 0) {
                (app() as McApplication).labelsManager.drawItemLabels(item, labels)
            }
        }
    }

    interface MenuSearchAdapterData {
        val viewType: Int

        /**
         * Each entry's viewType equals its position in the enum. Reordering the entries or
         * inserting a new one would break the index lookup in onCreateViewHolder and the layout
         * order.
         */
        enum class SearchViewAdapterDataEnum(val viewType: Int) {
            MENU_ITEM(0),
            MENU_ITEM_CATEGORY_TITLE(1),
            PREVIOUS_SEARCH_TITLE(2),
            PREVIOUS_SEARCH(3)
        }
    }
}
