/*
 * A Fresco drawee that plays an animated drawable resource and sizes itself from the decoded
 * image. Setting gifResId installs a controller that autoplays and reports to controllerListener.
 * Every intermediate and final image then passes through updateViewSize. updateViewSize turns
 * MATCH_PARENT into concrete pixels from the parent and turns WRAP_CONTENT into a size derived
 * from the image. It then sets aspectRatio. The layout params are edited in place, so the view
 * keeps the computed sizes for later images too.
 */
package il.co.calrivia.mcdonalds.custom_views

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import il.co.calrivia.utils.ScreenUtils

class GifView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SimpleDraweeView(context, attrs, defStyleAttr) {

    // Only the two image-set callbacks act. Failures and releases leave the current size as it is.
    private val controllerListener: ControllerListener<ImageInfo> = object : ControllerListener<ImageInfo> {
        override fun onSubmit(id: String, callerContext: Any?) {}
        override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            updateViewSize(imageInfo)
        }

        override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
            updateViewSize(imageInfo)
        }

        override fun onIntermediateImageFailed(id: String, throwable: Throwable) {}
        override fun onFailure(id: String, throwable: Throwable) {}
        override fun onRelease(id: String) {}
    }

    // The original width and height params are saved before being overwritten, so the WRAP_CONTENT
    // branches choose by the original mode. Any MATCH_PARENT side needs a non-null parent, because
    // parent is cast to View.
    fun updateViewSize(imageInfo: ImageInfo?) {
        imageInfo?.let {
            val currentHeightParam = layoutParams.height
            val currentWidthParam = layoutParams.width
            if (currentWidthParam == ViewGroup.LayoutParams.MATCH_PARENT) {
                // For example, a parent 1080 wide with 16 px start and end margins gives a width
                // of 1048.
                layoutParams.width = (parent as View).width - ((layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0) - ((layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0)
            }
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = (parent as View).height - ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            }
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // A wrap width with a match height scales the resolved height by the image ratio.
                // For example, a 400x200 image with a resolved height of 500 gets a width of 1000.
                layoutParams.width = when (currentHeightParam) {
                    ViewGroup.LayoutParams.MATCH_PARENT -> {
                        val multiplier = it.width.toDouble() / it.height.toDouble()
                        val height = layoutParams.height
                        (height * multiplier).toInt()
                    }
                    ViewGroup.LayoutParams.WRAP_CONTENT  -> {
                        // Otherwise the image's pixel width is passed to
                        // ScreenUtils.convertDpToPixel as if it were dp.
                        ScreenUtils.convertDpToPixel(context, it.width.toFloat())
                    }
                    else -> {
                        ScreenUtils.convertDpToPixel(context, it.width.toFloat())
                    }
                }
            }
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // This mirrors the width case. A resolved width of 1048 and a 400x200 image give a
                // height of 524.
                layoutParams.height = when (currentWidthParam) {
                    ViewGroup.LayoutParams.MATCH_PARENT -> {
                        val multiplier = it.height.toDouble() / it.width.toDouble()
                        val width = layoutParams.width
                        (width * multiplier).toInt()
                    }
                    ViewGroup.LayoutParams.WRAP_CONTENT  -> {
                        ScreenUtils.convertDpToPixel(context, it.height.toFloat())
                    }
                    else -> {
                        ScreenUtils.convertDpToPixel(context, it.height.toFloat())
                    }
                }
            }
            // aspectRatio is only set once the height is a positive pixel value. A 400x200 image
            // gives 2.0.
            if (layoutParams.height > 0) {
                aspectRatio = it.width.toFloat() / it.height
            }
        }

    }

    @DrawableRes
    var gifResId: Int = 0
        set(value) {
            field = value
            val imageRequest = ImageRequestBuilder
                    .newBuilderWithResourceId(value)
                    .build()
            val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageRequest.sourceUri)
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .build()
            setController(controller)
        }

}
