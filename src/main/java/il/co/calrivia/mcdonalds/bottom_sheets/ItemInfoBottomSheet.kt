/*
 * Shows item details in a near-full-height bottom sheet. The header shows the item image, title
 * and an arced two-colour background, and three tabs below it each swap in a child fragment bound
 * to the same server response. The status bar is made transparent when the view is created. It is
 * restored on every dismissal path: dismiss, dismissAllowingStateLoss and cancel. Selecting a tab
 * both replaces the fragment and restyles the matching Tab, and unselecting one restyles it back.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.dynamic_drawables.ArcedBackgroundDrawable
import il.co.calrivia.mcdonalds.fragments.AllergensTabFragment
import il.co.calrivia.mcdonalds.fragments.GeneralInfoTabFragment
import il.co.calrivia.mcdonalds.fragments.NutritionalInfoTabFragment
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class ItemInfoBottomSheet(
    private val itemImage: Drawable?,
    private val itemInfoResponse: GetItemInfoServerResponse
) : BaseBottomSheet() {

    /**
     * The system recreates fragments through a no-argument constructor; in that case the sheet has
     * no drawable and only a default-constructed response.
     */
    constructor() : this(null, GetItemInfoServerResponse())

    private var vHeaderWrapper: ConstraintLayout? = null
    private var ivIcon : ImageView? = null
    private var ivItemImage : ImageView? = null
    private var ivCloseDialog : ImageView? = null
    private var tabLayout: TabLayout? = null
    private var fragmentContainer: FrameLayout? = null
    private var tvName: TextView? = null

    override fun getContentResource() = R.layout.bottom_sheet_item_info

    /**
     * Lazy because requireContext only works once the fragment is attached; the first access is in
     * initTexts. List order must match TabLayout positions, because listeners index this list by
     * tab position.
     */
    private val tabs by lazy {
        val translations = McApplication.app.appManager.translations
        arrayOf(
            Tab(
                context = requireContext(),
                title = translations.getTranslation("mobile_nut_general_info"),
                onSelected = { showFragment(GeneralInfoTabFragment().apply {
                    // Every selection builds a fresh fragment instance rather than reusing an
                    // earlier one.
                    nutritionInfo = itemInfoResponse
                }, fromMiddleTab = false) }
            ),

            Tab(
                context = requireContext(),
                title = translations.getTranslation("mobile_nut_nutritional_values"),
                onSelected = {
                    showFragment(NutritionalInfoTabFragment().apply {
                        nutritionInfo = itemInfoResponse
                    }, fromMiddleTab = true)
                }
            ),

            Tab(
                context = requireContext(),
                title = translations.getTranslation("mobile_nut_allergens"),
                onSelected = {
                    showFragment(AllergensTabFragment().apply {
                        nutritionInfo = itemInfoResponse
                    }, fromMiddleTab = false)
                }
            )
        ).toList()
    }

    /**
     * Uses 96% of the screen height, so a 2000 px screen gives 1920 px; falls back to the base
     * height when not attached to an activity.
     */
    override fun getExpandedHeight(): Int = activity?.let {
        ((ScreenUtils.getScreenHeightInPixels(it) * 0.96).toInt())
    } ?: super.getExpandedHeight()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Lets the sheet draw behind a transparent status bar before the base class inflates the
        // content.
        activity?.window?.also {
            with(it) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }

        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * All three exit paths call restoreStatusBar first, so the window is reset however the sheet
     * closes.
     */
    override fun dismiss() {
        restoreStatusBar()
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        restoreStatusBar()
        super.dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        restoreStatusBar()
        super.onCancel(dialog)
    }

    /**
     * Leaves the status bar white with only the light-status-bar flag set, replacing the stable
     * and fullscreen layout flags applied in onCreateView.
     */
    private fun restoreStatusBar() {
        activity?.window?.also {
            with (it) {
                clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                statusBarColor = ContextCompat.getColor(context, android.R.color.white)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                decorView.systemUiVisibility = decorView.systemUiVisibility
                    .and(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv())
                    .and(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv())
            }
        }
    }

    override fun initViews(view: View) {
        vHeaderWrapper = view.findViewById(R.id.vHeaderWrapper)
        ivIcon = view.findViewById(R.id.ivIcon)
        ivItemImage = view.findViewById(R.id.ivItemImage)
        tabLayout = view.findViewById(R.id.tabLayout)
        fragmentContainer = view.findViewById(R.id.fragmentContainer)
        ivCloseDialog = view.findViewById(R.id.ivCloseDialog)
        tvName = view.findViewById(R.id.tvName)
        // Runs after every view lookup, because the header reads ivIcon, vHeaderWrapper and
        // tvName.
        initHeader()
    }

    override fun initTexts(view: View, translations: Translations) {
        tabLayout?.apply {
            // Each Tab's lazily built view becomes the custom view, so the same text and underline
            // instances are later restyled by selectTab and unselectTab.
            tabs.forEachIndexed { index, tab ->
                newTab().apply {
                    customView = tab.view
                    if (index == 0) { tabLayout?.isSelected = true }
                    addTab(this)
                }
            }
        }
    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tabLayout?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Ignores positions outside the Tab list, so an unexpected tab cannot cause an
                // index error.
                val maxIndex = tabs.lastIndex
                if (tab.position in 0..maxIndex) {
                    tabs[tab.position].also {
                        // Swaps the content fragment first, then applies the bold, dark and
                        // underlined selected style.
                        it.onSelected()
                        it.selectTab()
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) { }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Tab may be null here, so it is checked before indexing.
                if (tab != null && tab.position in 0..tabs.lastIndex) {
                    tabs[tab.position].unselectTab()
                }
            }
        })
    }

    private fun initHeader() {
        // A drawable passed in takes priority over the response's image URL; with neither, the
        // icon is left unchanged.
        ivIcon?.let { headerIcon ->
            itemImage?.also {
                headerIcon.setImageDrawable(it)
            } ?: itemInfoResponse.imageUrl?.also {
                ImageUtils.loadImage(it, headerIcon)
            }
            // Runs on every layout pass, so the header background is rebuilt whenever the icon's
            // layout can change, using its current bottom position.
            headerIcon.viewTreeObserver.addOnGlobalLayoutListener {
                updateHeaderBackground()
            }
        }
        tvName?.text = itemInfoResponse.title
    }

    private fun updateHeaderBackground() {
        val rootWrapper = vHeaderWrapper ?: return
        // The bounds are the wrapper's edges in its parent's coordinates, and the arc uses the
        // same left and right edges.
        val bounds = RectF(
            rootWrapper.left.toFloat(),
            rootWrapper.top.toFloat(),
            rootWrapper.right.toFloat(),
            rootWrapper.bottom.toFloat()
        )
        // The curve runs from half the wrapper's height down to 30dp below the icon's bottom.
        // Without the icon it ends at 90% of the height, so a 400 px wrapper gives 200 to 360.
        val arcTopPoint = (rootWrapper.height * 0.5).toFloat()
        val arcBottomPoint = ivIcon?.run {
            bottom.toFloat() + ScreenUtils.convertDpToPixel(requireContext(), 30f)
        } ?: (rootWrapper.height * 0.9).toFloat()

        rootWrapper.background = createHeaderBackground(bounds, arcTopPoint, arcBottomPoint)
    }

    /**
     * Builds the arced drawable with a fixed light-grey top colour and the app's grey background
     * colour below it.
     */
    private fun createHeaderBackground(
        dimensions: RectF,
        arcTopPoint: Float,
        arcBottomPoint: Float
    ) = ArcedBackgroundDrawable(
        ArcedBackgroundDrawable.ArcSettings(
            colorPallet = ArcedBackgroundDrawable.ArcColorPallet(
                topColor = Color.parseColor("#F4F4F4"),
                bottomColor = ContextCompat.getColor(
                    requireContext(),
                    R.color.gray_mcdonalds_default_background
                )
            ),
            dimensions = ArcedBackgroundDrawable.ArcDimensions(
                dimensions = dimensions,
                curveDimensions = RectF(
                    dimensions.left, arcTopPoint,
                    dimensions.right, arcBottomPoint
                )
            )
        )
    )

    /**
     * Holds one tab's label and underline. All views are created lazily on first use and then
     * reused, so styling changes apply to the instances already inside the TabLayout.
     */
    data class Tab(
        val context: Context,
        val title: String,
        val onSelected: () -> Unit
    ) {
        val view by lazy { initView() }
        private val textView by lazy { createTabView(title) }
        private val underlineView by lazy { createUnderlineView() }

        // Selected style: bold, semi-black text and a visible yellow underline.
        fun selectTab() {
            textView.run {
                setTypefaceByLanguage(TypeFaceType.BOLD)
                setTextColor(ContextCompat.getColor(this@Tab.context, R.color.semi_black))
            }
            underlineView.visibility = View.VISIBLE
        }

        // Returns to the default style set at creation: regular grey text and a hidden underline.
        fun unselectTab() {
            textView.run {
                setTypefaceByLanguage(TypeFaceType.REGULAR)
                setTextColor(ContextCompat.getColor(this@Tab.context, R.color.gray_text_color))
            }
            underlineView.visibility = View.INVISIBLE
        }

        // Stacks the label above the underline in a vertical layout sized to its content.
        private fun initView() = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            this.orientation = LinearLayout.VERTICAL

            addView(textView)
            addView(underlineView)
        }

        private fun createTabView(title: String) =
            InManageTextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                text = title
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                textSize = 16f
                setTypefaceByLanguage(TypeFaceType.REGULAR)
            }

        // A 4dp full-width bar that starts INVISIBLE rather than GONE, so tabs keep the same
        // height whether selected or not.
        private fun createUnderlineView() = View(context).apply {
            val underlineHeight = ScreenUtils.convertDpToPixel(context, 4f)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                underlineHeight
            )
            visibility = View.INVISIBLE
            setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_underline))
        }
    }

    /**
     * The middle tab slides in from the middle and is not added to the back stack. The side tabs
     * use slide animations with matching pop animations and are pushed onto the child back stack.
     * Each call replaces whatever is in fragmentContainer.
     */
    private fun showFragment(fragment: Fragment, fromMiddleTab: Boolean) {
        childFragmentManager.beginTransaction().apply {
            if (fromMiddleTab) {
                setCustomAnimations(
                    R.anim.slide_in_from_middle,
                    R.anim.fade_out
                )
            } else {
                setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
                )
            }
            replace(R.id.fragmentContainer, fragment)
            if (!fromMiddleTab) {
                addToBackStack(null)
            }
            commit()
        }
    }

    /**
     * Dragging is turned off for this sheet.
     */
    override fun isDraggable() = false
}
