/*
 * Shows the meal cards offered by the current order's selected store as scrollable icon tabs tied
 * to a ViewPager2 of card pages. The card map is read once when the fragment is built; initViews
 * binds the views and starts with the "no card chosen" panel showing, and initAdapters then builds
 * tabs and pages from one filtered, sorted list so a tab's index is its page's index. Tab taps and
 * page swipes select each other. An optional preselected card id is selected and centered after
 * layout; otherwise no tab is selected until the user picks one.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.MealCard
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import unnamed.MealCardFragmentsAdapter

class MealCardsFragment : McBaseFragment() {

    var tvTitle: InManageTextView? = null
    var tlMealCards: TabLayout? = null
    var vpMealCardsViewPager: ViewPager2? = null
    var tvNoCardChosen: InManageTextView? = null
    var llNoCardChosen: LinearLayout? = null
    private var adapter: MealCardFragmentsAdapter? = null
    var mealCardsHashMap: HashMap<String, MealCard>? = null

    var preSelectedMealCard: String? = null

    /**
     * Runs at construction, so app() must already be usable and the map is the one present at that
     * moment.
     */
    init {
        val generalDeclaration = app().generalDeclaration
        mealCardsHashMap = generalDeclaration?.mealCardHashMap
    }

    override fun getContentResource(): Int = R.layout.fragment_meal_cards

    override fun initHeader() {
        header?.initialize(
            McHeader.HeaderStyle.STANDARD,
            McHeader.IconActionType.BACK
        )
    }

    override fun initViews(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tvTitle)
        tlMealCards = view.findViewById(R.id.tlMealCards)
        vpMealCardsViewPager = view.findViewById(R.id.vpMealCardsViewPager)
        tvNoCardChosen = view.findViewById(R.id.tvNoCardChosen)
        llNoCardChosen = view.findViewById(R.id.llNoCardChosen)

        llNoCardChosen?.visibility = View.VISIBLE
        vpMealCardsViewPager?.visibility = View.GONE
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return
        tvTitle?.text = translations.getTranslation("add_meal_card_main_title")
        tvNoCardChosen?.text = translations.getTranslation("add_meal_card_main_title")
    }

    override fun initAdapters() {
        initTabsLayout()
    }

    private fun initTabsLayout() {

        val mealCardList = mutableListOf<MealCard>()

        // Resets isSelected on every card in the shared map, including cards the store filter then
        // drops.
        mealCardsHashMap?.values?.forEach { card ->
            card.isSelected = false

            // Throws IllegalStateException when there is no current order, but only if the map has
            // cards; a null selectedStore just leaves the list empty.
            val selectedStore = checkNotNull(
                    app().orderManager.currentOrder
                ).selectedStore

            selectedStore?.run {
                if (checkBitwiseIsShow(
                    this.featuresBitwise, card.branchFeatures
                )) {
                    mealCardList.add(card)
                }
            }
        }

        // Needs MealCard to be Comparable; this order is shared by the tabs and the adapter, which
        // keeps tab and page positions matched.
        mealCardList.sort()

        // Clearing tabs and tab listeners first keeps a repeated call from stacking duplicate tabs
        // or tab listeners.
        tlMealCards?.removeAllTabs()
        tlMealCards?.clearOnTabSelectedListeners()
        tlMealCards?.tabMode = TabLayout.MODE_SCROLLABLE

        // One tab for each meal card available at the selected store
        mealCardList.forEach {
            val tab = tlMealCards?.newTab()
            tab?.customView = createCustomTabView(it)
            tlMealCards?.addTab(checkNotNull(tab))
        }

        adapter = MealCardFragmentsAdapter(this, mealCardList)
        vpMealCardsViewPager?.adapter = this.adapter
        vpMealCardsViewPager?.visibility = View.GONE

        tlMealCards?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reveals the pager and jumps without animation; the page callback then selects the
            // same tab again, which TabLayout reports as a reselect, so the two listeners do not
            // loop.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    vpMealCardsViewPager?.visibility = View.VISIBLE
                    vpMealCardsViewPager?.setCurrentItem(it.position, false)
                    llNoCardChosen?.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        vpMealCardsViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the tab strip in step when the user swipes pages.
            override fun onPageSelected(position: Int) {
                tlMealCards?.getTabAt(position)?.select()
            }
        })

        preSelectedMealCard?.let {
            // Matches on the id's string form; an id not in the filtered list gives -1, so nothing
            // is preselected and the empty panel stays.
            val selectedIndex = mealCardList.indexOfFirst { it.id.toString() == preSelectedMealCard }
            if (selectedIndex != -1) {
                // Posting waits for layout, so the tab views have measured widths and positions.
                tlMealCards?.post {
                    tlMealCards?.let { tabLayout ->
                        // Select the tab
                        tabLayout.getTabAt(selectedIndex)?.select()

                        // Relies on the TabLayout's first child holding the tab views in tab
                        // order.
                        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
                        val selectedTab = tabStrip.getChildAt(selectedIndex)
                        val tabWidth = selectedTab.width
                        val tabLeft = selectedTab.left

                        // Calculate scroll position to center the selected tab
                        val scrollToX = tabLeft - (tabLayout.width - tabWidth) / 2

                        // Scroll to the calculated position
                        tabLayout.scrollTo(scrollToX, 0)
                    }

                    // Show the matching ViewPager page
                    vpMealCardsViewPager?.visibility = View.VISIBLE
                    vpMealCardsViewPager?.setCurrentItem(selectedIndex, false)
                    llNoCardChosen?.visibility = View.GONE
                }
            }
        }

        // TabLayout selects the first tab added to an empty layout, and that happened before any
        // listener was attached, so the selection is cleared here.
        if ((tlMealCards?.tabCount ?: 0) > 0 && preSelectedMealCard == null) {
            tlMealCards?.selectTab(null) //leave no tab selected
            vpMealCardsViewPager?.visibility = View.GONE
            llNoCardChosen?.visibility = View.VISIBLE //if there are cards we make them choose one
        }
    }

    private fun createCustomTabView(mealCard: MealCard): View {
        val customView = layoutInflater.inflate(R.layout.meal_card_tab, null)
        val iconImageView = customView.findViewById<ImageView>(R.id.tabImage)

        mealCard.image?.let { ImageUtils.loadImage(it, iconImageView) }

        return customView
    }

    /**
     * Parsed as (store and mealCard) == mealCard: store 0b1011 shows card 0b0011 but hides 0b0100;
     * a card value of 0 always shows.
     */
    fun checkBitwiseIsShow(store: Int, mealCard: Int) = store and mealCard == mealCard

    override fun initListeners() {
    }
}
