/*
 * Computes screen sizes, density buckets and pixel/dp conversions for Android contexts, and
 * resizes or renders views from them. Screen size comes from two sources. The percent helpers read
 * the default display's width and height through the window manager, while the activity helpers
 * read the display metrics. Density values come from the resources' display metrics. The object
 * keeps no state, so every call queries the system again.
 */
package il.co.calrivia.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object ScreenUtils {
    private const val HDPI = 1.5f // 240
    private const val XHDPI = 2 // 320
    private const val XXHDPI = 3 // 480
    private const val XXXHDPI = 4 // 640

    fun getPercentOfScreenHeightInPixels(context: Context, percentOfScreen: Int): Int {
        val screenSize = getScreenPoint(context)
        // Dividing by 100f keeps the fraction, so 25 percent of a 2000 px height gives 500,
        // rounded to the nearest pixel.
        val percent = percentOfScreen / 100f
        return (screenSize.y * percent).roundToInt()
    }

    /**
     * Point x holds the display width and y holds the display height, both in pixels.
     */
    private fun getScreenPoint(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        val display = wm.defaultDisplay
        size.x = display.width
        size.y = display.height
        return size
    }

    fun getPercentOfScreenWidthInPixels(context: Context, percentOfScreen: Int): Int {
        val screenSize = getScreenPoint(context)
        val percent = percentOfScreen / 100f
        return (screenSize.x * percent).roundToInt()
    }

    @JvmStatic
    fun getDeviceDpi(context: Context): Float {
        val scale: Float
        scale = context.resources.displayMetrics.density
        LoggingHelper.d("Scale: $scale")

        // Maps density to one of four scale values. Density 1.0 returns 1.5, density 2.75 returns
        // 2.0, and anything from 4 up returns 4.0.
        return when {
            scale <= 1.5f -> HDPI
            scale > 1.5f && scale < 3f -> XHDPI.toFloat()
            scale >= 3f && scale < 4f -> XXHDPI.toFloat()
            else -> XXXHDPI.toFloat()
        }
    }

    @JvmStatic
    fun getDeviceDpiAsString(context: Context): String {

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val width: Int = outMetrics.widthPixels
        val height: Int = outMetrics.heightPixels

        // These exact pixel sizes from the display metrics return a fixed qualifier before density
        // is checked; any other size falls through to the density buckets.
        if (width == 720 && height == 1480) {
            return "w720dp-h1480dp"
        } else if (width == 1080 && height == 2220) {
            return "w1080dp-h2220dp"
        } else if (width == 1440 && height == 2960) {
            return "w1440dp-h2960dp"
        }

        val scale: Float
        scale = context.resources.displayMetrics.density
        LoggingHelper.d("Scale: $scale")

        // The bounds sit on half steps, so density 2.5 gives "xhdpi", 3.0 gives "xxhdpi", and 3.5
        // or more falls out of the when to "xxxhdpi".
        when {
            scale <= 1.5 -> return "hdpi";
            scale > 1.5 && scale <= 2.5 -> return "xhdpi";
            scale > 2.5 && scale < 3.5 -> return "xxhdpi";
        }
        return "xxxhdpi";
    }

    fun getDeviceDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    private fun isTablet(context: Context): Boolean {
        // screenLayout is masked with the XLARGE constant before comparing, so other layout bits
        // set in screenLayout do not affect the result.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_XLARGE == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    /**
     * Scale an image view to fit the screen width, also return the scale factor
     *
     * @param activity
     * The activity used for resources and screen metrics
     * @param imageView
     * The imageView to scale
     * @param originalImageResourceId
     * image source resource ID
     * @return the scale ratio for backwards calculations
     */
    fun scaleImageViewToFitScreenWidth(
        activity: Activity, imageView: ImageView,
        originalImageResourceId: Int
    ): Float {
        val bitmapOptions = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and loads
        // no pixels, so the image's size is known without loading it.
        bitmapOptions.inJustDecodeBounds = true
        BitmapFactory.decodeResource(activity.resources, originalImageResourceId, bitmapOptions)
        val mHeightOrig = bitmapOptions.outHeight
        val mWidthOrig = bitmapOptions.outWidth
        val mScreenWidth = getScreenWidthInPixels(activity)
        // Float division gives the ratio. A 1080 px screen and a 540 px wide image give 2.0, so a
        // 300 px height becomes 600.
        val mScale = mScreenWidth / mWidthOrig.toFloat()
        val lp = imageView.layoutParams
        lp.width = mScreenWidth
        // toInt drops any fractional pixel of the scaled height.
        lp.height = (mHeightOrig * mScale).toInt()
        imageView.layoutParams = lp
        imageView.invalidate()
        return mScale
    }

    @JvmStatic
    fun getScreenWidthInPixels(acticity: Activity): Int {
        val displaymetrics = DisplayMetrics()
        acticity.windowManager.defaultDisplay.getMetrics(displaymetrics)
        val screenWidth = displaymetrics.widthPixels
        LoggingHelper.d("screenWidth: $screenWidth")
        return screenWidth
    }

    fun getScreenHeightInPixels(activity: Activity): Int {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        LoggingHelper.d("screenHeight: $screenHeight")
        return screenHeight
    }

    fun getScreenHeightInPixelsIncludeNavigation(activity: Activity): Int {
        // Adds the platform navigation bar dimension; when that resource is not found the added
        // height is 0.
        return getScreenHeightInPixels(activity) + getNavigationBarHeight(activity)
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        // getIdentifier returns 0 when no platform dimen has this name, which the check below
        // turns into a height of 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getBitmapFromView(view: View, width: Int, height: Int): Bitmap {
        // The bitmap takes the requested size rather than the view's own size, so parts of the
        // view outside it are cut off.
        val returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // Bind a canvas to it
        val canvas = Canvas(returnedBitmap)

        // Get the view's background
        val bgDrawable = view.background
        // The background is drawn first so that the view's own drawing is layered over it.
        if (bgDrawable != null) {
            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.TRANSPARENT)
        }

        // draw the view on the canvas
        view.draw(canvas)

        // return the bitmap
        return returnedBitmap
    }

    // convert from pixel to dp
    fun convertPixelsToDp(context: Context, px: Float): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // densityDpi divided by 160 gives pixels per dp. At 480 dpi the factor is 3, so 300 px
        // becomes 100 dp, with any fraction truncated.
        return (px / (metrics.densityDpi / 160f)).toInt()
    }

    // convert from dp to pixel
    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Float): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // This is the inverse of the conversion above. At 480 dpi, 10 dp becomes 30 px, and
        // fractional pixels are truncated rather than rounded.
        return (dp * (metrics.densityDpi / 160f)).toInt()
    }
}
