/*
 * Shows menu categories as resized recycler cells and marks the selected one. The adapter hands
 * its base class the cell layout and sizing parameters. Each view holder sets the title's line
 * limit, image and styling from currentCategory. A click stores the category, which redraws every
 * row, then reports the item and its index to onItemClickListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapterWithReSizedItems
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.MenuCategory
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class MenuCategoriesAdapter(actions: MutableList<MenuCategory>, numOfVisibleItems: Double)
    : BaseRecyclerAdapterWithReSizedItems<MenuCategory>(McApplication.app, actions, R.layout.cell_menu_category, BaseRecyclerAdapterWithReSizedItems.AdapterParams(numOfVisibleItems, false, false, 18f, 20f)) {

    /**
     * The setter ignores null and the current value, so a selection can't be cleared. Any real
     * change rebinds all rows, so both the old and the new cell restyle.
     */
    var currentCategory: MenuCategory? = null
        set(value) {
            if (value != null && field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    var onItemClickListener: OnItemClickListener? = null


    inner class MenuCategoriesViewHolder(itemView: View) : RecyclerViewHolder<MenuCategory>(itemView) {

        private var isTitleBold: Boolean = false

        private val ivCategoryImage: ImageView = itemView.findViewById(R.id.ivCategoryImage)
        private val tvCategoryTitle: InManageTextView = itemView.findViewById(R.id.tvCategoryTitle)

        override fun updateRowData(item: MenuCategory, position: Int, payloads: List<MenuCategory>) {
            
            val pattern = Regex("\\s+")
            // The title is split on whitespace runs, so "Burgers" (one word, 7 chars) gets 1 line,
            // "Happy Meal" (two words) gets 2, and a single word of 13 or more characters also
            // gets 2.
            if (pattern.split(item.title).size == 1 && item.title.trim().length < 13) {
                tvCategoryTitle.maxLines = 1
            } else {
                tvCategoryTitle.maxLines = 2
            }
            tvCategoryTitle.text = item.title
            ImageUtils.loadImage(item.imageUrl, ivCategoryImage)

            // The id is compared as a string, and on a match the same imageUrl is loaded again.
            McApplication.app.storeMenuManager.themedCategories?.forEach { themeCategory ->
                if (themeCategory.categoryId.toString() == item.id) {
                    ImageUtils.loadImage(item.imageUrl, ivCategoryImage)
                }
            }

            // Selection is matched by id, not by object identity.
            isTitleBold = currentCategory?.id == item.id

            if (isTitleBold) {
                tvCategoryTitle.setTypefaceByLanguage(TypeFaceType.COND_BOLD)
                tvCategoryTitle.setTextColor(app().resources.getColor(R.color.black))
            } else {
                tvCategoryTitle.setTypefaceByLanguage(TypeFaceType.COND_MEDIUM)
                tvCategoryTitle.setTextColor(Color.parseColor("#8D8D8D"))
            }

            itemView.setOnClickListener {
                // The category is stored before the listener runs, so the callback already sees it
                // as current; clicking the selected row triggers no redraw.
                currentCategory = item
                // position of the first category with the same id, or -1 if none
                val currentPosition = mItems.indexOfFirst { category -> category.id == item.id }
                onItemClickListener?.onItemClick(item, currentPosition)
            }
        }

    }


    interface OnItemClickListener {

        fun onItemClick(item: MenuCategory, position: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out MenuCategory> {
        return MenuCategoriesViewHolder(view)
    }

    /**
     * Reports zero rows while mItems is null.
     */
    override fun getItemCount() = mItems?.size ?: 0

}
