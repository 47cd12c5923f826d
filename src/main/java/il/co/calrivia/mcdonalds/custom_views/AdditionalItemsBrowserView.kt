/*
 * Shows a step-by-step picker for an item's additional items. Each step is one entry of items,
 * tracked by currentShowingItemIndex. A click on an option stores its id in userSelections, moves
 * on to the next step when there is one, and then tells the listener. Picking a BundleOption that
 * has Condiment sub-condiments inserts them into items right after the current step and records
 * their count in splitIndexes under that step, so pop can take them out again. push and pop
 * animate the last two child views, fading one in and the other out. clearNavigationStack has to
 * run before the title, sub-condiment and back logic, because all three dereference splitIndexes
 * with !!.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.AdditionalItemsListViewAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.BundleOption
import il.co.calrivia.mcdonalds.data.Condiment
import il.co.calrivia.mcdonalds.interfaces.AdditionalItem
import il.co.calrivia.mcdonalds.interfaces.AdditionalItemOption
import il.co.calrivia.mcdonalds.utils.AnimationUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils

open class AdditionalItemsBrowserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    private var additionalItemClickedListener: OnAdditionalItemItemClickedListener? = null

    /**
     * Working list of steps; it grows when sub-condiments are inserted and shrinks again in
     * removeCurrentItem.
     */
    private var items: MutableList<AdditionalItem>? = null
    /**
     * Needed for the title of list. specifies the current index for the title of the list.
     */
    private var currentSelectionForTitle: Int = 0
    /**
     * holds the current index of the [.items].
     * represents the current item the browser is displaying
     */
    private var currentShowingItemIndex: Int = 0

    /**
     * holds indexes for the [.items] the are subcondiments of [AdditionalItem].
     * used mainly for low navigation stack manageing
     */
    private var splitIndexes: SparseIntArray? = null

    /**
     * Read only by show, which fades it in when it has been set.
     */
    private var optionsListView: ListView? = null
    private var pushInAnimation: Animation? = null
    private var pushOutAnimation: Animation? = null
    private var popInAnimation: Animation? = null
    private var popOutAnimation: Animation? = null

    /**
     * hold original list of items
     */
    private var originalItems: MutableList<AdditionalItem>? = null
    /**
     * holds user selection in a flat array
     */
    private var userSelections: MutableList<String?>? = null

    private var isLTR: Boolean = false

    /**
     * Receives the clicked option, whether no further step follows it, and whether any stored
     * selection differs from the selections held by originalItems.
     */
    interface OnAdditionalItemItemClickedListener {
        fun onAdditionalItemClicked(itemClicked: AdditionalItemOption, isLastItemToDisplay: Boolean, isSelectionChanged: Boolean)
    }

    /**
     * The animation fields are declared above this block, so their null initializers run first and
     * cannot overwrite what initAnimations assigns.
     */
    init {
        initAnimations()
    }

    /**
     * Highlighting comes first, then the selection is stored, then navigation happens, and the
     * listener is called last, so it sees the browser already moved to the next step.
     */
    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view1, position, _ ->
        val listView = parent as ListView
        updateSelectedListItemView(listView, position)
        val item = listView.getItemAtPosition(position) as AdditionalItemOption

        if (item.id != null) {
            saveUserSelectionIndex(currentShowingItemIndex, item.id)
        }

        // This has to be computed before push, because push increments currentShowingItemIndex and
        // may grow items, which would change the answer.
        val next = hasNext(item)
        if (next) {
            push(item)
        }

        val isSelectionChanged = selectionChanged
        additionalItemClickedListener?.onAdditionalItemClicked(item, !next, isSelectionChanged)
    }

    /**
     * True when at least one non-null stored id is not the selected id of any original item. For
     * example, with original selections A and B, the list [A, null, C] gives true and [B, A] gives
     * false; an empty or all-null list gives false.
     */
    private val selectionChanged: Boolean
        get() {
            if (userSelections == null || originalItems == null) {
                return false
            }
            val newlySelectedItems = userSelections!!.filterNotNull()
            if (newlySelectedItems.isNotEmpty()) {
                var containsAtLeastOneNewSelection = false
                for (newlySelectedItem in newlySelectedItems) {
                    if (originalItems!!.none { it.getSelectedItem()?.id == newlySelectedItem }) {
                        containsAtLeastOneNewSelection = true
                        break
                    }
                }
                return containsAtLeastOneNewSelection
            }
            return false
        }

    /**
     * Assumes the list's adapter is an AdditionalItemsListViewAdapter; the cast throws otherwise.
     */
    private fun updateSelectedListItemView(listView: ListView, itemPosition: Int) {
        val additionalItemsListViewAdapter = listView.adapter as AdditionalItemsListViewAdapter
        additionalItemsListViewAdapter.selectedPosition = itemPosition
        additionalItemsListViewAdapter.notifyDataSetChanged()
    }

    /**
     * Only Condiment entries are inserted, placed just after the current step. For example, at
     * index 1 with two condiments they land at indexes 2 and 3, and splitIndexes gets 1 → 2.
     */
    protected fun addSubCondimentsToItemsArray(itemClicked: BundleOption) {
        val subCondiments = itemClicked.condiments.filterIsInstance<Condiment>()
        if (subCondiments.isNotEmpty()) {
            // The copy is taken before inserting, so it holds the list as it was without these
            // sub-condiments.
            originalItems = items?.toMutableList()
            for ((j, subCondiment) in subCondiments.withIndex()) {
                items?.add(currentShowingItemIndex + 1 + j, subCondiment)
            }
            splitIndexes?.put(currentShowingItemIndex, subCondiments.size)
        }
    }

    /**
     * Appends, in order, the selected option id of each condiment of the item's selected
     * BundleOption; a null condiment adds a null entry.
     */
    private fun setUserSelectionSubCondiment(item: AdditionalItem?) {
        if (item?.getSelectedItem() is BundleOption) {
            val bundleOption = item.getSelectedItem() as BundleOption?
            if (bundleOption!!.hasCondiments()) {
                for (condiment in bundleOption.condiments) {
                    userSelections?.add(condiment?.getSelectedOptionId())
                }
            }
        }
    }

    /**
     * Spans the full width, takes its height from the option count, and sits at the parent's
     * bottom.
     */
    private fun createOptionsViewParams(itemOptions: List<*>?): ViewGroup.LayoutParams {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getOptionsListViewHeight(itemOptions))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        return layoutParams
    }

    /**
     * Adds the title height to one row per option, subtracts the top margin, adds 5 and truncates.
     * For example, title 40, row 50, 3 options and margin 10 give 40 + 150 − 10 + 5 = 185. A null
     * list gives MATCH_PARENT.
     */
    private fun getOptionsListViewHeight(items: List<*>?): Int {
        val itemHeight = resources.getDimensionPixelSize(R.dimen.additional_item_row_height).toFloat()
        val titleHeight = resources.getDimensionPixelSize(R.dimen.additional_browser_title_height).toFloat()
        val topMargin = resources.getDimensionPixelSize(R.dimen.additional_items_browser_list_view_margin_top)
        if (items != null) {
            return (titleHeight + itemHeight * items.size + (-1 * topMargin + 5)).toInt()
        }
        return RelativeLayout.LayoutParams.MATCH_PARENT
    }

    /**
     * Returns the first index whose option id equals id, or -1 when there is no match or the list
     * is null.
     */
    private fun getLocationOptionById(itemOptions: List<AdditionalItemOption?>?, id: String?): Int {
        if (itemOptions != null) {
            for (i in itemOptions.indices) {
                if (itemOptions[i]?.id == id) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Builds "change" or "chose", then the item title, then a step counter. It also updates
     * currentSelectionForTitle as a side effect.
     */
    private fun getViewTitle(item: AdditionalItem?): String {
        val translations = McApplication.app.appManager.translations as ITranslations
        val sauce = translations.getTranslation("mobile_item_sauce")
        val change = translations.getTranslation("mobile_item_change")
        val chose = translations.getTranslation("mobile_item_chose")
        val of = translations.getTranslation("mobile_item_of")

        val title = StringBuilder()
        title.append(if (item != null && item.isValid()) change else chose).append(" ")
        // Uses the sauce word only when there is exactly one original item and it is a Condiment.
        title.append(if (originalItems?.size == 1 && item is Condiment) sauce else item?.title)
        if ((originalItems?.size ?: 0) > 1 && !isShowinSubCondiment) {
            // The step number is the index plus one, less the sub-condiments inserted before it, so
            // building a step's title again, or after going back, gives the same number; e.g. index
            // 3 after two sub-condiments inserted at index 0 gives 2.
            currentSelectionForTitle = currentShowingItemIndex + 1 - (0 until splitIndexes!!.size()).filter { splitIndexes!!.keyAt(it) < currentShowingItemIndex }.sumOf { splitIndexes!!.valueAt(it) }

            title.append(" " + currentSelectionForTitle + " " + of + " " + originalItems?.size)
        }
        return title.toString()
    }

    /**
     * For each key of splitIndexes, the range runs from key + 1 to key + 1 plus the value stored
     * at key + 1, inclusive. SparseIntArray gives 0 for an absent key, so, for example, key 1 with
     * nothing stored at 2 covers index 2 only.
     */
    private val isShowinSubCondiment: Boolean
        get() {
            val splitIndexSize = splitIndexes!!.size()
            if (splitIndexSize > 0) {
                for (i in 0 until splitIndexSize) {
                    val splitIndex = splitIndexes!!.keyAt(i)
                    val startSubCondimentIndex = splitIndex + 1
                    val endSubCondimentIndex = startSubCondimentIndex + splitIndexes!![startSubCondimentIndex]
                    if (startSubCondimentIndex <= currentShowingItemIndex && currentShowingItemIndex <= endSubCondimentIndex) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * For example, with 3 items at index 2, a plain option gives false and the listener is told
     * this was the last step; a BundleOption with condiments gives true, since choosing it inserts
     * further steps.
     */
    protected fun hasNext(currentItem: AdditionalItemOption): Boolean {
        return currentShowingItemIndex < items!!.size - 1 || currentItem is BundleOption && currentItem.hasCondiments()
    }

    /**
     * Restores items from the copy when one exists, so any inserted sub-condiments are dropped,
     * then starts again at the first step with no child views.
     */
    private fun clearNavigationStack() {
        if (originalItems != null)
            items = ArrayList(originalItems!!)
        splitIndexes = SparseIntArray()
        currentShowingItemIndex = 0
        removeAllViews()
    }

    /**
     * Resets the navigation first, then fades optionsListView in over 300 ms when it is set.
     */
    private fun show() {
        clearNavigationStack()
        if (items != null && !items!!.isEmpty()) {
        }

        if (optionsListView != null) {
            optionsListView!!.startAnimation(AnimationUtils.fadeIn(300, optionsListView!!))
        }
    }

    /**
     * Going back is possible only while a previous step's view is still attached under the current
     * one.
     */
    fun canGoBack(): Boolean {
        return childCount > 1
    }

    fun goBack() {
        pop()
    }

    /**
     * The animations start before the index changes; removeCurrentItem uses the index before it is
     * decremented to find which step inserted sub-condiments.
     */
    private fun pop() {
        startPopAnimations()
        removeCurrentItem()
        currentShowingItemIndex--
    }

    /**
     * Takes the count stored for the step before the current one (0 when none, which removes
     * nothing) and deletes from the highest position down, so lower positions stay valid. For
     * example, at index 2 with splitIndexes 1 → 2, it removes index 3 and then index 2.
     */
    private fun removeCurrentItem() {
        val itemsToRemove = splitIndexes!![currentShowingItemIndex - 1]
        var i = itemsToRemove - 1
        while (i >= 0) {
            LoggingHelper.d("removing a subCondiment")
            items!!.removeAt(currentShowingItemIndex + i)
            try {
                // A selection list too short for that position throws here; the exception is caught
                // so item removal still goes on.
                userSelections!!.removeAt(currentShowingItemIndex + i)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            i--
        }
        LoggingHelper.d("items", "items: " + items)
    }

    private fun push(currentShowingItem: AdditionalItemOption) {
        LoggingHelper.entering()
        // The returned item is not used; the call is made for its insertion side effect, which has
        // to happen while the index still points at the clicked step.
        getNext(currentShowingItem)
        currentShowingItemIndex++
        startPushAnimations()
    }

    /**
     * Needs at least two child views; getChildAt returns null for an index that is out of range.
     */
    private fun startPushAnimations() {
        getChildAt(childCount - 2).startAnimation(pushOutAnimation)
        getChildAt(childCount - 1).startAnimation(pushInAnimation)
    }

    private fun startPopAnimations() {
        getChildAt(childCount - 2).visibility = View.VISIBLE
        getChildAt(childCount - 2).startAnimation(popInAnimation)
        getChildAt(childCount - 1).startAnimation(popOutAnimation)
    }

    private fun getNext(currentShowingItem: AdditionalItemOption?): AdditionalItem {
        LoggingHelper.entering()
        if (currentShowingItem is BundleOption && (currentShowingItem as BundleOption?)!!.hasCondiments()) {
            addSubCondimentsToItemsArray(currentShowingItem)
        }
        return items!![currentShowingItemIndex + 1]
    }

    private fun initAnimations() {
        pushInAnimation = AnimationUtils.fadeIn(250L)
        pushOutAnimation = AnimationUtils.fadeOut(250L)
        pushOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // Hides the previous step's view once it has faded out, using the child count at that
            // moment.
            override fun onAnimationEnd(animation: Animation) {
                getChildAt(childCount - 2).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        popInAnimation = AnimationUtils.fadeIn(250L)
        popOutAnimation = AnimationUtils.fadeOut(250L)
        popOutAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // Detaches the view that faded out, so childCount falls and canGoBack reflects the new
            // top.
            override fun onAnimationEnd(animation: Animation) {
                removeViewAt(childCount - 1)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * For example, [A] with index 3 becomes [A, null, null, C], while index 0 replaces A.
     */
    private fun saveUserSelectionIndex(index: Int, selectionId: String?) {
        LoggingHelper.entering(userSelections.toString())
        // Missing earlier slots are filled with null, so an index past the end is stored at that
        // index.
        while (userSelections!!.size < index) {
            userSelections!!.add(null)
        }
        if (index > userSelections!!.size - 1) {
            userSelections!!.add(selectionId)
        } else {
            userSelections!!.set(index, selectionId)
        }
        LoggingHelper.d(userSelections.toString())
    }

    /**
     * Sets purchaseCount on each option found in the user's purchase history and returns the
     * BundleOptions in their input order.
     */
    private fun sortAdditionalItemsByPurchaseHistory(itemOptions: List<AdditionalItemOption?>?): List<AdditionalItemOption?>? {
        LoggingHelper.entering()
        // The list is returned unchanged when it is null, has at most one entry, or does not start
        // with a BundleOption.
        if (itemOptions == null || itemOptions.size <= 1 || itemOptions[0] !is BundleOption) {
            return itemOptions
        }

        val user = McApplication.app.userManager.user!!
        if (!McApplication.app.userManager.isLoggedIn || !user.hasAdditionalItemsPurchaseHistory()) {
            return itemOptions
        }

        val userAdditionalItemPurchaseHistory = user.additionalItemPurchaseHistory!!

        val bundleOptions = itemOptions.filterIsInstance<BundleOption>()
        val sortedAdditionalItems: MutableList<AdditionalItemOption?> = ArrayList()
        // Every entry is cast to BundleOption, so a list that mixes in other option types throws
        // here.
        for (itemOption in itemOptions) {
            val bundleOption = itemOption as BundleOption
            val itemId = bundleOption.id
            if (userAdditionalItemPurchaseHistory.containsKey(itemId)) {
                val purchaseCount = userAdditionalItemPurchaseHistory[itemId]
                val purchaseCountInteger = if (purchaseCount != null) NumberUtils.getNumberFromStringInteger(purchaseCount) else null
                bundleOption.purchaseCount = purchaseCountInteger!!
            }
        }
        sortedAdditionalItems.addAll(bundleOptions)
        return sortedAdditionalItems
    }
}
