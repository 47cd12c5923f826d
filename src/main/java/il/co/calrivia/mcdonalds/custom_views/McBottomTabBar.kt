/*
 * Extends the Material bottom navigation bar with per-tab extras: Lottie animations that replace a
 * tab's icon, counter badges, resized icons with extra tap areas, and language-dependent text
 * styles. Every per-tab method finds the tab by its menu position through getItemViewByIndex.
 * getIconViewByIndex returns a tab's animation view in preference to its original icon, so
 * playIconAnimation only has an effect after setLottieAnimationToTab. updateIconSettings adds
 * empty helper views to the bar's parent after the next layout pass and records them in
 * helperViews. setTabBarVisibility and setupAccessibility later act on those helper views, and
 * isTabBarVisible gates their clicks.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomnavigation.BottomNavigationView
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.widgets.InManageTextView

@SuppressLint("RestrictedApi")
class McBottomTabBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr) {
    /**
     * Sizes and margins for one tab icon, read by updateIconSettings as dp values; margins holds
     * left, top, right and bottom margins in its matching RectF fields.
     */
    data class IconSettings(
        val width: Float,
        val height: Float,
        val margins: RectF // A RectF to hold margins for left, top, right, bottom
    )

    /**
     * Tap-area views created by updateIconSettings; they live in the bar's parent, not in the bar
     * itself.
     */
    private val helperViews = mutableListOf<View>()
    private var isTabBarVisible = true

    /**
     * The Material library's id for a tab's icon view, searched for inside each item view.
     */
    private  val iconId = com.google.android.material.R.id.navigation_bar_item_icon_view

    /**
     * Id given to the Lottie view that setLottieAnimationToTab puts in place of the icon.
     */
    private val animationId = R.id.navigation_bar_item_anim_view

    /**
     * True once the menu has at least one item.
     */
    val isPopulated: Boolean
        get() {
            return menu.size() != 0

        }

    /**
     * Out-of-range indexes give null. Otherwise the animation view wins if the tab has one, and
     * the plain icon is the fallback.
     */
    fun getIconViewByIndex(index: Int): View? {
        if (index >= 0 && index < menu.size()) {
            getItemViewByIndex(index)?.let {
                val animView: View? = it.findViewById(animationId)
                if (animView != null)
                    return animView
            }

            return getItemViewByIndex(index)?.findViewById(iconId)
        }

        return null
    }

    private fun getItemViewByIndex(index: Int): ViewGroup? {
        if (index >= 0 && index < menu.size()) {

            // Looks the item view up from the root view by the menu item's id.
            return this.rootView.findViewById<ViewGroup>(this.menu.getItem(index).itemId)
        }

        return null
    }

    /**
     * Builds a badge whose view id is the tab index, which is how updateCounterView and
     * updateIconSettings find it again. Any earlier view with that id inside the item is removed
     * first, so the item never holds two badges.
     */
    private fun addCounterView(index: Int, counter: String) {
        getItemViewByIndex(index)?.let {
            val existingView = it.findViewById<View>(index)
            if (existingView != null) {
                it.removeView(existingView)
            }

            val counterView = InManageTextView(it.context).apply {
                id = index
                text = counter
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.shape_navigator_tray_items_counter)
                gravity = Gravity.CENTER_HORIZONTAL
                textAlignment = TEXT_ALIGNMENT_CENTER
            }

            setCounterViewMarginsByIconParams(index, counterView)

            it.addView(counterView)
        }
    }

    private fun setCounterViewMarginsByIconParams(
        index: Int,
        counterView: View
    ) {
        // The badge copies the icon's margins but sits 45 px higher and is right-aligned. For
        // example, an icon topMargin of 60 px gives the badge 15 px. If the icon is missing or not
        // in a FrameLayout, the badge keeps zero margins.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.RIGHT

        this.getIconViewByIndex(index)?.let {
            // bottomNavigationItemView has FrameLayout as layoutparams
            (it.layoutParams as? FrameLayout.LayoutParams)?.let { iconViewParams ->
                params.leftMargin = iconViewParams.leftMargin
                params.rightMargin = iconViewParams.rightMargin
                params.bottomMargin = iconViewParams.bottomMargin
                params.topMargin = iconViewParams.topMargin - 45
            }
        }

        counterView.layoutParams = params
    }

    /**
     * The animation view copies the icon's size, gravity and margins so it takes the icon's place.
     * Without usable icon params it falls back to a centered wrap_content box.
     */
    fun setLottieAnimationToTab(index: Int, @RawRes animationResId: Int) {
        getItemViewByIndex(index)?.let {


            val iconView = it.findViewById<View>(iconId)

            val iconViewParams = iconView?.layoutParams as? FrameLayout.LayoutParams

            val animationView = LottieAnimationView(it.context).apply {
                id = R.id.navigation_bar_item_anim_view
                setAnimation(animationResId)

                layoutParams = iconViewParams?.let {
                    FrameLayout.LayoutParams(it.width, it.height).also { params ->
                        params.gravity = it.gravity
                        params.marginStart = it.marginStart
                        params.topMargin = it.topMargin
                        params.bottomMargin = it.bottomMargin
                        params.marginEnd = it.marginEnd

                    }
                } ?: run {
                    android.widget.FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).also {
                        it.gravity = Gravity.CENTER
                    }
                }
            }

            // Replace the old icon with the animation view
            it.removeView(iconView)
            it.addView(animationView)
        }
    }

    /**
     * Does nothing for tabs whose icon view is not a Lottie view.
     */
    fun playIconAnimation(index: Int) {
        this.getIconViewByIndex(index)?.let { view ->
            if (view is LottieAnimationView) {
                view.playAnimation()
            }
        }
    }

    /**
     * Reuses the badge when one exists and only swaps its text; otherwise creates it.
     */
    fun updateCounterView(index: Int, counter: String) {
        getItemViewByIndex(index)?.let { viewGroup ->
            val existingView = viewGroup.findViewById<View>(index)
            if (existingView is InManageTextView) {
                existingView.text = counter
            } else {
                addCounterView(index, counter)

            }
        }
    }

    /**
     * Takes the middle tab out of accessibility, along with all helper views. The middle index is
     * menu.size() / 2, so 5 tabs give index 2 and 4 tabs also give index 2.
     */
    fun setupAccessibility() {
        getItemViewByIndex(menu.size() / 2)?.setImportantForAccessibility(
            IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        helperViews.forEach {
            it.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        }
    }

    /**
     * Converts each dp value to whole pixels. For example, a width of 24 at density 2.0 becomes 48
     * px.
     */
    fun updateIconSettings(index: Int, iconSettings: IconSettings) {

        getIconViewByIndex(index)?.let { iconView ->
            // First, update the icon view
            val layoutParams = iconView.layoutParams as FrameLayout.LayoutParams
            layoutParams.let { params ->
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSettings.width, resources.displayMetrics
                ).toInt()
                params.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSettings.height, resources.displayMetrics
                ).toInt()
                params.rightMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    iconSettings.margins.right,
                    resources.displayMetrics
                ).toInt()
                params.leftMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    iconSettings.margins.left,
                    resources.displayMetrics
                ).toInt()
                params.topMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSettings.margins.top, resources.displayMetrics
                ).toInt()
                params.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    iconSettings.margins.bottom,
                    resources.displayMetrics
                ).toInt()

                iconView.layoutParams = params
            }

            // Now, apply touch area adjustment
            iconView.post {
                // Find the corresponding helper view or create one if it doesn't exist
                val tag = "" + menu.getItem(index).itemId + iconView.id
                // The posted block casts the bar's parent to ViewGroup, so the bar must already be
                // attached to a parent when it runs.
                val parentView = parent as ViewGroup
                var helperView = parentView.findViewWithTag<View>(tag)

                // If helperView doesn't exist, create and configure it
                if (helperView == null) {
                    helperView = View(parentView.context).apply {
                        this.tag = tag
                    }
                }

                // Set or update helperView properties every time, regardless of whether it's new or reused
                val helperLp = FrameLayout.LayoutParams(
                    iconView.layoutParams.width, iconView.layoutParams.height
                )
                helperView.layoutParams = helperLp
                helperView.filterTouchesWhenObscured = false

                getItemViewByIndex(index)?.let {
                    // Places the helper over the icon by adding up the bar's offset in its parent,
                    // the item's offset and the icon's offset.
                    helperView.x = x + it.x + iconView.x

                    helperView.y = y + it.y + iconView.y
                }

                // Click listener update
                helperView.setOnClickListener {
                    // While the bar is hidden, taps on the helper do not change the selected tab.
                    if (isTabBarVisible) {
                        selectedItemId = menu.getItem(index).itemId
                    }
                }

                // Add helperView to parent if it hasn't been added already
                if (parentView.indexOfChild(helperView) == -1) {
                    parentView.addView(helperView)
                }

                // Add helperView to the list of helper views
                helperViews.add(helperView)
            }
        }

        // Runs right away rather than in the post, so the badge reads the new icon params set
        // above.
        getItemViewByIndex(index)?.findViewById<View>(index)?.let {
            // The tab's counter badge, when it has one, takes its margins from the newly sized
            // icon.
            setCounterViewMarginsByIconParams(index, it)
        }
    }

    /**
     * Hiding also hides the helper views and makes them unclickable and unfocusable, since they
     * sit outside the bar.
     */
    fun setTabBarVisibility(isVisible: Boolean) {
        isTabBarVisible = isVisible

        this.visibility = if (isVisible) View.VISIBLE else View.GONE

        helperViews.forEach {
            it.isClickable = isVisible
            it.isFocusable = isVisible
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // While hidden, consume touches so the tab bar is non-touchable
        setOnTouchListener { _, event ->
            !isVisible && event.action == MotionEvent.ACTION_DOWN
        }
    }

    /**
     * Turns off clipping on every nested ViewGroup, so badges and animations can draw past their
     * parents' bounds. The root is changed only when it is a BottomNavigationView.
     */
    fun recursiveClipChildrenAndClipToPadding(parent: ViewGroup) {
        if (parent is BottomNavigationView) {
            parent.clipChildren = false
            parent.clipToPadding = false
        }

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is ViewGroup) {
                child.clipChildren = false
                child.clipToPadding = false

                recursiveClipChildrenAndClipToPadding(child)
            }
        }
    }

    fun setMcDonaldsTextTypeface(language: LanguageEnum) {

        // The first style is used for the selected tab and the second for the others. Any language
        // other than EN or AR gets the Hebrew styles.
        var fontTypeEnum : Pair<Int, Int> = when (language) {
            LanguageEnum.EN -> getEnglishFont()
            LanguageEnum.AR -> getArabicFont()
            else -> getHebrewFont()
        }

        setItemTextAppearanceActive(fontTypeEnum.first)
        setItemTextAppearanceInactive(fontTypeEnum.second)

    }

    @SuppressLint("RestrictedApi")
    private fun getArabicFont(): Pair<Int, Int> {
        return Pair(R.style.ArabActiveTextStyle, R.style.ArabInactiveTextStyle)
    }

    @SuppressLint("RestrictedApi")
    private fun getHebrewFont(): Pair<Int, Int> {
        return Pair(R.style.HebrewActiveTextStyle, R.style.HebrewInactiveTextStyle)
    }

    @SuppressLint("RestrictedApi")
    private fun getEnglishFont(): Pair<Int, Int> {
        return Pair(R.style.EnglishActiveTextStyle, R.style.EnglishInactiveTextStyle)
    }

}
