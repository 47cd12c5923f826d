/*
 * Shows a two-column grid of menu items taken from a category, group or sub group, and lets the
 * user drill into groups or add single items to the order. initAdapters picks the list from the
 * three current fields, builds the adapter and installs the click handler. Clicking a non-singular
 * item updates the title and records it as the current group or sub group, while clicking a
 * singular item sends an add request, sometimes after a two-choice dialog offering the coin-linked
 * version. Tapping the title steps back one level, clearing the sub group first and then the
 * group. initViews must bind the views before initListeners and initAdapters use them.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MenuItemsAdapter
import il.co.calrivia.mcdonalds.data.MenuCategory
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.utils.DialogButton
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * The three constructor fields hold the current navigation level; null means that level is not
 * selected.
 */
class UpsaleItemsFragment(var currentCategory: MenuCategory? = null, var currentGroup: MenuItem? = null, var currentSubGroup: MenuItem? = null) : McBaseFragment() {
    var rvUpsaleItems: RecyclerView? = null
    var tvSubCategoryTitle: InManageTextView? = null

    var menuItemsAdapter: MenuItemsAdapter? = null
    override fun getContentResource(): Int = R.layout.fragment_upsale_items

    override fun initViews(view: View?) {
        // With no view the fields stay null, and the later safe calls then do nothing.
        view ?: return
        this.rvUpsaleItems = view.findViewById(R.id.rvUpsaleItems)
        this.tvSubCategoryTitle = view.findViewById(R.id.tvSubCategoryTitle)
    }

    override fun initTexts(translations: Translations?) {

    }

    override fun initListeners() {
        tvSubCategoryTitle?.setOnClickListener {
            resetCurrents()
        }
    }

    private fun resetCurrents() {
        onBackHierarchyRestore()
    }

    override fun initAdapters() {
        var currentMenuItems: List<MenuItem>? = null
        val subGroup = currentSubGroup
        val category = currentCategory
        currentMenuItems = subGroup?.menuItems
        // The sub group's items are shown only when it has a list; otherwise the group's items when
        // it has a list, then the category's, then an empty list are used.
        if (subGroup != null && currentMenuItems != null) {
            // the sub group's own items are shown
        } else if (category != null && currentGroup?.menuItems == null) {
            // This branch is taken whenever a category exists and the group has no list, including
            // when no group is selected at all.
            currentMenuItems = category.itemsArr
        } else {
            currentMenuItems = (currentGroup?.menuItems ?: ArrayList())
        }

        menuItemsAdapter = MenuItemsAdapter(currentMenuItems.toMutableList(), false)
        // Span count 2 lays the items out in two columns.
        rvUpsaleItems?.layoutManager = GridLayoutManager(app(), 2)
        menuItemsAdapter?.onMenuItemClicked = object : MenuItemsAdapter.OnMenuItemClicked {
            override fun onMcCoinItemClicked(menuItem: MenuItem, position: Int) {
                app().storeMenuManager.sendAddMcMoneyItemRequestAndLaunchAdditionPickingFragment(menuItem)
            }

            override fun onRegularItemClicked(menuItem: MenuItem, position: Int, isRecommended: Boolean) {
                if (menuItem.isMenuItemSingular) {
                    //check McMoneyLinkedItem
                    var generalDeclarationResponse = app().generalDeclaration

                    val mcMoneyLinkedMap = generalDeclarationResponse?.mcmoneyLinkedItemsMap
                    // The lookup key is the item's full group, so every item sharing that group is
                    // treated as linked.
                    if (mcMoneyLinkedMap?.containsKey(menuItem.getFullGroup(menuItem)) == true) {
                        val userMcCoins = app().userManager.user?.mcCoinsBalance
                        // The balance is parsed as an Int and compared with the price, for example
                        // balance "50" against price 30 opens the dialog, while "20" falls through
                        // to the regular add.
                        if (!userMcCoins.isNullOrEmpty() && app().userManager.user?.mcCoinsBalance?.toInt()!! >= menuItem.price) {
                            val description = (app().appManager.translations as ITranslations).getTranslation("mcmoney_linked_item_popup_content")
                            // Only the "[item_name]" placeholder is replaced, with the item's
                            // group name; text without it is shown as is.
                            val descriptionTemp = if(description.contains("[item_name]")) description.replace("[item_name]",menuItem.groupName) else description
                            val description_mc = (app().appManager.translations as ITranslations).getTranslation("mcmoney_linked_item_popup_btn_mc")
                            val description_cont = (app().appManager.translations as ITranslations).getTranslation("mcmoney_linked_item_popup_btn_continue")
                            app().dialogManager.showTwoChoiceDialog("",
                                descriptionTemp,
                                DialogButton(description_mc,
                                        DialogInterface.OnClickListener { dialog, p ->
                                            val MeitNumber =  mcMoneyLinkedMap[menuItem.getFullGroup(menuItem)]?.meitNumber
                                            // The item is tagged with the linked entry's MEIT
                                            // number before the coin request is sent.
                                            menuItem.MEITNumber = MeitNumber.toString();
                                            app().storeMenuManager.sendAddMcMoneyItemRequestAndLaunchAdditionPickingFragment(menuItem)
                                            tvSubCategoryTitle?.visibility = View.GONE

                                        }),
                                DialogButton(description_cont, DialogInterface.OnClickListener { dialog, p ->
                                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPicking(menuItem, menuItem.getFullGroup(menuItem), isRecommended)
                                }))
                            // Returning here skips the regular add below, leaving the choice to
                            // the dialog buttons.
                            return
                        }
                    }

                    // This regular add runs when the group is not linked or the balance does not
                    // cover the price.
                    app().storeMenuManager.sendAddItemRequestAndLaunchAdditionsPicking(menuItem, menuItem.getFullGroup(menuItem), isRecommended)
                    tvSubCategoryTitle?.visibility = View.GONE
                } else {
                    updateSubTitleForGroupItem(menuItem)
                    // Only an item whose g3 is non-zero becomes the current sub group.
                    if (menuItem.g3 != 0) {
                        currentSubGroup = menuItem
                    }
                    // The group is set only when empty, so a deeper click keeps the first group
                    // chosen.
                    if (currentGroup == null) {
                        currentGroup = menuItem
                    }
                }
            }
        }
        rvUpsaleItems?.adapter = menuItemsAdapter
        // The title is hidden when the category's own list is shown, judged by list equality.
        if (currentCategory?.itemsArr == currentMenuItems) {
            tvSubCategoryTitle?.visibility = View.GONE
        } else {
            (currentSubGroup ?: currentGroup)?.let {
                // Both branches of the inner expression yield it, so the title shows the sub group
                // when set, otherwise the group.
                updateSubTitleForGroupItem((if (isValidHierarchyToRestore()) it else null) ?: it)
            }
        }
    }

    private fun updateSubTitleForGroupItem(menuItem: MenuItem?) {
        tvSubCategoryTitle?.visibility = if (menuItem != null) View.VISIBLE else View.GONE
        if (menuItem != null) {
            val marker = " > "
            // Right-to-left layouts prefix " < " while others suffix " > ", for example "Burgers"
            // becomes " < Burgers" or "Burgers > ".
            val formattedTitle = if (app().languageManager.isRTL) " < ${menuItem.title}" else "${menuItem.title}$marker"
            // An empty title clears the text but leaves the view visible.
            tvSubCategoryTitle?.text = if (menuItem.title.isNotEmpty()) formattedTitle else ""
        }
    }

    private fun isValidHierarchyToRestore(): Boolean {
        val orderType = NumberUtils.getNumberFromStringInteger(app().orderManager.orderType)
        // True only when each of the sub group and group is null or available for the order type,
        // and a category exists and is available.
        return isGroupNullOrAvailableToRestore(currentSubGroup, orderType)
                && isGroupNullOrAvailableToRestore(currentGroup, orderType)
                && currentCategory?.isCategoryAvailableForSelectedOrderType(orderType) == true
    }

    private fun isGroupNullOrAvailableToRestore(group: MenuItem?, orderType: Int) = group == null || group.isAvailableForSelectedOrderType(orderType)

    private fun onBackHierarchyRestore() {
        // With a sub group set, the group's list is reloaded, scrolled to the sub group, and the
        // title set to the group's title.
        currentSubGroup?.let {subGroup ->
            currentGroup?.let { group ->
                group.menuItems?.let {
                    menuItemsAdapter?.setNewData(it)
                    it.indexOf(subGroup).takeIf { position -> position >= 0 }?.let { position -> rvUpsaleItems?.layoutManager?.scrollToPosition(position) }
                }
            }
            tvSubCategoryTitle?.text = currentGroup?.title
            currentSubGroup = null
        } ?: run {
            currentGroup?.let {group ->
                currentCategory?.itemsArr?.let { categoryItems ->
                    menuItemsAdapter?.setNewData(categoryItems)
                    // The scroll target is two positions past the group's index, for example index
                    // 3 scrolls to 5.
                    categoryItems.indexOf(group).takeIf { position -> position >= 0 }?.let { position -> rvUpsaleItems?.layoutManager?.scrollToPosition(position + 2) }
                }
                // After this, both levels are null, so a further tap only hides the title.
                currentGroup = null // Last Group [Category Groups]
            }
            tvSubCategoryTitle?.visibility = View.GONE
        }
    }

}
