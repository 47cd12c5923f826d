/*
 * Builds the home screen: a Storyly story strip, an auto-advancing carousel of sale images with
 * bullet indicators, a row of action buttons, and a header showing the user's name and McCoins
 * balance. initViews assigns every lateinit view field and then runs initStoryly and
 * initViewPager, so it must run before initTexts and initListeners, which use those fields. The
 * carousel's Timer is shared with onDestroyView, which cancels it. Storyly visibility is set first
 * by initStoryly and then by the listener's load callbacks.
 */
package il.co.calrivia.mcdonalds.fragments

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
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
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.viewPagerAdapters.BulletAdapter
import il.co.calrivia.mcdonalds.adapters.viewPagerAdapters.ViewPagerImageAdapter
import il.co.calrivia.mcdonalds.custom_views.GiftCardView
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.custom_views.buttons.McImageButton
import il.co.calrivia.mcdonalds.custom_views.buttons.ToggleImageButton
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.utils.CustomIconSpan
import il.co.calrivia.utils.Translations
import java.util.Timer
import java.util.TimerTask

class MainFragment : McBaseFragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var rvBullets: RecyclerView
    private lateinit var storylyView: StorylyView

    private lateinit var btnGiftCard: GiftCardView
    private lateinit var btnNewOrder: McImageButton
    private lateinit var btnFavoriteItems: McImageButton
    private lateinit var btnLastOrders: McImageButton
    private lateinit var btnMcCoins: McImageButton
    private lateinit var btnSoldier: ToggleImageButton
    private lateinit var btnWebsite: McImageButton
    private lateinit var btnCoupon: McImageButton

    /**
     * Auto-slide timer for the carousel, null when no auto-slide runs; it is replaced in
     * initViewPager and cancelled in onDestroyView so its background thread stops posting page
     * changes for a destroyed view.
     */
    private var slideTimer: Timer? = null


    override fun getContentResource(): Int {
        return R.layout.fragment_main
    }

    override fun onDestroyView() {
        // Cancelled before the superclass tears the view down, so no queued run targets a released
        // pager.
        slideTimer?.cancel()
        slideTimer = null
        super.onDestroyView()
    }

    override fun initViews(view: View?) {
        // A null view returns before any lateinit field is assigned, so the other init methods
        // would then throw UninitializedPropertyAccessException on first field access.
        if (view == null) return
        viewPager = view.findViewById(R.id.viewPager)
        rvBullets = view.findViewById(R.id.rvBullets)
        storylyView = view.findViewById(R.id.storylyView)
        btnGiftCard = view.findViewById(R.id.btnGiftCard)
        btnNewOrder = view.findViewById(R.id.btnNewOrder)
        btnFavoriteItems = view.findViewById(R.id.btnFavoriteItems)
        btnLastOrders = view.findViewById(R.id.btnLastOrders)
        btnMcCoins = view.findViewById(R.id.btnMcCoins)
        btnSoldier = view.findViewById(R.id.btnSoldier)
        btnWebsite = view.findViewById(R.id.btnWebsite)
        btnCoupon = view.findViewById(R.id.btnCoupon)

        // Both calls come after the lookups because they use storylyView, viewPager and rvBullets.
        initStoryly()
        initViewPager()

        // A missing general declaration or a false flag both hide the gift card button.
        btnGiftCard.visibility = if(app().generalDeclaration?.isShowGiftCardHomeButton == true) View.VISIBLE else View.GONE
        btnNewOrder.setupView(R.drawable.new_order, ContextCompat.getColor(app(), R.color.mc_yellow))
        btnFavoriteItems.setupView(R.drawable.heart, Color.WHITE)
        btnLastOrders.setupView(R.drawable.previous_orders, Color.WHITE)
        btnMcCoins.setupView(R.drawable.mccoin_icon, Color.WHITE)
        btnSoldier.setupView(R.drawable.ic_soldier_btn, Color.WHITE)
        btnWebsite.setupView(R.drawable.mc_sign, Color.WHITE, true)
        btnCoupon.setupView(R.drawable.coupon_main, Color.WHITE, true)
    }

    override fun initHeader() {
        // The safe calls mean the subtitle is set only when a header exists and initialize returns
        // a non-null result.
        header?.initialize(
            McHeader.HeaderStyle.HOME,
            McHeader.IconActionType.MENU,
            title = SpannableString(app().userManager.user?.fullName))
            ?.setSpannableSubTitle(getUserBalanceForHeaderText())
    }

    /**
     * Builds "(balance )" and swaps the space before ")" for a coin icon; e.g. balance 120 gives
     * "(120 )", length 6, so the span covers index 4 to 5, the space. With no user or balance the
     * string is empty and gets no span; any balance gives at least "(5 )", length 4, so the length
     * > 3 check amounts to "a balance exists".
     */
    private fun getUserBalanceForHeaderText(): Spannable {
        val user: User? = app().userManager.user
        val string: String = user?.mcCoinsBalance?.let{"($it )"} ?: ""
        return SpannableString(string).apply {
            if (length > 3) {
                var customIconSpan: CustomIconSpan? = null
                AppCompatResources.getDrawable(app(), R.drawable.mccoin_icon)?.apply {
                    // An ImageSpan draws its drawable at the drawable's bounds, so these must be
                    // set first; here a fixed box of 57 by 60 pixels.
                    setBounds(0,0,57,60)
                    customIconSpan = CustomIconSpan(this, ImageSpan.ALIGN_BASELINE, 3f)
                }
                setSpan(customIconSpan, length - 2, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun initViewPager(){
        // A missing sales list is treated as empty, so no bullets are created and the hasSales
        // check below skips the pager setup.
        val bulletAdapter = BulletAdapter(getBulletList(app().generalDeclaration?.homePageSales?.size ?: 0))

        // The third argument is reverseLayout, so bullets are laid out in reverse order only when
        // the language is not RTL.
        rvBullets.layoutManager = LinearLayoutManager(app(), LinearLayoutManager.HORIZONTAL, !app().languageManager.isRTL)
        rvBullets.adapter = bulletAdapter

        // Bullets appear only with two or more sales; one sale shows the image alone.
        rvBullets.visibility = if(((app().generalDeclaration?.homePageSales?.size ?: 0) > 1)) View.VISIBLE else View.GONE

        val hasSales = (app().generalDeclaration?.homePageSales?.isNotEmpty() == true)
        if (hasSales) {
            viewPager.layoutDirection = if(app().languageManager.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            viewPager.adapter = app().generalDeclaration?.homePageSales!!.let { ViewPagerImageAdapter(it) }
            // Swiping is disabled when there is only one sale.
            viewPager.isUserInputEnabled = app().generalDeclaration?.homePageSales!!.size > 1
            // Starts at half of Int.MAX_VALUE and maps pages to sales by modulo; with 3 sales,
            // 1073741823 % 3 = 0, so the first page shown is sale 0, matching the bullet
            // getBulletList marks as selected. The callback is registered after this jump, so the
            // jump itself does not notify it.
            viewPager.setCurrentItem(1073741823,false)
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Reduces the page index to a sale index; e.g. page 1073741824 with 3 sales
                    // gives 1.
                    val posI = viewPager.currentItem % (app().generalDeclaration?.homePageSales!!.size)
                    bulletAdapter.setSelectedPage(posI)
                }
            })

            // The interval is read as seconds and converted to milliseconds; a null interval
            // leaves the value null and disables auto-slide.
            val slideInterval: Long? = (app().generalDeclaration?.homePageSlideInterval?.times(1000L))
            if ((app().generalDeclaration?.homePageSales!!.size > 1) && slideInterval != null){
                // The timer is cancelled when the view is destroyed. With an
                // interval of 5 seconds it advances one page every 5000 ms, starting after the
                // first interval.
                slideTimer?.cancel()
                // Timer runs its tasks on its own background thread, so the page change is posted
                // to the view's UI thread rather than applied directly.
                slideTimer = Timer()
                slideTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // Each tick smooth-scrolls one page forward; onPageSelected then updates
                        // the bullets.
                        viewPager.post { viewPager.setCurrentItem(viewPager.currentItem + 1, true) }
                    }
                }, slideInterval, slideInterval)
            }
        }
    }

    /**
     * Returns one flag per sale with only the first true, e.g. size 3 gives [true, false, false];
     * zero or a negative size gives an empty list because 1 until size is then empty.
     */
    private fun getBulletList(size: Int): ArrayList<Boolean> {
        val bulletList = ArrayList<Boolean>()
        if(size > 0){
            bulletList.add(true)
        }
        for (i in 1 until size){
            bulletList.add(false)
        }
        return bulletList
    }


    override fun initTexts(translations: Translations?) {
        // Each cast below assumes the Translations object also implements ITranslations; if it
        // does not, the cast throws ClassCastException.
        if (translations == null) return

        btnNewOrder.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_new_order"))
        btnFavoriteItems.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_start_from_my_favorite_new"))
        btnLastOrders.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_start_from_previous_orders_new"))
        btnMcCoins.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_home_mccoins"))
        // The soldier title color is set here alongside its text, so it is applied whenever texts
        // are set; the gift card view gets no text in this method.
        btnSoldier.tvTitle?.setTextColor(app().getColor(R.color.green_text_color))
        btnSoldier.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_main_screen_soldier_check_box"))
        btnWebsite.tvTitle?.setText((translations as ITranslations).getTranslation("mobile_button_to_website_text"))
        btnCoupon.tvTitle?.setText((translations as ITranslations).getTranslation("homepage_option_coupon"))
    }

    override fun initListeners() {
        btnGiftCard.setOnClickListener {

        }
        btnNewOrder.setOnClickListener {
            // The only listener here that acts; it restarts the order flow through the shared
            // orderManager.
            app().orderManager.resetOrderFlow(true)
        }
        btnFavoriteItems.setOnClickListener {
        }
        btnLastOrders.setOnClickListener {
        }
        btnMcCoins.setOnClickListener {
        }
        btnWebsite.setOnClickListener {
        }
        btnCoupon.setOnClickListener {
        }
    }

    private fun initStoryly() {
        // With no general declaration the block does not run, so storylyView keeps the visibility
        // set in its layout.
        app().generalDeclaration?.apply {
            // Storyly is set up only when the feature flag is on and the instance token is
            // non-empty; otherwise the strip is hidden for good.
            if (this.storylyFeatureFlag && (this.storylyInstanceToken().length > 0)){
                val storylyInit=StorylyInit(
                    this.storylyInstanceToken(),
                    StorylyConfig.Builder().setStoryGroupStyling(
                        StorylyStoryGroupStyling.Builder()
                            .setSize(StoryGroupSize.Small).build())
                        .setLayoutDirection(
                            if (app().languageManager.isRTL) StorylyLayoutDirection.RTL
                            else StorylyLayoutDirection.LTR
                        )
                        .build()
                )
                storylyView.setStorylyInit(storylyInit)
                storylyView.setStorylyListener(storylyListener)
            }
            else {
                storylyView.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the strip's visibility in step with loading; its flags persist for the fragment
     * instance, so they carry across repeated load callbacks.
     */
    private val storylyListener: StorylyListener = object : StorylyListener {
        // Cleared by the first load that returns groups, so later loads do not touch visibility;
        // an empty load leaves both flags unchanged.
        private var initialLoad = true
        // Once a load has shown the strip, later failures no longer hide it; before that, any
        // failure hides it.
        private var didLoad = false

        override fun storylyActionClicked(
            storylyView: StorylyView,
            story: Story
        ) {
            // Opens the story's action link, if it has one
            val selectedUrl = story.actionUrl
            // Stories with a null or empty action URL do nothing when their action is clicked.
            if (!selectedUrl.isNullOrEmpty()) {
                openWebView(selectedUrl)
            }
        }

        override fun storylyLoaded(
            storylyView: StorylyView,
            storyGroupList: List<StoryGroup>,
            dataSource: StorylyDataSource
        ) {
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
            if (!didLoad) {
                storylyView.visibility = View.GONE
            }

        }
    }

    fun openWebView(link: String) {
        // Sends an ACTION_VIEW intent so the system picks an app for the URI; nothing happens when
        // there is no current activity, and startActivity throws ActivityNotFoundException if no
        // app can handle the URI.
        app().currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
