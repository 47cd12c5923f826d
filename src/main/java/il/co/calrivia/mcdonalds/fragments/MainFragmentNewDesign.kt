/*
 * Shows the home tab as one vertical list: the home page sales from the general declaration, with
 * a single stories row inserted at a configured index. Each item reports its own row type, and
 * that type indexes the layouts passed to the adapter, so the enum values and the layout order
 * must stay in step. Binding the stories row hands its StorylyView to initStoryly, which keeps it
 * in storylyView. loadStorylyStoryUri then either opens a story on that view at once or parks the
 * uri in storylyStoryUri until initStoryly picks it up. Banner taps go to the view model, and
 * story action taps open the story's URL.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StoryGroupSize
import com.appsamurai.storyly.StorylyDataSource
import com.appsamurai.storyly.StorylyInit
import com.appsamurai.storyly.StorylyLayoutDirection
import com.appsamurai.storyly.StorylyListener
import com.appsamurai.storyly.StorylyView
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.config.styling.group.StorylyStoryGroupStyling
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.HomePageSale
import il.co.calrivia.mcdonalds.data.StorylyItem
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.utils.CustomIconSpan
import il.co.calrivia.mcdonalds.viewmodels.MainFragmentViewModel
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils

/**
 * The home tab: the promotion banners of the general declaration with the stories row among them.
 */
class MainFragmentNewDesign : McBaseFragment() {

    /**
     * Every row of the home list implements this. HomePageSale and StorylyItem are the two kinds
     * that initAdapters puts in the list.
     */
    interface MainFragmentAdapterItem {
        fun getItemViewType(): Int

        /**
         * The type is the index of the row layout in the adapter.
         */
        enum class MainFragmentItemDataEnum(val type: Int) {
            /**
             * Type 0 selects the first layout given to MainFragmentAdapter, the stories row. Type
             * 1 selects the second, the banner row.
             */
            STORYLY_ITEM(0),
            BANNER_ITEM(1)
        }
    }

    /**
     * A story to open once the stories row is set up, e.g. from a deep link.
     */
    var storylyStoryUri: String = ""

    /**
     * Set in initViews. initAdapters assigns its adapter, so initViews must have run first.
     */
    private lateinit var rvMain: RecyclerView
    /**
     * Stays null until the stories row is first bound. loadStorylyStoryUri uses that null to
     * decide whether to open a story now or keep its uri for later.
     */
    private var storylyView: StorylyView? = null

    /**
     * Created on first use and scoped to this fragment, so it survives configuration changes
     * together with the fragment.
     */
    private val mainFragmentViewModel: MainFragmentViewModel by lazy {
        ViewModelProvider(this)[MainFragmentViewModel::class.java]
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_main_new_design
    }

    override fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum {
        return UnifiedMcActivity.NavigationTabEnum.TAB_MAIN
    }

    override fun initViews(view: View?) {
        // With no view, rvMain stays unassigned.
        if (view == null) return
        rvMain = view.findViewById(R.id.rvMain)
        rvMain.layoutManager = LinearLayoutManager(app())
    }

    override fun initHeader() {
        // The title is the user's full name, or none when no user is logged in. The subtitle
        // carries the coin balance.
        getHeader()?.initialize(
            McHeader.HeaderStyle.HOME,
            McHeader.IconActionType.MENU,
            title = app().userManager.user?.fullName?.let { SpannableString(it) })
            ?.setSpannableSubTitle(getUserBalanceForHeaderText())
    }

    private fun getUserBalanceForHeaderText(): Spannable {
        val user: User? = app().userManager.user
        // The space before the closing parenthesis is the slot of the coin icon.
        val string: String = user?.mcCoinsBalance?.let { "($it )" } ?: ""
        // For example, a balance of 120 gives "(120 )", whose length is 6. The span then covers
        // index 4 to 5, which is the space just before ")".
        return SpannableString(string).apply {
            // The string is empty when there is no user or no balance. Any balance yields at least
            // "(0 )", which has length 4, so this test passes exactly when a balance is shown.
            if (length > 3) {
                var customIconSpan: CustomIconSpan? = null
                AppCompatResources.getDrawable(app(), R.drawable.mccoin_icon)?.apply {
                    // The icon is drawn with a fixed size of 57 by 60 pixels.
                    setBounds(0, 0, 57, 60)
                    customIconSpan = CustomIconSpan(this, ImageSpan.ALIGN_BASELINE, 3f)
                }
                // The span covers only the one space character, length-2 up to length-1. The icon
                // is drawn in that space, between the number and the closing parenthesis.
                setSpan(customIconSpan, length - 2, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun initTexts(translations: Translations?) {
    }

    override fun initListeners() {
    }

    override fun initAdapters() {
        // Without a general declaration no adapter is set, and the list stays empty.
        val generalDeclaration = app().generalDeclaration ?: return
        // The sales are copied into a new list, so inserting the stories row never changes
        // generalDeclaration.homePageSales.
        val items = ArrayList<MainFragmentAdapterItem>(generalDeclaration.homePageSales)
        val storylyItem = StorylyItem().apply {
            storylyFeatureFlag = generalDeclaration.storylyFeatureFlag
            // The token is asked for only when the stories are on.
            storylyToken = if (storylyFeatureFlag) generalDeclaration.storylyInstanceToken() else ""
        }
        // The stories row is always added, even when the flag is off, and initStoryly hides it in
        // that case. The index is clamped, so with 3 sales an index of 7 puts it last (3) and -1
        // puts it first (0).
        items.add(generalDeclaration.storylyIndexMainPage.coerceIn(0, items.size), storylyItem)

        val adapter = MainFragmentAdapter(items)
        // Only banner taps do anything. A tap on the stories row is ignored here, because the
        // StorylyView handles its own touches.
        adapter.onItemSelectedListener = object : BaseRecyclerAdapter.OnItemSelectedListener<MainFragmentAdapterItem> {
            override fun onItemSelected(item: MainFragmentAdapterItem, position: Int, view: View) {
                if (item is HomePageSale) {
                    mainFragmentViewModel.onHomePageSaleSelected(item)
                }
            }
        }
        rvMain.adapter = adapter
    }

    /**
     * Keeps the uri for a stories row not set up yet; opens it at once otherwise.
     */
    fun loadStorylyStoryUri(uriStr: String) {
        // Once the row exists, any kept uri is cleared and the new one is opened directly. Before
        // that, the uri is kept for initStoryly. An empty uri just clears what was kept.
        storylyStoryUri = if (storylyView == null) uriStr else ""
        if (uriStr.isNotEmpty()) {
            storylyView?.openStory(Uri.parse(uriStr))
        }
    }

    /**
     * Runs on every bind of the stories row, so a rebind sets up the view again and replaces the
     * storylyView reference.
     */
    private fun initStoryly(storylyView: StorylyView, storylyItem: StorylyItem) {
        this.storylyView = storylyView
        // The row is set up only when the flag is on and a token came with it. A missing token
        // hides the row, just as the flag does.
        if (storylyItem.storylyFeatureFlag && storylyItem.storylyToken.isNotEmpty()) {
            storylyView.setStorylyInit(
                StorylyInit(
                    storylyItem.storylyToken,
                    StorylyConfig.Builder().setStoryGroupStyling(
                        StorylyStoryGroupStyling.Builder()
                            .setSize(StoryGroupSize.Small).build())
                        .setLayoutDirection(
                            if (app().languageManager.isRTL) StorylyLayoutDirection.RTL
                            else StorylyLayoutDirection.LTR
                        )
                        .build()
                )
            )
            // One listener object is shared across rebinds, so its load flags describe this
            // fragment's whole lifetime, not just one bind.
            storylyView.setStorylyListener(storylyListener)
        } else {
            // Hidden rows still fall through to the check below, so a kept uri is still posted.
            storylyView.visibility = View.GONE
        }

        // The row is given time to load before a requested story opens.
        if (storylyStoryUri.isNotEmpty()) {
            val storyUri = Uri.parse(storylyStoryUri)
            // The kept uri is cleared before posting, so a later rebind cannot open the same story
            // a second time.
            storylyStoryUri = ""
            // The story opens 2 seconds later on the main thread, on the view captured at this
            // bind.
            Handler(Looper.getMainLooper()).postDelayed({
                storylyView.openStory(storyUri)
            }, 2000L)
        }
    }

    private val storylyListener: StorylyListener = object : StorylyListener {
        // Only the first non-empty load shows the row; a failure hides it only if nothing loaded.
        private var initialLoad = true
        private var didLoad = false

        override fun storylyActionClicked(
            storylyView: StorylyView,
            story: Story
        ) {
            // Actions without a URL do nothing.
            val selectedUrl = story.actionUrl
            if (!selectedUrl.isNullOrEmpty()) {
                // No activity is started when the app has no current activity.
                app().currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl)))
            }
        }

        override fun storylyLoaded(
            storylyView: StorylyView,
            storyGroupList: List<StoryGroup>,
            dataSource: StorylyDataSource
        ) {
            // Only the first load that has groups shows the row. An empty load leaves visibility
            // as it is and keeps initialLoad true, so a later load with groups can still show it.
            if (initialLoad && storyGroupList.isNotEmpty()) {
                initialLoad = false
                didLoad = true
                storylyView.visibility = View.VISIBLE
            }
        }

        override fun storylyLoadFailed(
            storylyView: StorylyView,
            errorMessage: String
        ) {
            // After one good load, a later failure keeps the row visible with what it already
            // shows.
            if (!didLoad) {
                storylyView.visibility = View.GONE
            }
        }
    }

    /**
     * The layouts are listed in the order of the type values: the stories row first, then the
     * banner.
     */
    private inner class MainFragmentAdapter(items: MutableList<MainFragmentAdapterItem>) :
        BaseRecyclerAdapter<MainFragmentAdapterItem>(
            items,
            R.layout.row_main_fragment_storyly_view,
            R.layout.row_main_fragment_banner
        ) {

        override fun getItemViewType(position: Int): Int {
            // mItems comes from BaseRecyclerAdapter, and the row type is taken straight from the
            // item.
            return mItems[position].getItemViewType()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            view: View,
            viewType: Int
        ): RecyclerViewHolder<out MainFragmentAdapterItem> {
            // Any type other than the stories type gets a banner holder.
            return if (viewType == MainFragmentAdapterItem.MainFragmentItemDataEnum.STORYLY_ITEM.type) {
                StorylyViewHolder(view)
            } else {
                BannerViewHolder(view)
            }
        }

        inner class StorylyViewHolder(itemView: View) : RecyclerViewHolder<MainFragmentAdapterItem>(itemView) {

            private val storylyView: StorylyView = itemView.findViewById(R.id.storylyView)

            override fun updateRowData(item: MainFragmentAdapterItem, position: Int, payloads: List<MainFragmentAdapterItem>) {
                if (item is StorylyItem) {
                    // Items that are not a StorylyItem are ignored.
                    initStoryly(storylyView, item)
                }
            }
        }

        inner class BannerViewHolder(itemView: View) : RecyclerViewHolder<MainFragmentAdapterItem>(itemView) {

            private val ivBanner: ImageView = itemView.findViewById(R.id.ivImage)

            override fun updateRowData(item: MainFragmentAdapterItem, position: Int, payloads: List<MainFragmentAdapterItem>) {
                // Sales with no image for the new design are left unbound.
                if (item is HomePageSale && item.imageNewDesign.isNotEmpty()) {
                    // The height from the general declaration is in pixels; 400 when it is missing.
                    val height = this@MainFragmentNewDesign.app().generalDeclaration?.homePageBannerHeight ?: 400
                    // The banner takes the full row width at a fixed pixel height, so the image's
                    // aspect ratio does not set the row size.
                    ivBanner.layoutParams = ivBanner.layoutParams.apply {
                        this.height = height
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // Center crop fills that fixed box, cutting off whatever overflows at the
                    // edges.
                    ivBanner.scaleType = ImageView.ScaleType.CENTER_CROP
                    ImageUtils.loadImage(item.imageNewDesign, ivBanner)
                }
            }
        }
    }

    /**
     * Holds the simple class name as text, so the fragment stack can be searched without the class
     * itself.
     */
    companion object {
        /**
         * The name the fragment stack is searched by.
         */
        val className: String = MainFragmentNewDesign::class.java.simpleName
    }
}
