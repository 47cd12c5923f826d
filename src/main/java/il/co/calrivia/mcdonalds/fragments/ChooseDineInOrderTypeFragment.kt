/*
 * Lets the user choose how an order at the chosen store will be received: a packing type from the
 * list handed to the secondary constructor. Depending on the count, the types appear as a grid in
 * rvOptions (2, 3 or 4) or as one tappable view showing the first type. A tap on a type stores it
 * in selectedPackingType and turns the Continue button active. Continue then sends ids "1", "2"
 * and "4" straight to the order manager, while "128" goes through login and a pushed
 * ChooseCarFragment that reports back through listener. The header back icon, the store row and
 * onBackPressed all clear the store choice and switch to the stores tab.
 */
package il.co.calrivia.mcdonalds.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.DineInOptionsAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.Car
import il.co.calrivia.mcdonalds.data.PackingType
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class ChooseDineInOrderTypeFragment : McBaseFragment {

    private var rvOptions: RecyclerView? = null
    private var tvTitle: InManageTextView? = null
    private var tvSubTitle: InManageTextView? = null
    private var tvContinue: InManageTextView? = null
    private var tvStoreName: InManageTextView? = null
    private var rlSearch: View? = null
    private var ivLocation: ImageView? = null
    private var ivEdit: ImageView? = null
    private var rlSingleOption: RelativeLayout? = null
    private var ivOptionSingle: ImageView? = null
    private var tvTitleSingle: InManageTextView? = null
    private var tvSubTitleSingle: InManageTextView? = null
    /**
     * Starts as a one-column grid; initAdapters replaces it with 2 or 3 columns for lists of 2, 3
     * or 4 types.
     */
    private var gridLayoutManager = GridLayoutManager(app(), 1)

    private var packingTypes: List<PackingType>? = null
    private var optionsAdapter: DineInOptionsAdapter? = null
    /**
     * Stays null until a grid cell or the single option is tapped; while it is null the Continue
     * click does nothing.
     */
    private var selectedPackingType: PackingType? = null

    /**
     * Given to ChooseCarFragment in onLoggedIn. When a car is picked it logs the chosen title and
     * clears the serve-to-car flag that onLoggedIn set. The !! relies on Continue having run with
     * a non-null selection.
     */
    var listener: ChooseCarFragment.OnCarChosenListener = object : ChooseCarFragment.OnCarChosenListener {
        override fun onCarChosen(car: Car) {
            val bundle = Bundle()
            bundle.putString("where_to_eat", selectedPackingType!!.title)
            AnalyticsManager.getInstance().sendEventToAnalytics("where_to_eat", bundle, null, null)

            app().orderManager.didChooseCar = true
            app().orderManager.isServeToCarFlow = false
        }

    }

    private var store: Store? = null

    constructor()

    /**
     * With the no-arg constructor, store and packingTypes stay null, so the store name is blank
     * and initAdapters returns early, showing no options.
     */
    constructor(selectedStore: Store, storePackingTypes: List<PackingType>) : this() {
        this.store = selectedStore
        this.packingTypes = storePackingTypes
    }

    override fun initHeader() {
        val header = getHeader()
        // Posts false to didChooseStore and true to isComingFromOrderFlow, switches to the stores
        // tab if the main activity exists, then runs the header's default back action.
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK, McHeader.CenterActionType.GONE, null, null, null, object : McHeader.OnActionListener {
            override fun onActionIconClicked(iconActionType: McHeader.IconActionType) {
                app().orderManager.didChooseStore.postValue(false)
                app().orderManager.isComingFromOrderFlow.postValue(true)
                val mcActivity = app().mainActivity
                if (mcActivity != null) {
                    mcActivity.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES)
                }
                super.onActionIconClicked(iconActionType)
            }
        })
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_choose_dine_in_order_type
    }

    override fun initViews(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        rvOptions = view.findViewById(R.id.rvOptions)
        tvContinue = view.findViewById(R.id.tvContinue)
        rlSearch = view.findViewById(R.id.rlSearch)
        ivLocation = view.findViewById(R.id.ivLocation)
        tvStoreName = view.findViewById(R.id.tvStoreName)
        ivEdit = view.findViewById(R.id.ivEdit)
        rlSingleOption = view.findViewById(R.id.rlSingleOption)
        ivOptionSingle = view.findViewById(R.id.ivOptionSingle)
        tvTitleSingle = view.findViewById(R.id.tvTitleSingle)
        tvSubTitleSingle = view.findViewById(R.id.tvSubTitleSingle)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) return
        if (tvTitle != null) {
            tvTitle!!.text = translations.getTranslation("coming-to-restaurant-title")
        }
        if (tvContinue != null) {
            tvContinue!!.text = translations.getTranslation("mobile_continue_order")
        }
        if (tvSubTitle != null) {
            tvSubTitle!!.text = translations.getTranslation("packing_screen_title")
        }
        if (tvStoreName != null) {
            // A null store leaves the store name empty.
            tvStoreName!!.text = store?.name
        }
    }

    override fun initListeners() {
        if (tvContinue != null) {
            tvContinue!!.setOnClickListener {
                if (selectedPackingType != null) {
                    // Stored on the order manager before branching, so both the direct request and
                    // the car flow read the same choice.
                    app().orderManager.selectedPackingType = selectedPackingType
                    // Any id other than these four only records the selection; nothing else
                    // happens.
                    when (selectedPackingType?.id) {
                        "4", "2", "1" -> {
                            val bundle = Bundle()
                            bundle.putString("where_to_eat", selectedPackingType!!.title)
                            AnalyticsManager.getInstance().sendEventToAnalytics("where_to_eat", bundle, null, null)

                            app().orderManager.sendSetPackingTypeRequestRestaurant(selectedPackingType!!)
                        }
                        "128" -> {
                            // here we open car choose
                            app().userManager.requireLogin(object : UserManager.UserLoginListener {
                                // Runs only after requireLogin reports a user. It marks the
                                // serve-to-car flow, keeps the user, then pushes the car picker
                                // with the selection and listener.
                                override fun onLoggedIn(user: User) {
                                    app().orderManager.isServeToCarFlow = true
                                    app().userManager.user = user
                                    val chooseCarFragment = ChooseCarFragment()
                                    chooseCarFragment.selectedPackingType = selectedPackingType
                                    chooseCarFragment.onCarChosenListener = listener
                                    app().currentActivity?.pushFragment(chooseCarFragment)
                                }
                            })
                        }
                    }
                }
            }
        }
        if (rlSearch != null) {
            rlSearch!!.setOnClickListener {
                app().orderManager.didChooseStore.postValue(false)
                app().orderManager.isComingFromOrderFlow.postValue(true)
                val mcActivity = app().mainActivity
                if (mcActivity != null) {
                    mcActivity.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES)
                }
            }
        }

        // Tapping the single option swaps its image from imageUrlOff (set in initSingleView) to
        // imageUrl, styles Continue as active and selects the first type.
        rlSingleOption?.setOnClickListener {
            try {
                packingTypes?.get(0)?.imageUrl?.let { imageUrl ->
                    ImageUtils.loadImage(imageUrl, ivOptionSingle)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvContinue?.background = app().resources.getDrawable(R.drawable.yellow_button_with_shadow)
            tvContinue?.setTextColor(app().resources.getColor(R.color.green_text_color))
            selectedPackingType = packingTypes?.get(0)
        }
    }

    override fun initAdapters() {

        if (packingTypes.isNullOrEmpty()) return

        // A size of 2 or 4 gives a 2-column grid (4 items fill 2 rows), and 3 gives a single row
        // of 3. Any other count above 0 falls through to the single-option view.
        when (packingTypes!!.size) {
            2, 4 -> {
                gridLayoutManager = GridLayoutManager(requireContext(), 2)
            }
            3 -> {
                gridLayoutManager = GridLayoutManager(requireContext(), 3)
            }
            else -> {
                // For example, a list of 1 or 5 types hides the grid and shows only the first type
                // in the single-option view.
                rvOptions?.visibility = View.GONE
                // An empty list has already returned above, because initSingleView reads
                // packingTypes[0] outside its try block. The try only covers the image load.
                initSingleView(packingTypes!!)
                return
            }
        }


        // The adapter gets its own mutable list, so the isSelected flags below are changed on the
        // adapter's items.
        optionsAdapter = DineInOptionsAdapter(packingTypes!!.toMutableList())

        optionsAdapter?.onOrderTypeClickListener = object : DineInOptionsAdapter.OnPackingTypeClickListener {
            override fun onPackingTypeSelected(packingType: PackingType) {
                if (tvContinue != null) {
                    tvContinue!!.background = tvContinue!!.context.getDrawable(R.drawable.yellow_button_with_shadow)
                    tvContinue!!.setTextColor(tvContinue!!.context.getColor(R.color.green_text_color))
                }
                selectedPackingType = packingType
                // Every item whose id equals the tapped one is marked selected and all others are
                // cleared, so exactly one cell is highlighted when ids are unique.
                optionsAdapter?.data?.forEach {
                    it.isSelected = it.id == packingType.id
                }
                // A full refresh, because any cell may have lost or gained the selected state.
                optionsAdapter?.notifyDataSetChanged()
            }
        }

        rvOptions?.adapter = optionsAdapter
        rvOptions?.layoutManager = gridLayoutManager
    }

    private fun initSingleView(packingTypes: List<PackingType>) {
        rlSingleOption?.visibility = View.VISIBLE
        try {
            ImageUtils.loadImage(packingTypes[0].imageUrlOff, ivOptionSingle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        tvTitleSingle?.text = packingTypes[0].title
        tvSubTitleSingle?.text = packingTypes[0].subtitle
    }

    /**
     * The argument is ignored, so this screen always asks to hide the bottom navigation.
     */
    override fun hideBottomNavigation(hide: Boolean) {
        super.hideBottomNavigation(true)
    }

    /**
     * Does the same reset as the header back action, then returns false.
     */
    override fun onBackPressed(): Boolean {
        app().orderManager.didChooseStore.postValue(false)
        app().orderManager.isComingFromOrderFlow.postValue(true)
        val mcActivity = app().mainActivity
        if (mcActivity != null) {
            mcActivity.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_STORES)
        }
        return false
    }

    /**
     * Shows the tab bar again before the base teardown, undoing hideBottomNavigation.
     */
    override fun onDestroy() {
        if (getBottomBar() != null) {
            getBottomBar()!!.setTabBarVisibility(true)
        }
        super.onDestroy()
    }
}
