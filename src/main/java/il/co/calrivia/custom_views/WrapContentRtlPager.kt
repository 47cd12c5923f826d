/*
 * Before ViewPager measures, a height that is not fixed is swapped for an exact one taken from the
 * tallest child. Each added page asks for a new layout.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * An RtlViewPager that takes the height of its tallest page when its own height is wrap_content.
 */
class WrapContentRtlPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RtlViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // Each child is measured with no height limit; pages of 120 and 300 px give an exact
        // height of 300.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                height = maxOf(height, child.measuredHeight)
            }
            // No children, or only zero heights, keep the incoming spec.
            if (height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        requestLayout()
    }
}
