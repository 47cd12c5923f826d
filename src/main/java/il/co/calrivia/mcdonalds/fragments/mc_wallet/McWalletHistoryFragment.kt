/*
 * Shows the wallet header, with the total and page title, above three tabs backed by a ViewPager2,
 * each tab labelled from the response field. initViews finds the views and builds a mirrored
 * header background. initTexts fills the header, attaches the pager adapter and wires a
 * TabLayoutMediator that gives each tab a custom TextView in a language-specific bold font. A
 * selection listener then recolours those views through updateTabFonts, so the selected tab is
 * black and the rest grey.
 */
package il.co.calrivia.mcdonalds.fragments.mc_wallet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.mc_wallet_adapters.UserMcWalletTabsAdapter
import il.co.calrivia.mcdonalds.fragments.McBaseFragment
import il.co.calrivia.mcdonalds.server_responses.GetUserMcWalletResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McWalletHistoryFragment: McBaseFragment() {

    var rlTop: RelativeLayout? = null
    var tvTitle: InManageTextView? = null
    var tvAmountText: InManageTextView? = null
    var tvMcWalletAmount: InManageTextView? = null
    var tabLayout: TabLayout? = null
    var vpMcWalletTab: ViewPager2? = null
    var response: GetUserMcWalletResponse? = null

    override fun getContentResource() = R.layout.fragment_mc_wallet_history

    override fun initViews(view: View?) {
        if (view == null)
            return

        tvTitle = view.findViewById(R.id.tvTitle)
        tvAmountText = view.findViewById(R.id.tvAmountText)
        tvMcWalletAmount = view.findViewById(R.id.tvMcWalletAmount)
        tabLayout = view.findViewById(R.id.tabLayout)
        vpMcWalletTab = view.findViewById(R.id.vpMcWalletTab)
        rlTop = view.findViewById(R.id.rlTop)

        tabLayout?.tabMode = TabLayout.MODE_FIXED
        vpMcWalletTab?.offscreenPageLimit = 1

        // Header background mirrored horizontally, applied only for left-to-right languages
        ContextCompat.getDrawable(app(), R.drawable.mcwallet_fragment_header)?.let { originalDrawable ->
            val width = originalDrawable.intrinsicWidth
            val height = originalDrawable.intrinsicHeight
            // A drawable without an intrinsic size reports -1, as a plain colour drawable does, so
            // this check skips the mirroring rather than create a bitmap with an invalid size.
            if (width > 0 && height > 0) {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                originalDrawable.setBounds(0, 0, width, height)
                originalDrawable.draw(canvas)
                // Scale (-1, 1) mirrors across the left edge. createBitmap with a matrix shifts
                // the result back to positive coordinates, so a 200x80 drawable yields a 200x80
                // flipped copy.
                val flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, Matrix().apply {
                    setScale(-1f, 1f)
                }, true)
                BitmapDrawable(resources, flippedBitmap).let {
                    // In right-to-left languages the bitmap is still built but thrown away, which
                    // leaves the layout's own background in place.
                    if (!app().languageManager.isRTL) {
                        rlTop?.background = it
                    }
                }
            }
        }
    }

    override fun initListeners() {

    }

    override fun initTexts(translations: Translations?) {
        if (translations == null)
            return

        tvMcWalletAmount?.text = response?.total
        tvTitle?.text = response?.personalAreaTitlePage

        // Arabic takes its font from the il.co.calrivia R class rather than this module's. Any
        // language other than the three listed falls back to the Hebrew bold font.
        val boldFont = ResourcesCompat.getFont(
            requireContext(), when (BaseApplication.app.languageManager.applicationLanguage) {
                BaseLanguageManager.LanguageEnum.HE -> R.font.narkisblock_bold
                BaseLanguageManager.LanguageEnum.EN -> R.font.speedee_bold
                BaseLanguageManager.LanguageEnum.AR -> il.co.calrivia.R.font.speedeearabic_a_bold
                else -> R.font.narkisblock_bold
            }
        )

        val mcWalletTabsAdapter = UserMcWalletTabsAdapter(childFragmentManager, lifecycle, response)
        // With saving disabled, the pager's own state, such as its current page, is neither saved
        // nor restored when the view is recreated.
        vpMcWalletTab?.isSaveEnabled = false
        vpMcWalletTab?.adapter = mcWalletTabsAdapter

        tabLayout?.let { tabLayout ->
            vpMcWalletTab?.let { vpMcWalletTab ->
                val tabLayoutMediator = TabLayoutMediator(tabLayout, vpMcWalletTab) { tab, position ->
                    when (position) {
                        0 -> tab.text = response?.personalAreaMyLoads
                        1 -> tab.text = response?.personalAreaMyRedemptions
                        2 -> tab.text = response?.personalAreaMyExpired
                    }
                    val isSelected = position == 0
                    // If the font failed to load, the tab gets no custom view, and updateTabFonts
                    // later finds nothing to recolour.
                    tab.customView = boldFont?.let { font ->
                        createCustomTabView(font, tab.text.toString(), isSelected)
                    }
                }
                tabLayoutMediator.attach()
                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateTabFonts(tab.position)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}

                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
            }
        }
    }

    /**
     * Changes only text colour. The tab at selectedPosition turns black and every other tab grey,
     * and tabs whose custom view is not a TextView are skipped. tabLayout must be non-null or this
     * throws.
     */
    fun updateTabFonts(selectedPosition: Int) {
        for (i in 0 until tabLayout!!.tabCount) {
            val tab = tabLayout?.getTabAt(i)
            val customView = tab?.customView as? TextView
            if (selectedPosition == i) {
                customView?.setTextColor(Color.BLACK)
            } else {
                customView?.setTextColor(Color.GRAY)
            }
        }
    }

    /**
     * Builds the single-line label used as each tab's custom view. Text wider than the tab ends in
     * an ellipsis, letter spacing is tightened by 0.02 em, and minWidth 0 lets short titles take
     * only the space they need. Its colour follows the same black and grey rule as updateTabFonts.
     */
    private fun createCustomTabView(font: Typeface, title: String, isSelected: Boolean): TextView {
        val tabTextView = TextView(requireContext())
        tabTextView.isSingleLine = true
        tabTextView.ellipsize = TextUtils.TruncateAt.END
        tabTextView.letterSpacing = -0.02F
        tabTextView.minWidth = 0
        tabTextView.text = title
        tabTextView.setTypeface(font)
        if (isSelected) {
            tabTextView.setTextColor(Color.BLACK)
        } else {
            tabTextView.setTextColor(Color.GRAY)
        }
        return tabTextView
    }
}
