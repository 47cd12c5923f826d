/*
 * A RelativeLayout that inflates a ViewPager plus a LinearLayout of dot ImageViews and keeps those
 * dots in step with the selected page. Dot drawables come from XML attributes read once during
 * construction. After that, setAdapter must be called to build one dot per page. The internal
 * page-change listener then repaints the dots on each selection. Dots are built only when both dot
 * resources are set and the adapter has more than one page. The remaining public methods forward
 * straight to the inner ViewPager.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import il.co.calrivia.R
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.utils.ViewUtils

class InmanagePagerView : RelativeLayout {
    private var pvPager: ViewPager? = null
    private var llPagerIndicator: LinearLayout? = null

    /**
     * Stays 0 unless the XML sets it; isPagerIndicatorValid needs both dot resources to be nonzero
     * before any dots are drawn.
     */
    @DrawableRes
    private var selectedDotResource: Int = RESOURCE_NOT_SELECTED

    @DrawableRes
    private var unSelectedDotResource: Int = RESOURCE_NOT_SELECTED

    /**
     * A nonzero value tints the selected dot. It is read only inside initPagerIndicators, so it
     * must be set before setAdapter. The value 0 means no tint.
     */
    var selectedDotColor: Int = 0
    /**
     * Tinted selected-dot bitmap, built in initPagerIndicators when selectedDotColor is nonzero.
     * Once it is set, onPageSelected draws it instead of selectedDotResource.
     */
    private var selectedDotBitmap: Bitmap?= null

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Resets every child to the unselected drawable, then marks the child at position. With 3
        // dots and position 2, dots 0 and 1 show unselected and dot 2 shows selected.
        override fun onPageSelected(position: Int) {
            if (isPagerIndicatorValid()) {
                try {
                    llPagerIndicator?.let {
                        val childCount = it.childCount
                        for (i in 0 until childCount) {
                            (it.getChildAt(i) as ImageView).setImageResource(unSelectedDotResource)
                        }
                    }
                    (llPagerIndicator?.getChildAt(position) as ImageView?)?.let {
                        if (selectedDotBitmap != null) {
                            it.setImageBitmap(selectedDotBitmap)
                        } else {
                            it.setImageResource(selectedDotResource)
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * @return <code>true</code> while selectedDotResource and unSelectedDotResource are not default and pager have more than one item
     */
    private fun isPagerIndicatorValid(): Boolean {
        // Stays 0 when the pager or its adapter is null, which makes the check false.
        var viewPagerItemsCount = 0
        pvPager?.let {
            it.adapter?.also { adapter ->
                viewPagerItemsCount = adapter.count
            }
        }
        return (selectedDotResource != RESOURCE_NOT_SELECTED
                && unSelectedDotResource != RESOURCE_NOT_SELECTED
                && viewPagerItemsCount > 1)
    }

    /**
     * Reads 0 and ignores writes while the pager is null, for example in edit mode.
     */
    var currentItem: Int
        get() = pvPager?.currentItem ?: 0
        set(value) {
            pvPager?.let {
                it.currentItem = value
            }
        }

    constructor(context: Context?) : super(context) {
        // The layout is inflated first because initViewReference looks up its children. In the
        // editor preview init is skipped, so every pager call becomes a no-op.
        inflate(getContext(), R.layout.view_inmanage_pager_view, this)
        if (!isInEditMode) {
            init(null)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.view_inmanage_pager_view, this)
        if (!isInEditMode) {
            init(attrs)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.view_inmanage_pager_view, this)
        if (!isInEditMode) {
            init(attrs)
        }
    }

    /**
     * References must come before attributes, because the indicatorLayoutAbove rule edits
     * llPagerIndicator's layout params.
     */
    private fun init(attrs: AttributeSet?) {
        initViewReference()
        initAttributes(attrs)
        initViewListeners()
    }

    private fun initViewReference() {
        pvPager = findViewById(R.id.pvPager)
        llPagerIndicator = findViewById(R.id.llPagerIndicator)
    }

    private fun initViewListeners() {
        pvPager?.addOnPageChangeListener(onPageChangeListener)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Without attrs, for example from the single-argument constructor, both dot resources stay
        // 0 and no dots are ever built.
        if(attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasePagerView)
        // getIndex yields only the attributes actually present in the AttributeSet.
        for (idx in 0 until typedArray.indexCount) {
            val attrIndex = typedArray.getIndex(idx)
            when (attrIndex) {
                R.styleable.BasePagerView_selectedDotResource -> {
                    selectedDotResource = typedArray.getResourceId(R.styleable.BasePagerView_selectedDotResource, RESOURCE_NOT_SELECTED)
                }
                R.styleable.BasePagerView_unSelectedDotResource -> {
                    unSelectedDotResource = typedArray.getResourceId(R.styleable.BasePagerView_unSelectedDotResource, RESOURCE_NOT_SELECTED)
                }

                R.styleable.BasePagerView_inflateLayout -> {
                    val layout = typedArray.getResourceId(R.styleable.BasePagerView_inflateLayout, RESOURCE_NOT_SELECTED)
                    if(layout != RESOURCE_NOT_SELECTED) {
                        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        // Inflates the extra layout as additional children of this view, after the
                        // default layout.
                        layoutInflater.inflate(layout, this)
                    }
                }

                R.styleable.BasePagerView_indicatorLayoutAbove -> {
                    val aboveResId = typedArray.getResourceId(R.styleable.BasePagerView_indicatorLayoutAbove, RESOURCE_NOT_SELECTED)
                    if(aboveResId != RESOURCE_NOT_SELECTED) {
                        // Adds an ABOVE rule so the indicator sits above the sibling with that id.
                        // Reassigning layoutParams requests a new layout pass.
                        val layoutParams = llPagerIndicator?.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.addRule(ABOVE, aboveResId)
                        llPagerIndicator?.layoutParams = layoutParams
                    }
                }
            }
        }
        typedArray.recycle()
    }

    /**
     * Each call rebuilds the dots for the new adapter. A null adapter gives a count of 0, so no
     * dots are built.
     */
    fun setAdapter(pagerAdapter: PagerAdapter?) {
        pvPager?.adapter = pagerAdapter
        initPagerIndicators()
    }

    private fun initPagerIndicators() {
        if(isPagerIndicatorValid()) {
            llPagerIndicator?.let { pagerIndicator ->
                pagerIndicator.removeAllViews()
                // One params object is shared by every dot except the first. That gives dots 1
                // onward a 5dp start margin, converted to pixels, while dot 0 keeps the default
                // params.
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                pvPager?.adapter?.also { adapter ->
                    for (i in 0 until adapter.count) {
                        val imageView = ImageView(context)
                        // Dot 0 starts selected, matching the pager's first page.
                        if (i == 0) {
                            if (selectedDotColor != 0) {
                                val drawable = context.resources.getDrawable(selectedDotResource)
                                this.selectedDotBitmap = ViewUtils.getColoredBitmapFromDrawable(drawable, selectedDotColor)
                                imageView.setImageBitmap(selectedDotBitmap)
                            } else {
                                imageView.setImageResource(selectedDotResource)
                            }
                        } else {
                            imageView.setImageResource(unSelectedDotResource)
                        }
                        if (i != 0) {
                            layoutParams.marginStart = ScreenUtils.convertDpToPixel(context, 5f)
                            imageView.layoutParams = layoutParams
                        }
                        pagerIndicator.addView(imageView)
                    }
                }
            }
        }
        // Hidden whenever the indicator holds no children, for example on a first setAdapter with
        // a one-page adapter.
        llPagerIndicator?.apply {
            visibility = if(childCount > 0) View.VISIBLE else View.GONE
        }
    }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        pvPager?.setCurrentItem(item, smoothScroll)
    }

    fun setPageMargin(marginPixels: Int) {
        pvPager?.pageMargin = marginPixels
    }

    /**
     * Both overrides apply to the inner pager rather than to this layout.
     */
    override fun setClipToPadding(clipToPadding: Boolean) {
        pvPager?.clipToPadding = clipToPadding
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        pvPager?.setPadding(left, top, right, bottom)
    }

    /**
     * Each call adds another forwarding listener, and earlier ones stay registered. A null
     * listener adds a listener that does nothing. The internal dot listener keeps running
     * alongside them.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pvPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                listener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }
        })
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer?) {
        pvPager?.setPageTransformer(reverseDrawingOrder, transformer)
    }

    companion object {
        /**
         * 0 is never a valid Android resource id, so it can stand for "not set".
         */
        private const val RESOURCE_NOT_SELECTED = 0
    }
}
