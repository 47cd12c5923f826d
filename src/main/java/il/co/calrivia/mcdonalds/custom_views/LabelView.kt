/*
 * Holds an ImageView and sets drawable resources on it through setLabelImage.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.widget.ImageView

class LabelView(private val imageView: ImageView) {
    fun setLabelImage(drawableId: Int) {
        imageView.setImageResource(drawableId)
    }
}
