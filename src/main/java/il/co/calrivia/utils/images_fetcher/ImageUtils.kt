/*
 * Loads images into views and converts bitmaps in memory, using Glide, Canvas and Matrix drawing,
 * RenderScript blur and Base64 text. Relative media paths are resolved against BASE_MEDIA_URL
 * through getMediaBaseUrl before Glide loads them. The Base64 helpers run as AsyncTasks:
 * onPreExecute grabs or decodes the bitmap on the main thread, doInBackground scales and encodes
 * it through encode2base64WithResize and getResizedBitmap, and onPostExecute passes the text to
 * one of the listener interfaces at the end of the file. Several helpers read BaseApplication.app
 * for resources, session data or the current activity, and BASE_MEDIA_URL reads it when the object
 * is first touched.
 */
package il.co.calrivia.utils.images_fetcher

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.utils.ScreenUtils

import java.io.ByteArrayOutputStream
import java.io.InputStream

import kotlin.math.min
import kotlin.math.roundToInt

import org.apache.commons.lang3.StringUtils

/**
 * Silences warnings for the deprecated APIs used below, such as AsyncTask, RenderScript, the view
 * drawing cache, SimpleTarget and MediaStore.Images.Media.insertImage.
 */
@Suppress("DEPRECATION")
object ImageUtils {

    @JvmField
    var BASE_MEDIA_URL: String = BaseApplication.app.sessionData?.generalDeclarationResponse?.mediaServer.toString()

    @JvmStatic
    fun loadImage(url: String, imageView: ImageView?) {
        loadImage(url, imageView, false, 0)
    }

    fun loadImage(url: String, imageView: ImageView?, placeholderRes: Int) {
        loadImage(url, imageView, false, placeholderRes)
    }

    /**
     * Both public overloads pass false for the suffix, so only an explicit placeholder changes the
     * request. Nothing happens when imageView is null. DiskCacheStrategy.ALL keeps both the
     * downloaded data and the decoded, transformed result on disk.
     */
    private fun loadImage(url: String, imageView: ImageView?, shouldAddAndroidSuffix: Boolean, placeholderRes: Int) {
        imageView?.let {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            // Zero is the marker for no placeholder. Any other value is treated as a drawable
            // resource id that is shown until the image arrives.
            if (placeholderRes == 0) {
                Glide.with(it
                        .context)
                        .load(getMediaBaseUrl(url, shouldAddAndroidSuffix))
                        .apply(options)
                        .into(it)
            } else {
                Glide.with(it
                        .context)
                        .load(getMediaBaseUrl(url, shouldAddAndroidSuffix))
                        .placeholder(placeholderRes)
                        .apply(options)
                        .into(it)
            }
        }
    }

    fun getMediaBaseUrl(url: String, shouldAddAndroidSuffix: Boolean): String {
        if (url.isNotEmpty()) {
            // Any string starting with "http" counts as absolute, and that includes "https".
            // Relative paths are concatenated directly, so BASE_MEDIA_URL must supply any
            // separating slash.
            if (!url.startsWith("https") && !url.startsWith("http")) {
                return BASE_MEDIA_URL + url
            } else if (shouldAddAndroidSuffix) {
                return StringUtils.substringBeforeLast(url, ".") + "_android." + StringUtils.substringAfterLast(url, ".")
            }
        }
        return url
    }

    /**
     * Loads a drawable resource with both the disk cache and the memory cache turned off. Every
     * call therefore decodes from the resource again instead of reusing a cached copy.
     */
    fun animate(context: Context, drawable: Int, imageView: ImageView) {
        Glide.with(context)
                .load(drawable)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .skipMemoryCache(true)
                .into(imageView)
    }

    /**
     * The result arrives asynchronously. Only onResourceReady is overridden, so a failed load
     * never reaches the listener. The Boolean that onDrawableReady returns is ignored.
     */
    fun getDrawableFromUrl(context: Context, url: String, onDrawableReadyListener: OnDrawableReadyListener?) {
        Glide.with(context)
                .asDrawable()
                .load(getMediaBaseUrl(url, false))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        onDrawableReadyListener?.onDrawableReady(resource)
                    }
                })
    }


    /**
     * A null context throws at the !! before any request starts. The bitmap goes only to the
     * listener and no view holds it, which is why onLoadCleared has nothing to release.
     */
    fun getBitmapFromUrl(context: Context?, url: String, onBitmapReadyListener: OnBitmapReadyListener?) {
        Glide.with(context!!)
                .asBitmap()
                .load(getMediaBaseUrl(url, false))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        onBitmapReadyListener?.onBitmapReady(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
    }

    /**
     * Inserts the bitmap into the shared image MediaStore under the title "IMG_" plus the current
     * time in milliseconds. The string the insert returns is parsed into the Uri.
     */
    fun getImageUri(context: Context, bitmap: Bitmap, isCompress: Boolean): Uri {
        var bytes: ByteArrayOutputStream? = null

        if (isCompress) {
            bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        }

        return Uri.parse(MediaStore.Images.Media
                .insertImage(context.contentResolver, bitmap, "IMG_" + System.currentTimeMillis(), null))
    }

    /**
     * Scales by deviceDpi / screenResolution on both axes. For a 300x600 image with
     * screenResolution 480 and dpi 320, the output is 200x400 and the scale is 200/300. In that
     * case yInt = (400 - 600 * 0.667) / 2 = 0, so the only vertical offset left comes from integer
     * truncation of width and height.
     */
    fun resizeBitmap(originalImage: Bitmap, screenResolution: Float): Bitmap {
        val densityDpi = ScreenUtils.getDeviceDpi(BaseApplication.app)
        val width = (originalImage.width / screenResolution * densityDpi).toInt()
        val height = (originalImage.height / screenResolution * densityDpi).toInt()

        val wInt: Float = width / originalImage.width.toFloat()
        var xInt = 0f
        var yInt = (height - originalImage.height * wInt) / 2

        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val scale = width / originalImage.width.toFloat()

        val xTranslation = xInt
        val yTranslation = yInt
        val matrix = Matrix()
        // Because preScale is applied after postTranslate, the matrix is translate times scale.
        // Each source pixel is scaled first and then shifted down by yTranslation.
        matrix.postTranslate(xTranslation, yTranslation)
        matrix.preScale(scale, scale)

        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(originalImage, matrix, paint)

        return output
    }

    /**
     * Cuts out the centred square with side min(width, height). For 400x600: l = h = 400, the X
     * start is clamped from -100 to 0, and the Y start is 100. For 600x400: X start is 100, Y
     * start is clamped to 0, and the side is 400.
     */
    fun cropToSquare(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val l = if (height > width) width else height
        val h = if (height > width) height - (height - width) else height
        var cropImgStartingX = (width - height) / 2
        cropImgStartingX = if (cropImgStartingX < 0) 0 else cropImgStartingX
        var cropImgStartingY = (height - width) / 2
        cropImgStartingY = if (cropImgStartingY < 0) 0 else cropImgStartingY

        return Bitmap.createBitmap(bitmap, cropImgStartingX, cropImgStartingY, l, h)
    }


    /**
     * Uses the view's current laid-out size as the target size, so a view that has not been
     * measured gives 0x0.
     */
    fun convertBitmapToBase64(view: View, onConvertedToBase64Completed: OnSingeConvertedToBase64Completed?) {
        convertBitmapToBase64WithResize(view, view.width, view.height, onConvertedToBase64Completed)
    }

    /**
     * onPreExecute runs on the main thread, where view drawing is allowed, and captures the
     * drawing cache there. doInBackground only scales and PNG-encodes that bitmap. Drawing cache
     * stays enabled on the view afterwards. A null listener still does all the work but drops the
     * result.
     */
    fun convertBitmapToBase64WithResize(view: View, width: Int, height: Int, onConvertedToBase64Completed: OnSingeConvertedToBase64Completed?) {
        object : AsyncTask<Void, String, String>() {

            private var bitmap: Bitmap? = null

            override fun onPreExecute() {
                view.isDrawingCacheEnabled = true
                view.buildDrawingCache()
                bitmap = view.drawingCache

                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void): String {
                return encode2base64WithResize(bitmap, width, height)
            }

            override fun onPostExecute(base64: String) {
                onConvertedToBase64Completed?.onSingleConvertedToBase64Completed(base64)
            }
        }.execute()
    }

    /**
     * Same flow as the overload above, but it reports through the String method of
     * OnConvertedToBase64Completed. Kotlin picks the overload from the listener's static type.
     */
    fun convertBitmapToBase64WithResize(view: View, width: Int, height: Int, onConvertedToBase64Completed: OnConvertedToBase64Completed?) {
        object : AsyncTask<Void, String, String>() {

            private var bitmap: Bitmap? = null

            override fun onPreExecute() {
                view.isDrawingCacheEnabled = true
                view.buildDrawingCache()
                bitmap = view.drawingCache
            }

            override fun doInBackground(vararg params: Void): String {
                return encode2base64WithResize(bitmap, width, height)
            }

            override fun onPostExecute(base64: String) {
                onConvertedToBase64Completed?.onConvertedToBase64Completed(base64)
            }
        }.execute()
    }

    /**
     * The parameter is already a bitmap. onPreExecute only copies it into the field, and the
     * background step scales and PNG-encodes it to width x height.
     */
    fun convertBitmapToBase64WithResize(view: Bitmap?, width: Int, height: Int, onConvertedToBase64Completed: OnConvertedToBase64Completed?) {
        object : AsyncTask<Void, String, String>() {

            private var bitmap: Bitmap? = null

            override fun onPreExecute() {
                bitmap = view
            }

            override fun doInBackground(vararg params: Void): String {
                return encode2base64WithResize(bitmap, width, height)
            }

            override fun onPostExecute(base64: String) {
                onConvertedToBase64Completed?.onConvertedToBase64Completed(base64)
            }
        }.execute()
    }

    /**
     * The stream is decoded on the main thread in onPreExecute and is not closed here, so the
     * caller keeps ownership of it. If decodeStream returns null, that null reaches
     * getResizedBitmap on the worker thread.
     */
    fun convertImageToBase64(uri: InputStream?, width: Int, height: Int, onConvertedToBase64Completed: OnSingeConvertedToBase64Completed?) {
        object : AsyncTask<Void, String, String>() {

            private var bitmap: Bitmap? = null

            override fun onPreExecute() {
                bitmap = BitmapFactory.decodeStream(uri)

                super.onPreExecute()
            }

            override fun doInBackground(vararg params: Void): String {
                return encode2base64WithResize(bitmap, width, height)
            }

            override fun onPostExecute(base64: String) {
                onConvertedToBase64Completed?.onSingleConvertedToBase64Completed(base64)
            }
        }.execute()
    }

    /**
     * Encodes each bitmap as JPEG at quality 100 without resizing, unlike the PNG path used by the
     * resizing helpers. Output order matches input order. An empty list delivers an empty list.
     */
    fun convertFromFileToBase64(bitmapsList: List<Bitmap>, onConvertedToBase64Completed: OnConvertedToBase64Completed?) {
        object : AsyncTask<Void, Void, MutableList<String>>() {

            private var imagesConvertedBase64: MutableList<String>? = null

            override fun onPreExecute() {
                super.onPreExecute()
                // The result list is created on the main thread before doInBackground runs, which
                // is why doInBackground can use !! on it.
                imagesConvertedBase64 = ArrayList()
            }

            override fun doInBackground(vararg params: Void): MutableList<String>? {
                for (bitmap in bitmapsList) {
                    val bitmapBase64 = encode2base64(bitmap)
                    imagesConvertedBase64!!.add(bitmapBase64)
                }

                return imagesConvertedBase64
            }

            override fun onPostExecute(base64List: MutableList<String>?) {
                onConvertedToBase64Completed?.onConvertedToBase64Completed(base64List)
            }
        }.execute()
    }

    /**
     * Each path goes through decode, then cropToSquare if isSquare is set, then a stretch to width
     * x height with bitmapResizer. encode2base64WithResize then scales to the same size again and
     * PNG-encodes. Because unreadable paths are skipped, the result list can be shorter than
     * imagesPathes, and a result's index then no longer matches its path's index.
     */
    fun convertFromFileToBase64(imagesPathes: List<String>, width: Int, height: Int, isSquare: Boolean, onConvertedToBase64Completed: OnConvertedToBase64Completed?) {
        object : AsyncTask<Void, Void, MutableList<String>>() {

            private var imagesConvertedBase64: MutableList<String>? = null

            override fun onPreExecute() {
                super.onPreExecute()
                imagesConvertedBase64 = ArrayList()
            }

            override fun doInBackground(vararg params: Void): MutableList<String>? {
                val resizedBitmaps: MutableList<Bitmap> = ArrayList()
                for (path in imagesPathes) {
                    // decodeFile returns null for a missing or unreadable path. Such a path is
                    // skipped and the rest of the batch goes on.
                    var bitmap = BitmapFactory.decodeFile(path) ?: continue
                    if (isSquare) {
                        bitmap = cropToSquare(bitmap!!)
                    }
                    resizedBitmaps.add(bitmapResizer(bitmap!!, width, height))
                }
                // Encoding happens in a second pass, after every path has been decoded and
                // resized.
                for (bitmap in resizedBitmaps) {
                    val bitmapBase64 = encode2base64WithResize(bitmap, width, height)
                    // Each resized bitmap is recycled once its encoded string exists, which frees
                    // its pixels before the next one is handled.
                    if (bitmap != null && !bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    imagesConvertedBase64?.add(bitmapBase64)
                }

                return imagesConvertedBase64
            }

            override fun onPostExecute(base64: MutableList<String>?) {
                onConvertedToBase64Completed?.onConvertedToBase64Completed(base64)
            }
        }.execute()
    }

    /**
     * Stretches the bitmap to exactly newWidth x newHeight, ignoring aspect ratio, by centring it
     * on the pivot and scaling around that point. For 200x100 into 100x100: scaleX is 0.5, the
     * pivot is (50,50), and the draw origin is (-50,0). Scaling maps x from -50 to 0 and from 150
     * to 100, so the image fills the target.
     */
    fun bitmapResizer(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val scaleX = newWidth / bitmap.width.toFloat()
        val scaleY = newHeight / bitmap.height.toFloat()
        val pivotX = newWidth / 2f
        val pivotY = newHeight / 2f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY)

        val canvas = Canvas(scaledBitmap)
        canvas.setMatrix(scaleMatrix)
        // bitmap.width / 2 is integer division before the float subtraction, so an odd width or
        // height moves the drawing by half a source pixel.
        canvas.drawBitmap(bitmap, pivotX - bitmap.width / 2, pivotY - bitmap.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))

        return scaledBitmap
    }

    /**
     * JPEG cannot store alpha, so transparent areas lose their transparency in these bytes.
     */
    fun convertBitmapToByte(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    /**
     * Draws the view at its current layout into a fresh width x height bitmap. Content beyond
     * those bounds is clipped, so the view should already be laid out.
     */
    fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        v.draw(c)
        return b
    }

    /**
     * A null bitmap throws at the !!. The scale factors are independent, so 400x200 resized to
     * 100x100 uses 0.25 horizontally and 0.5 vertically. Filtering is off, which gives
     * nearest-neighbour sampling.
     */
    fun getResizedBitmap(bm: Bitmap?, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm!!.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
    }

    /**
     * PNG keeps alpha and ignores the quality argument. Base64.DEFAULT wraps its output with line
     * breaks.
     */
    private fun encode2base64WithResize(bitmap: Bitmap?, width: Int, height: Int): String {
        val baos = ByteArrayOutputStream()
        val resizedBitmap = getResizedBitmap(bitmap, width, height)
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * Encodes the bitmap as it is, with no resizing and JPEG compression.
     */
    private fun encode2base64(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bytes = baos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * A null string leaves the view untouched. A string that does not decode sets a null bitmap
     * and so clears the view's image.
     */
    fun convertBase64ToBitmap(imageView: ImageView, base64: String?) {
        base64?.let {
            val bitmap = decodeBase64(base64)
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * A null or empty string returns null without attempting to decode.
     */
    fun convertBase64ToBitmap(base64: String?): Bitmap? {
        return if (base64.isNullOrEmpty()) {
            null
        } else decodeBase64(base64)
    }

    /**
     * Flag 0 is Base64.DEFAULT. Any exception while decoding, for example from malformed Base64,
     * yields null. decodeByteArray itself returns null when the bytes are not an image.
     */
    internal fun decodeBase64(input: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val decodedBytes = Base64.decode(input, 0)
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: Exception) {
            return null
        }

        return bitmap
    }

    /**
     * Uses the mask technique. It draws an opaque rounded rectangle, then draws the source with
     * SRC_IN, so source pixels survive only where the mask has coverage. round is the corner
     * radius in pixels.
     */
    fun roundCornerImage(src: Bitmap, round: Float): Bitmap {
        // Source image size
        val width = src.width
        val height = src.height
        // create result bitmap output
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // set canvas for painting
        val canvas = Canvas(result)
        // Clears the new bitmap to fully transparent, so the corners outside the mask stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0)

        // configure paint
        val paint = Paint()
        paint.isAntiAlias = true
        // Only the opacity of this colour matters. It makes the mask fully opaque, so the source
        // shows through at full strength.
        paint.color = Color.BLACK

        // configure rectangle for embedding
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)

        // draw Round rectangle to canvas
        canvas.drawRoundRect(rectF, round, round, paint)

        // create Xfer mode
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // draw source image to canvas
        canvas.drawBitmap(src, rect, rect, paint)

        // return final image
        return result
    }

    /**
     * Clips the image to a circle centred in the bitmap with the fixed radius 175 px, whatever the
     * bitmap's size. It then strokes the same circle in strokeColor with a width of 2 dp.
     */
    fun roundCornerImageWithStroke(src: Bitmap, strokeColor: Int): Bitmap {
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)

        // Source image size
        val width = src.width

        // Source image size
        val height = src.height

        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(result)
        canvas.drawARGB(0, 0, 0, 0)
        paint.style = Paint.Style.FILL
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), 175f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(src, 0f, 0f, paint)

        // The xfermode is cleared so the stroke paints normally over the result instead of being
        // masked. A stroke is centred on the path, so half of its width lies outside the clipped
        // circle.
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color = strokeColor
        paint.strokeWidth = ScreenUtils.convertDpToPixel(BaseApplication.app, 2f).toFloat()
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), 175f, paint)

        // return final image
        return result
    }

    /**
     * The side of the thumbnail is the smaller of the two sizes, with 0 meaning the bitmap's own
     * size. Width 0, high 300 and a 500x400 bitmap give 300. extractThumbnail centre-crops to that
     * square. The PNG bytes are then loaded through Glide.
     */
    fun createRoundImageFromBitmap(imageView: ImageView, bitmap: Bitmap?, width: Int, high: Int,
                                   context: Context) {
        if (bitmap == null) return
        val dimension = min(if (width != 0) width else bitmap.width,
                if (high != 0) high else bitmap.height)

        val newBitMap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension)

        val byteArrayOutputStream = ByteArrayOutputStream()
        newBitMap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

        Glide.with(context)
                .asBitmap().load(byteArrayOutputStream.toByteArray())
                .into(object : BitmapImageViewTarget(imageView) {

                    // Overriding setResource skips the default setImageBitmap. The circular
                    // drawable goes to the background, and any existing src image stays on top of
                    // it.
                    override fun setResource(resource: Bitmap?) {
                        val roundedReportImageDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        roundedReportImageDrawable.isCircular = true
                        imageView.background = roundedReportImageDrawable
                    }
                })
    }

    /**
     * Loads pic exactly as given, with no media-server prefix, and sets the circular drawable as
     * the image, not the background.
     */
    private fun createRoundImage(imageView: ImageView, pic: String) {
        if (pic.isNotEmpty()) {

            Glide.with(imageView.context).asBitmap().load(pic)
                    .into(object : BitmapImageViewTarget(imageView) {
                        override fun setResource(resource: Bitmap?) {
                            val drawable = RoundedBitmapDrawableFactory.create(imageView.context.resources, resource)
                            drawable.isCircular = true
                            imageView.setImageDrawable(drawable)
                        }
                    })
        }
    }

    /**
     * Tries pic as Base64 first. Any failure in that branch, including a decode that yields null,
     * moves to the catch block, which loads pic as a URL instead. Sizing is applied afterwards in
     * both cases, and the view must already have layout params.
     */
    fun loadCircledImageByStringType(pic: String?, imageView: ImageView, size: Float = 0f, context: Context? = null) {
        if (pic == null || pic.isEmpty()) return
        try {
            val bitmap = convertBase64ToBitmap(pic) ?: throw IllegalArgumentException("Not a Base64 image")
            if (bitmap != null) {
                val roundedReportImageDrawable = RoundedBitmapDrawableFactory.create(imageView.context.resources, bitmap)
                // Half the longer side is used as the radius, so a 100x60 bitmap gets 50.
                roundedReportImageDrawable.cornerRadius = bitmap.width.coerceAtLeast(bitmap.height) / 2.0f
                imageView.background = roundedReportImageDrawable
            }

        } catch (e: Exception) {
            // URLs containing this fixed host string are shown as a circle. Every other string
            // goes through plain loadImage, which neither rounds it nor sets it as background.
            if (pic.contains("https://graph.facebook.com/")) {
                createRoundImage(imageView, pic)
            } else {
                loadImage(pic, imageView)
            }
        }
        // Only applied when both size and context are given. 48 dp at density 3 gives 144 px for
        // both height and width.
        if (size != 0f && context != null) {
            val sizeInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.resources.displayMetrics).toInt()
            imageView.layoutParams.height = sizeInPixels
            imageView.layoutParams.width = sizeInPixels
        }
    }

    /**
     * Fills in the default size and context for callers that pass only the picture and the view.
     */
    fun loadCircledImageByStringType(pic: String?, imageView: ImageView) {
        loadCircledImageByStringType(pic, imageView, 0f,null)
    }

    /**
     * A size without a context is passed on, but the sizing step needs both, so the size is not
     * applied.
     */
    fun loadCircledImageByStringType(pic: String?, imageView: ImageView, size: Float) {
        loadCircledImageByStringType(pic, imageView, size, null)
    }

    /**
     * Shrinks the image first, so the blur runs on fewer pixels; 1000x600 at scale 0.4 becomes
     * 400x240. The result stays at the shrunk size. ScriptIntrinsicBlur accepts radii only in the
     * range greater than 0 up to 25.
     */
    fun blur(context: Context?, image: Bitmap, bitmapScale: Float, blurRadius: Float): Bitmap? {
        val width = (image.width * bitmapScale).roundToInt()
        val height = (image.height * bitmapScale).roundToInt()
        val inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
        // The output starts as a copy of the shrunk input and is then overwritten by the blurred
        // pixels in copyTo.
        val outputBitmap = Bitmap.createBitmap(inputBitmap)
        val rs = RenderScript.create(context)
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        theIntrinsic.setRadius(blurRadius)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        return outputBitmap
    }

    /**
     * Reads the view's drawing cache, so the cache must already be enabled and built, or bitmap is
     * null. The output has the size of that cache bitmap, and radius must fit
     * ScriptIntrinsicBlur's 0 to 25 range.
     */
    fun CreateBlurredImage(radius: Int, resiurse: ImageView, context: Context?): Bitmap {
        val bitmap = resiurse.drawingCache
        val outerBitmap = Bitmap.createBitmap(bitmap)
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(
                rs, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT)
        val output = Allocation.createTyped(rs, input.type)
        val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        script.setInput(input)
        script.setRadius(radius.toFloat())
        script.forEach(output)
        output.copyTo(outerBitmap)
        return outerBitmap
    }


    /**
     * The height is the screen width minus 24 dp, divided by 1.7. At 1080 px wide and density 3:
     * (1080 - 72) / 1.7 = 592.9, truncated to 592. Without a current activity, imgHeight stays 0
     * and the height becomes 0.
     */
    fun setImageHeightPro(baseApplication: BaseApplication, imageView: ImageView) {
        var imgHeight = 0
        baseApplication.currentActivity?.let {
            imgHeight = ScreenUtils.getScreenWidthInPixels(it) - ScreenUtils.convertDpToPixel(baseApplication, 24.0f)
        }

        imageView.layoutParams.height = (imgHeight / 1.7f).toInt()
    }

    /**
     * Same rule without the 24 dp margin: a 1080 px screen gives 635. Without a current activity
     * the height is 0.
     */
    fun setImageHeightFullWidth(baseApplication: BaseApplication, imageView: ImageView) {
        var imgHeight = 0
        baseApplication.currentActivity?.let {
            imgHeight = ScreenUtils.getScreenWidthInPixels(it)
        }
        imageView.layoutParams.height = (imgHeight / 1.7f).toInt()
    }

    /**
     * The height is screen width / ratio, so 1080 with ratio 2 gives 540. A ratio of 0 yields
     * float infinity, and toInt turns that into Int.MAX_VALUE.
     */
    fun setViewHeightPro(baseApplication: BaseApplication, view: View, ratio: Float) {
        var imgHeight = 0
        baseApplication.currentActivity?.let {
            imgHeight = ScreenUtils.getScreenWidthInPixels(it)
        }
        view.layoutParams.height = (imgHeight / ratio).toInt()
    }

    /**
     * Unlike getMediaBaseUrl, this checks for "http" anywhere in the string, not only as a prefix.
     * With a null session or server, string concatenation puts the text "null" in front of the
     * path. Alpha 128 is about half of the full 255.
     */
    fun createForegroundRoundImageFromUrl(imageView: ImageView, pic: String, withOpacity: Boolean) {
        if (pic.isNotEmpty()) {

            var url = pic
            if (!(url.contains("http") || url.contains("https"))) {
                url = BaseApplication.app.sessionData?.generalDeclarationResponse?.mediaServer + url
            }

            Glide.with(imageView.context).asBitmap().load(url)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val drawable = RoundedBitmapDrawableFactory.create(imageView.context.resources, resource)
                            drawable.isCircular = true
                            if (withOpacity) drawable.alpha = 128
                            imageView.background = drawable
                        }
                    })
        }
    }

    /**
     * width and high are in dp. When either converts to 0 px, the view's own size at the moment
     * the bitmap arrives is used. The circular drawable is built from the bitmap Glide delivered
     * after fitCenter, and it is set as the background.
     */
    fun createRoundImageFromUrl(imageView: ImageView, pic: String, width: Int, high: Int) {
        if (pic.isNotEmpty()) {
            val widthPixel = ScreenUtils.convertDpToPixel(imageView.context, width.toFloat())
            val highPixel = ScreenUtils.convertDpToPixel(imageView.context, high.toFloat())
            val options = RequestOptions()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(imageView.context).asBitmap().load(pic)
                    .apply(options)
                    .into(object : BitmapImageViewTarget(imageView) {

                        override fun setResource(resource: Bitmap?) {
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            val x = if (widthPixel == 0) imageView.width else widthPixel
                            val y = if (highPixel == 0) imageView.height else highPixel
                            getResizedBitmap(resource, x, y).compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                            val roundedReportImageDrawable = RoundedBitmapDrawableFactory.create(imageView.context.resources, resource)
                            roundedReportImageDrawable.isCircular = true
                            imageView.background = roundedReportImageDrawable
                        }
                    })
        }
    }

    /**
     * The pressed state shows a copy in which SRC_IN replaces the colour of every non-transparent
     * pixel with color and keeps its alpha. All other states show the untouched bitmap. The copy
     * is made mutable because a Canvas can only draw into a mutable bitmap.
     */
    fun loadImageWithChangeColorPressState(imageView: ImageView, url: String?, color: Int) {
        Glide.with(imageView.context).asBitmap().load(url).into(object : BitmapImageViewTarget(imageView) {

            override fun setResource(resource: Bitmap?) {
                resource?.let {
                    val mutableBitmap = it.copy(it.config, true)
                    val paint = Paint()
                    val filter: ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    paint.colorFilter = filter
                    val canvas = Canvas(mutableBitmap)
                    canvas.drawBitmap(mutableBitmap, 0f, 0f, paint)
                    val states = StateListDrawable()
                    states.addState(intArrayOf(android.R.attr.state_pressed), BitmapDrawable(imageView.context.resources, mutableBitmap))
                    // The empty state set matches every state. It has to be added after the
                    // pressed entry, because StateListDrawable uses the first match.
                    states.addState(intArrayOf(), BitmapDrawable(imageView.context.resources, resource))
                    imageView.setImageDrawable(states)
                }
            }

        })
    }

    /**
     * The url is always prefixed with the media server, with no absolute-URL check, and nothing
     * loads when the server is unknown. A borderColor of 0 skips the border. Any other value is
     * passed to addBorder, which reads it as a colour resource id. borderWidth is in dp.
     */
    fun circleImage(imageView: ImageView, url: String, borderColor: Int, borderWidth: Int) {
        val mediaServer = BaseApplication.app.sessionData?.generalDeclarationResponse?.mediaServer ?: return
        Glide.with(imageView.context).asBitmap().load(mediaServer + url).into(object : BitmapImageViewTarget(imageView) {
            override fun setResource(resource: Bitmap?) {
                val resources = imageView.context.resources
                val bitmap = if (borderColor != 0) resource?.let { addBorder(it, borderColor, borderWidth) } else resource
                val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
                drawable.isCircular = true
                imageView.background = drawable
            }
        })
    }

    /**
     * Makes the canvas 10 px larger on each axis, draws the image at offset 4, clips it to a
     * circle whose radius is half the shorter side, then strokes that circle. For 100x80: the
     * result is 110x90, the radius 40 and the centre (54,44).
     */
    fun addBorder(bitmap: Bitmap, borderColor: Int, borderWidth: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val heightSmallRad = height / 2
        val widthSmallRad = width / 2
        val rad = heightSmallRad.coerceAtMost(widthSmallRad)
        val result = Bitmap.createBitmap(width + 10, height + 10, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(result)
        canvas.drawARGB(0, 0, 0, 0)
        paint.style = Paint.Style.FILL
        canvas.drawCircle((widthSmallRad + 4).toFloat(), (heightSmallRad + 4).toFloat(), rad.toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 4f, 4f, paint)
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        // borderColor is looked up as a colour resource id, not used as a colour value.
        paint.color = BaseApplication.app.resources.getColor(borderColor)
        paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth.toFloat(), BaseApplication.app.resources.displayMetrics)
        canvas.drawCircle((widthSmallRad + 4).toFloat(), (heightSmallRad + 4).toFloat(), rad.toFloat(), paint)
        return result
    }

    /**
     * An empty url loads the raw resource defaultRawId instead. Either source is cached with
     * DiskCacheStrategy.ALL.
     */
    fun loadGifImage(context: Context, imageView: ImageView, defaultRawId: Int, messageImageUrl: String) {
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context).load(if (messageImageUrl.isEmpty()) defaultRawId else messageImageUrl).apply(options).into(imageView)
    }

    /**
     * Rasterizes the drawable at its intrinsic size. A null drawable gives null. Drawables without
     * a positive intrinsic size, which report -1, cannot be turned into a bitmap here.
     */
    @JvmStatic
    fun createBitmapFromVector(vectorResId: Int): Bitmap? {
        val vectorDrawable: Drawable? = ContextCompat.getDrawable(BaseApplication.app, vectorResId)

        return vectorDrawable?.let {
            it.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
            val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
                    vectorDrawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.draw(canvas)

            bitmap
        }
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. The rotated
     * bitmap takes the size of the rotated bounds, so 90 degrees turns 200x100 into 100x200.
     * Filtering smooths other angles.
     */
    fun rotateDrawable(drawable: Drawable, degrees: Float, resources: Resources): Drawable {
        val bitmap = (drawable as BitmapDrawable).bitmap

        val matrix = Matrix()
        matrix.postRotate(degrees)
        val rotatedBitmap = Bitmap.createBitmap(
                bitmap,      // The source bitmap
                0,           // The x origin of the source bitmap
                0,           // The y origin of the source bitmap
                bitmap.width, // The source bitmap width
                bitmap.height, // The source bitmap height
                matrix,      // The matrix to perform the transformation
                true         // Whether or not to use filtering
        )

        return BitmapDrawable(resources, rotatedBitmap)
    }

    /**
     * Mirror mode flips horizontally for LTR and rotation mode turns the image 180 degrees for
     * LTR. Only the chosen mode's property is set, so scaleX or rotation from an earlier call in
     * the other mode stays in effect.
     */
    fun setImageWithDirection(imageView: ImageView, drawableRes: Int, isRTL: Boolean, isMirror: Boolean = false) {
        imageView.setImageResource(drawableRes)
        if(isMirror) imageView.scaleX = if (isRTL) 1f else -1f
        else imageView.rotation = if (isRTL) 0f else 180f
    }

    fun createGradientForCoverBook(
            radiusPx: Float = 2f,
            isRTL: Boolean = true
    ): ShapeDrawable {
        // Eight entries, an x and a y radius for each of the four corners, all set to radiusPx.
        val corners = FloatArray(8) { radiusPx }

        val roundRect = RoundRectShape(corners, null, null)

        val shapeDrawable = ShapeDrawable(roundRect)
        // The factory is called with the drawable's current size, so the gradient stops always
        // follow the real width.
        shapeDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {

                // For RTL the gradient runs left to right, so the shadow bands sit at the right
                // edge. Between 0.9339 and 1.0 they fade from transparent to alpha 25, back to
                // transparent, then up to alpha 51. At 200 px wide the bands start at about 186.8
                // px. CLAMP keeps everything before the first stop transparent.
                val gradient = if(isRTL) {
                    LinearGradient(
                            /* x0 */ 0f,
                            /* y0 */ 0f,
                            /* x1 */ width.toFloat(),
                            /* y1 */ 0f,
                            intArrayOf(
                                    ColorUtils.setAlphaComponent(Color.BLACK, 0),  // 0% opacity (transparent)
                                    ColorUtils.setAlphaComponent(Color.BLACK, 25), // 10% opacity
                                    ColorUtils.setAlphaComponent(Color.BLACK, 0),  // 0% opacity (transparent)
                                    ColorUtils.setAlphaComponent(Color.BLACK, 51)  // 20% opacity
                            ),
                            // relative positions (fractions 0f..1f)
                            floatArrayOf(
                                    0.9339f,
                                    0.9608f,
                                    0.9822f,
                                    1.0f
                            ),
                            Shader.TileMode.CLAMP
                    )
                } else {
                    // The same stops measured from the right edge towards x 0 put the bands at the
                    // left edge for LTR.
                    LinearGradient(
                            /* x0 */ width.toFloat(),
                            /* y0 */ 0f,
                            /* x1 */ 0f,
                            /* y1 */ 0f,
                            intArrayOf(
                                    ColorUtils.setAlphaComponent(Color.BLACK, 0),  // 0% opacity (transparent)
                                    ColorUtils.setAlphaComponent(Color.BLACK, 25), // 10% opacity
                                    ColorUtils.setAlphaComponent(Color.BLACK, 0),  // 0% opacity (transparent)
                                    ColorUtils.setAlphaComponent(Color.BLACK, 51)  // 20% opacity
                            ),
                            // relative positions (fractions 0f..1f)
                            floatArrayOf(
                                    0.9339f,
                                    0.9608f,
                                    0.9822f,
                                    1.0f
                            ),
                            Shader.TileMode.CLAMP
                    )
                }

                return gradient
            }
        }

        // Anti-aliasing (optional)
        shapeDrawable.paint.isAntiAlias = true

        return shapeDrawable
    }


    /**
     * Implementers must supply both methods. The list form receives results from
     * convertFromFileToBase64. The String form receives results from the
     * convertBitmapToBase64WithResize overloads that take this listener.
     */
    interface OnConvertedToBase64Completed {
        fun onConvertedToBase64Completed(base64Image: List<String>?)

        fun onConvertedToBase64Completed(base64Image: String)
    }

    /**
     * Receives the single Base64 string from convertBitmapToBase64, its View overload and
     * convertImageToBase64.
     */
    interface OnSingeConvertedToBase64Completed {
        fun onSingleConvertedToBase64Completed(base64Image: String)
    }

    /**
     * getDrawableFromUrl ignores the returned Boolean.
     */
    interface OnDrawableReadyListener {
        fun onDrawableReady(drawable: Drawable): Boolean
    }

    /**
     * Called only when Glide delivers a bitmap in getBitmapFromUrl. It is not called on failure.
     */
    interface OnBitmapReadyListener {
        fun onBitmapReady(bitmap: Bitmap)
    }

}
