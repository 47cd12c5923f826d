/*
 * Shows a bottom sheet where grill item options can be edited, kept as a map of option groups. The
 * map is deep-copied on assignment, and both lists then work on that copy. The group under key
 * "-1" feeds the main list, filtered to first-screen items. Every group feeds the expandable extra
 * list as a title followed by its items. Each edit reported by either adapter redraws both lists
 * and rechecks whether the discard button should be enabled. Save hands the copy to onSaveChanges
 * and closes the sheet.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.GrillExtraIngredientsAdapter
import il.co.calrivia.mcdonalds.adapters.GrillExtraIngredientsAdapter.GrillOptionViewData
import il.co.calrivia.mcdonalds.adapters.GrillOptionsAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.GrillItem
import il.co.calrivia.mcdonalds.data.GrillOptionsPageNumberEnum
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * onSaveChanges defaults to a no-op, so a sheet built without it closes on save and reports
 * nothing.
 */
class MealChangesBottomSheet(
    private val onSaveChanges: (itemsList: HashMap<String, MutableList<GrillItem>>) -> Unit = { _: HashMap<String, MutableList<GrillItem>> -> }
) : BaseBottomSheet() {

    private var ivCloseDialog: ImageView? = null
    private var title: InManageTextView? = null
    private var btnSaveChanges: InManageTextView? = null
    private var btnDiscardChanges: InManageTextView? = null
    private var rvIngredients: RecyclerView? = null
    private var rvExtraIngredients: RecyclerView? = null
    private var extraIngredientsTitle: InManageTextView? = null
    private var scrollView: ScrollView? = null

    // The setter stores a deep copy, so edits made here do not touch the lists the caller passed
    // in.
    var itemsList = hashMapOf<String, MutableList<GrillItem>>()
        set(value) {
            field = deepCopyItems(value)
        }

    override fun getContentResource() = R.layout.bottom_sheet_meal_changes

    // Neither back press nor dragging closes the sheet, so only the close icon or save dismisses
    // it.
    override fun isCancelable() = false

    override fun isDraggable() = false

    // Uses 95% of the screen height, for example 2000 px gives 1900. Without an activity it falls
    // back to the base height.
    override fun getExpandedHeight() = activity?.let {
        (ScreenUtils.getScreenHeightInPixels(it) * 0.95).toInt()
    } ?: super.getExpandedHeight()

    override fun initViews(view: View) {
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
        title = view.findViewById(R.id.tvTitle)
        btnSaveChanges = view.findViewById(R.id.btnSaveChanges)
        btnDiscardChanges = view.findViewById(R.id.btnDiscardChanges)
        rvIngredients = view.findViewById(R.id.rvIngredients)
        rvExtraIngredients = view.findViewById(R.id.rvExtraIngredients)
        extraIngredientsTitle = view.findViewById(R.id.extraIngredientsTitle)
        scrollView = view.findViewById<ScrollView>(R.id.scrollView).apply {
            // Once laid out, give the extra ingredients list the scroll view's measured height
            post {
                rvExtraIngredients?.let { recyclerView ->
                    val layoutParams = recyclerView.layoutParams
                    scrollView?.let { layoutParams.height = it.measuredHeight }
                    recyclerView.layoutParams = layoutParams
                }
            }
        }
        // The button starts disabled, then discardChangesButton enables it if the incoming items
        // already differ from their defaults.
        btnDiscardChanges?.apply {
            isEnabled = false
            alpha = DISABLED_BUTTON_ALPHA
        }
        discardChangesButton()
    }

    override fun initTexts(view: View, translations: Translations) {
        title?.text = translations.getTranslation("mobile_items_sidebar_special_requests")
        btnSaveChanges?.text = translations.getTranslation("save-changes")
        btnDiscardChanges?.text = translations.getTranslation("mobile_grill_options_reset_button")
        extraIngredientsTitle?.text = translations.getTranslation("mobile_items_sidebar_extra_ingredients")
    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The title's selected state toggles the extra list, so each tap either expands or
        // collapses it.
        extraIngredientsTitle?.setOnClickListener {
            it.isSelected = !it.isSelected
            rvExtraIngredients?.isVisible = it.isSelected
            if (it.isSelected) {
                // The scroll to the title runs 300 ms after the list is made visible, not straight
                // away.
                Handler(Looper.getMainLooper()).postDelayed({
                    scrollExtraIngredientsToTop()
                }, 300)
            } else {
                scrollView?.fullScroll(ScrollView.FOCUS_UP)
            }
        }

        // Sets every item back to its defaultValue rather than to the values the sheet opened
        // with. The adapters are then given the new objects.
        btnDiscardChanges?.setOnClickListener {
            resetItemsListToOriginal()
            updateAdaptersData()
            btnDiscardChanges?.isEnabled = false
            btnDiscardChanges?.alpha = DISABLED_BUTTON_ALPHA
        }

        btnSaveChanges?.setOnClickListener {
            // The map passed on is this sheet's copy. The sheet is dismissed right after.
            onSaveChanges(itemsList)
            dismissAllowingStateLoss()
        }

    }

    override fun initAdapters() {
        super.initAdapters()

        rvIngredients?.apply {
            layoutManager = LinearLayoutManager(McApplication.app,RecyclerView.VERTICAL,false)

            // A missing "-1" group gives an empty main list, which initMainIngredientsVisibility
            // then hides.
            val itemsListRes = itemsList["-1"] ?: emptyList()
            val allItemsAdapter = GrillOptionsAdapter(initItemsListForAdapter(itemsListRes), object : GrillOptionsAdapter.GrillOptionsAdapterListener {
                override fun onGrillItemChecked(item: GrillItem, didCheck: Boolean) {
                    notifyAdapters()
                }
            })
            adapter = allItemsAdapter

            initMainIngredientsVisibility()
        }

        rvExtraIngredients?.apply {
            layoutManager = LinearLayoutManager(McApplication.app,RecyclerView.VERTICAL,false)
            // The extra list is built from all groups, including "-1", in HashMap iteration order.
            val allItemsSectionsAdapter = GrillExtraIngredientsAdapter(
                getGrillOptionsItems(itemsList),
                object : GrillExtraIngredientsAdapter.GrillExtraIngredientsAdapterListener {
                    override fun onGrillItemOptionChanged(item: GrillItem, plusButton: View, minusButton: View) {
                        notifyAdapters()
                    }
                }
            )
            adapter = allItemsSectionsAdapter
        }
    }

    private fun initItemsListForAdapter(itemsList: List<GrillItem>): MutableList<GrillItem> {
        return itemsList.filter {
            it.screenNumber == GrillOptionsPageNumberEnum.FIRST.num
        }.toMutableList()
    }

    // Each group becomes a Title, from its first item's relatedItemName or "" when null, followed
    // by its items with non-blank titles. For example, [A titled "Cheese", B titled ""] gives
    // [Title, Item(A)]. An empty group throws, because first() has no element.
    private fun getGrillOptionsItems(itemsList: HashMap<String, MutableList<GrillItem>>): MutableList<GrillOptionViewData> {
        return itemsList.flatMap { (_, items) ->
            listOf(GrillOptionViewData.Title(items.first().relatedItemName ?: "")).plus(items.filter { it.title.isNotBlank() }.map {
                GrillOptionViewData.Item(it)
            })
        }.toMutableList()
    }

    private fun resetItemsListToOriginal() {
        itemsList = deepCopyItems(itemsList, useDefaultValues = true)
    }

    // Builds a new GrillItem from each item through GrillItem(it). With useDefaultValues, each new
    // item's currentValue is set to its defaultValue.
    private fun deepCopyItems(itemsList: HashMap<String, MutableList<GrillItem>>, useDefaultValues: Boolean = false): HashMap<String, MutableList<GrillItem>> {
        return HashMap(itemsList.mapValues { (_, value) ->
            value.map {
                GrillItem(it).apply { if (useDefaultValues) currentValue = defaultValue }
            }.toMutableList()
        })
    }

    // This is needed after a reset because itemsList then holds new objects that the adapters do
    // not yet have.
    private fun updateAdaptersData() {
        val itemsListRes = itemsList["-1"] ?: emptyList()
        (rvIngredients?.adapter as? GrillOptionsAdapter)?.setNewData(initItemsListForAdapter(itemsListRes))
        initMainIngredientsVisibility()
        (rvExtraIngredients?.adapter as? GrillExtraIngredientsAdapter)?.setNewData(getGrillOptionsItems(itemsList))
    }

    private fun scrollExtraIngredientsToTop() {
        scrollView?.smoothScrollTo(0, extraIngredientsTitle?.top ?: 0)
    }

    private fun initMainIngredientsVisibility() {
        rvIngredients?.apply {
            // This parses as (itemCount ?: 0) > 0, so a missing adapter counts as no data.
            val haveData = adapter?.itemCount ?: 0 > 0
            isVisible =  haveData
            // The separator in the sheet's root view is shown or hidden together with the main
            // list.
            view?.findViewById<View?>(R.id.sectionsSeparator)?.isVisible = haveData
        }
    }

    // Redraws both lists because either of them may show the item that changed.
    private fun notifyAdapters() {
        rvIngredients?.adapter?.notifyDataSetChanged()
        rvExtraIngredients?.adapter?.notifyDataSetChanged()
        discardChangesButton()
    }

    // Enables the button when any item in any group has a currentValue different from its
    // defaultValue. Otherwise it is disabled and dimmed.
    private fun discardChangesButton() {
        val isAnyItemDiff = itemsList.any { (_, items) ->
            items.any { it.currentValue != it.defaultValue }
        }
        if (isAnyItemDiff) {
            btnDiscardChanges?.apply {
                isEnabled = true
                alpha = 1f
            }
        } else {
            btnDiscardChanges?.apply {
                isEnabled = false
                alpha = DISABLED_BUTTON_ALPHA
            }
        }
    }

    companion object {
        /**
         * The alpha used to dim the discard button while it is disabled.
         */
        private const val DISABLED_BUTTON_ALPHA = 0.3f
    }
}
