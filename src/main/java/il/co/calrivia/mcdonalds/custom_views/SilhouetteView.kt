/*
 * Builds a view whose size and position come from a TemplateItem, with the item's image loaded to
 * fill it and a transparent button half its width and height centered on the image. The init block
 * must create the image before the button, because the button's constraints point to the image's
 * id. Click listeners set on this view are handed to the button, so only that central area
 * responds.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import il.co.calrivia.mcdonalds.data.TemplateItem
import il.co.calrivia.utils.images_fetcher.ImageUtils

import kotlin.random.Random

class SilhouetteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, val item: TemplateItem) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var imageView: ImageView? = null
    private var button: Button? = null

    init {
        initView()
        initImageView()
        initClickableView()
    }

    private fun initView() {
            this.layoutParams = LayoutParams(item.width, item.height)
            this.x = item.xValue
            this.y = item.yValue
            this.z = item.zValue
    }



    private fun initClickableView() {

        button = Button(context)
        // Constraining all four sides to the image centers the half-size button; e.g. a 200×100
        // item gets a 100×50 button.
        val params = LayoutParams((item.width / 2), (item.height / 2))
        if (imageView != null) {
            params.topToTop = imageView!!.id
            params.bottomToBottom = imageView!!.id
            params.startToStart = imageView!!.id
            params.endToEnd = imageView!!.id
        }

        button?.layoutParams = params
        button?.setBackgroundResource(android.R.color.transparent)

        addView(button)
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {
        button?.setOnClickListener(onClickListener)
    }

    private fun initImageView() {
        imageView = ImageView(context)
        imageView?.let { image ->
            image.id = Random.nextInt()
            image.layoutParams = LayoutParams(this.item.width, this.item.height)
            image.setBackgroundResource(android.R.color.transparent)
            ImageUtils.loadImage(this.item.imageUrl, image)
            addView(image)
        }
    }
}
