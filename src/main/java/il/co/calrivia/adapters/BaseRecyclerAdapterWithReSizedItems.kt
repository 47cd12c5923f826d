package il.co.calrivia.adapters

import android.view.View
import android.view.ViewGroup
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.utils.ScreenUtils
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/** When you extend this class - make sure to call super.onBind */
abstract class BaseRecyclerAdapterWithReSizedItems<T>(val app: BaseApplication, mItems: MutableList<T>, itemLayoutResource: Int, val params: AdapterParams) : BaseRecyclerAdapter<T>(mItems, itemLayoutResource) {
    /**
     * Converts the dp minimums from params once, on first use; app must be able to resolve pixel
     * density at that point.
     */
    private val verticalMarginInPixels: Int by lazy { ScreenUtils.convertDpToPixel(app, params.minVerticalMargin) }
    private val horizontalMarginInPixels: Int by lazy { ScreenUtils.convertDpToPixel(app, params.minHorizontalMargin) }

    /**
     * Lazy, so the size is computed once on first bind and then reused. Later screen changes are
     * not picked up while this adapter lives.
     */
    private val viewHeight: Int by lazy { getPreferableViewHeight() }
    private val viewWidth: Int by lazy { getPreferableViewWidth() }

    /**
     * Size and margins are reapplied on every bind, so recycled views never keep a previous
     * position's margins.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder<Any>, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val itemView = holder.itemView

        initViewParams(itemView, position)
    }

    /**
     * The distance between the center of the parent to the center of the child.
     * This is what you will apply as padding to center a set amount of children in the parent
     *
     * ## This assumes:
     * ### 1. That all children have the same size
     * ### 2. That the parent is of an adaptive size
     *
     */
    private fun calculateCenteredMargin(parentSize: Int, childSize: Int): Int = floor((parentSize - childSize * min(itemCount.toDouble(), params.numOfVisibleItems)) / (min(itemCount.toDouble(), params.numOfVisibleItems) + 1) / 2).toInt()

    /**
     * Height per slot is the screen height divided by numOfVisibleItems, less a vertical margin on
     * each side. For example, 2000 px / 4 - 2 * 40 = 420 px.
     */
    private fun getPreferableViewHeight(): Int = floor(ScreenUtils.getScreenHeightInPixels(BaseApplication.app.currentActivity!!) / params.numOfVisibleItems - (verticalMarginInPixels * 2)).toInt()
    /**
     * Width per slot takes off only one horizontal margin, unlike the height, which takes off two.
     */
    private fun getPreferableViewWidth(): Int = floor(ScreenUtils.getScreenWidthInPixels(app.currentActivity!!) / params.numOfVisibleItems - (horizontalMarginInPixels)).toInt()

    private fun initViewParams(itemView: View, position: Int) {
        // Copies the existing layout params so any margin values not overwritten below are kept,
        // then replaces them on the view.
        val params: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(itemView.layoutParams)
        params.setSize()

        // The count passed on is never below 4, since max(itemCount, 4.5) truncates to at least 4.
        // A list of 2 items is still measured as 4, so position 1 is not treated as the last item.
        val margins = calculateMargins(position, max(itemCount.toDouble(), 4.5).toInt())
        params.setMargins(margins.left, margins.top, margins.right, margins.bottom)
        itemView.layoutParams = params
    }

    private fun ViewGroup.MarginLayoutParams.setSize() {
        if (params.isVerticalAlignment)
            this.height = viewHeight
        else
            this.width = viewWidth
    }

    /**
     * (1) If there are no enough views to fill the whole screen, don't center them (2)
     * Else note:
     *      If the direction is vertical - the left and right padding will apply for centering, and the default vertical padding will apply
     *      If the direction is horizontal - the top and bottom padding will apply for centering, and the default horizontal padding will apply
     *
     */
    private fun calculateMargins(position: Int, itemCount: Int): Margins {
        val isFirstItem = position == 0
        val isLastItem = position == itemCount - 1

        // With the count floored at 4, this branch is taken only when numOfVisibleItems exceeds
        // 3.5; for example, 4 visible items gives 4 < 4.5.
        return if (itemCount < params.numOfVisibleItems + 0.5)
            calculateEmptyDefaultMargins(isFirstItem, isLastItem)
        else if (params.centerInParent)
            calculateCenteredMargins(isFirstItem, isLastItem)
        else
            calculateDefaultMargins(isFirstItem, isLastItem)
    }

    private fun calculateCenteredMargins(isFirstItem: Boolean, isLastItem: Boolean): Margins {
        val verticalMargin = calculateVerticalMargin()
        val horizontalMargin = calculateHorizontalMargin()

        return when {
            // The first item gets double the margin on its leading side along the scroll axis,
            // matching the doubled trailing side of the last item.
            isFirstItem -> Margins(left = horizontalMargin, top = if (params.isVerticalAlignment) verticalMargin * 2 else verticalMargin, right = if (!params.isVerticalAlignment) horizontalMargin * 2 else horizontalMargin, bottom = verticalMargin)
            isLastItem -> Margins(left = if (!params.isVerticalAlignment) horizontalMargin * 2 else horizontalMargin, top = verticalMargin, right = horizontalMargin, bottom = if (params.isVerticalAlignment) verticalMargin * 2 else verticalMargin)
            else -> Margins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
        }
    }

    private fun calculateDefaultMargins(isFirstItem: Boolean, isLastItem: Boolean): Margins =
            when {
                isFirstItem -> Margins(left = horizontalMarginInPixels / 2, top = verticalMarginInPixels * 2, right = horizontalMarginInPixels * 2, bottom = verticalMarginInPixels / 2)
                isLastItem -> Margins(left = horizontalMarginInPixels * 2, top = verticalMarginInPixels / 2, right = horizontalMarginInPixels / 2, bottom = verticalMarginInPixels)
                else -> Margins(horizontalMarginInPixels / 2, verticalMarginInPixels / 2, horizontalMarginInPixels / 2, verticalMarginInPixels / 2)
            }

    private fun calculateEmptyDefaultMargins(isFirstItem: Boolean, isLastItem: Boolean): Margins =
            when {
                isFirstItem -> Margins(left = horizontalMarginInPixels / 2, top = verticalMarginInPixels / 2, right = horizontalMarginInPixels, bottom = verticalMarginInPixels / 2)
                isLastItem -> Margins(left = horizontalMarginInPixels * 2, top = verticalMarginInPixels / 2, right = horizontalMarginInPixels / 2, bottom = verticalMarginInPixels)
                else -> Margins(horizontalMarginInPixels / 2, verticalMarginInPixels / 2, horizontalMarginInPixels / 2, verticalMarginInPixels / 2)
            }

    /**
     * add to the top/bottom
     */
    private fun calculateVerticalMargin(): Int = if (params.isVerticalAlignment) calculateCenteredMargin(ScreenUtils.getScreenHeightInPixels(app.currentActivity!!), viewHeight) else verticalMarginInPixels / 2

    /**
     * add to the right/left
     */
    private fun calculateHorizontalMargin(): Int = if (!params.isVerticalAlignment) calculateCenteredMargin(ScreenUtils.getScreenWidthInPixels(app.currentActivity!!), viewWidth) else horizontalMarginInPixels / 2

    /**
     * numOfVisibleItems may be fractional so a partly visible item shows. Margins are in dp.
     */
    data class AdapterParams(val numOfVisibleItems: Double, val isVerticalAlignment: Boolean = true, val centerInParent: Boolean = true, val minVerticalMargin: Float = 15f, val minHorizontalMargin: Float = 15f)

    private data class Margins(val left: Int, val top: Int, val right: Int, val bottom: Int)
}
