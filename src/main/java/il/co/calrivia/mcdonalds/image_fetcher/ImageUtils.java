/*
 * Loads image URLs into ImageViews through Glide, and converts images between views, bitmaps and
 * Base64 text. Each loadImage overload fills in defaults and ends at the five-argument loadImage.
 * That method builds the full URL from the shared BASE_MEDIA_URL, may replace a "null" prefix with
 * the media URL, reads a cache timestamp, and can add "_android" before the extension. It then
 * hands off to loadImageWithGlide, which sets the drawable on the view itself and reports where
 * Glide got it to a FetcherFinished. That callback is a logging default unless the caller gives
 * one. The resize, rounding and Base64 helpers stand alone.
 */
package il.co.calrivia.mcdonalds.image_fetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.ImageDownloaderFinished;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.ScreenUtils;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.StringUtils;

public class ImageUtils {
    public static String BASE_MEDIA_URL = "";
    private static final String IMAGE_CACHE_DIR = "inManageCache";

    /**
     * Returns the larger of the display's pixel height and width; for 1080 by 1920 it returns
     * 1920, and on a tie the width is used.
     */
    public static int getLongest(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height =  dm.heightPixels;
        int width =  dm.widthPixels;
        int longest = 0;
        if(height>width){
            longest = height;
        }else {
            longest = width;
        }

        ImageFetcherLogger.d("width -> "+String.valueOf(width)+
                " height -> "+String.valueOf(height));

        return longest;
    }

    public static void loadImage(final String url, ImageView imageView) {
        loadImage(url,imageView,false, null);
    }

    public static void loadImage(final String url, boolean shouldAddAndroidSuffix, ImageView imageView) {
        loadImage(url,imageView,shouldAddAndroidSuffix, null);
    }
    public static void loadImage(final String url, ImageView imageView, ImageDownloaderFinished downloaderFinished) {
        loadImage(url,imageView,false,downloaderFinished);
    }
    public static void loadImage(final String url, ImageView imageView, boolean shouldAddAndroidSuffix, ImageDownloaderFinished downloaderFinished) {
        loadImage(url,imageView,shouldAddAndroidSuffix, downloaderFinished, null);
    }

    /**
     * Suffix handling is off and no ImageDownloaderFinished is given, so only the caller's
     * listener receives the result.
     */
    public static void loadImage(final String url, ImageView imageView, ImageWorker.FetcherFinished finishedListener) {
        loadImage(url,imageView,false, null, finishedListener);
    }

    /**
     * The listener replaces the view's drawable with a resized copy after loading; it casts to
     * BitmapDrawable, so it assumes Glide delivered a bitmap-backed drawable.
     */
    public static void loadResizeImage(final String url, ImageView imageView) {

        loadImage(url,imageView, new ImageWorker.FetcherFinished() {
            @Override
            public void onDone(Object object, ImageView image, Drawable drawable) {
                if(image!=null && drawable!=null)
                {
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    image.setImageBitmap(resizeBitmap(bitmap));
                }
            }
        });
    }

    /**
     * Output size is the source size divided by 3 with integer division, then multiplied by the
     * ScreenUtils.getDeviceDpi value: a 300 by 150 bitmap with a factor of 2 gives 100*2 by 50*2,
     * which is 200 by 100.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        float density = ScreenUtils.getDeviceDpi(App.getInstance());
        final int sizeX = (int) (bitmap.getWidth() / 3 * density);
        final int sizeY = (int) (bitmap.getHeight() / 3 * density);

        float originalWidth = bitmap.getWidth(), originalHeight = bitmap.getHeight();
        Bitmap background = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
        // The scale fits the width exactly; yTranslation centres the scaled height vertically. It
        // stays near zero because both axes shrink by the same factor, e.g. 150*0.667 is about 100
        // for the 200 by 100 target.
        float scale = sizeX/originalWidth;
        float yTranslation = (sizeY - originalHeight * scale) / 2.0f;

        Canvas canvas = new Canvas(background);
        Matrix transformation = new Matrix();
        transformation.postTranslate(0, yTranslation);
        // preScale runs before the earlier postTranslate, so the bitmap is scaled first and then
        // shifted down by yTranslation in target pixels.
        transformation.preScale(scale, scale);

        Paint paint = new Paint();
        // Filtering smooths the downscaled pixels instead of using nearest-neighbour sampling.
        paint.setFilterBitmap(true);

        canvas.drawBitmap(bitmap, transformation, paint);
        return background;
    }

    public static void loadImage(final String url, final ImageView imageView, boolean shouldAddAndroidSuffix, ImageDownloaderFinished downloaderFinished, ImageWorker.FetcherFinished finishedListener) {
        // A null URL does nothing: no load and no callback.
        if (url == null) {
            return;
        }

        String fullUrl = url;
        if (!fullUrl.contains("http://") && !fullUrl.contains("https://")) {
            fullUrl = BASE_MEDIA_URL + fullUrl;
        }

        ImageWorker.FetcherFinished finished = finishedListener != null ? finishedListener : ImageUtils.getDefaultCallback();

        String urlWithNullAppender = fullUrl;
        // The media URL replaces every occurrence of "null" in the string, not only the prefix,
        // and only while the app is in the foreground; otherwise the "null" URL goes to Glide
        // unchanged.
        if (isPrefixUrlNull(fullUrl) && App.isAppInForeground()) {
            String mediaUrl = GetGeneralDeclarationResponse.getMediaUrl(App.getInstance());
            urlWithNullAppender = fullUrl.replace("null", mediaUrl);
        }

        // The timestamp becomes part of the Glide cache signature, so the same URL with a new
        // value after '=' misses the old cache entry.
        long modDate = getLastModifiedFromString(urlWithNullAppender);
        if(shouldAddAndroidSuffix && (urlWithNullAppender instanceof String)) {
            // Insert "_android" before the file extension
            String prefix = StringUtils.substringBeforeLast(urlWithNullAppender,".");
            String suffix = StringUtils.substringAfterLast(urlWithNullAppender,".");
            String updatedUrl = prefix +"_android."+suffix;
            String tempUrl = StringUtils.substringBeforeLast(updatedUrl, "?");
            ImageFetcherLogger.d("updatedUrl = " + updatedUrl);
            loadImageWithGlide(updatedUrl, imageView, modDate, downloaderFinished, 0, finished);
        }else{
            loadImageWithGlide(urlWithNullAppender, imageView, modDate, downloaderFinished, 0, finished);
        }
    }

    private static void loadImageWithGlide(final String url, ImageView imageView, long modDate, final ImageDownloaderFinished finished, int defaultDrawable, final ImageWorker.FetcherFinished fetcherFinished) {
        // An empty URL or a missing view gives no load and no callback.
        if (url.isEmpty() || imageView == null) {
            return;
        }

        // SIZE_ORIGINAL keeps Glide from downsampling to the view's size, and
        // DiskCacheStrategy.ALL caches both the source data and the decoded resource.
        RequestOptions requestOptions = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new MediaStoreSignature("UTF-8", modDate, 1));

        // Every call in this class passes 0, so no placeholder is set.
        if (defaultDrawable != 0) {
            requestOptions.placeholder(defaultDrawable);
        }

        // Only URLs without "http" in them count down the ImageDownloaderFinished; in both
        // branches a failed load returns false, so Glide handles the error itself and neither
        // countDown nor onDone runs.
        if(!url.contains("http") && !url.contains("https")){
            Glide.with(imageView.getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (finished != null)
                                finished.countDown();
                            // The drawable is set on the view before the listener runs, so a
                            // listener that replaces it (as loadResizeImage does) keeps its image.
                            target.onResourceReady(resource, null);
                            fetcherFinished.onDone(model, imageView, resource, dataSource == DataSource.MEMORY_CACHE, dataSource == DataSource.DATA_DISK_CACHE || dataSource == DataSource.RESOURCE_DISK_CACHE, dataSource == DataSource.REMOTE);
                            // Returning true tells Glide the listener handled the resource, which
                            // is why the target is given the drawable by hand just before.
                            return true;
                        }
                    })
                    .apply(requestOptions)
                    .into(imageView);
        }
        else{
            Glide.with(imageView.getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning true below stops Glide from setting the drawable, so this
                            // call is what puts the image on the view before onDone runs.
                            target.onResourceReady(resource, null);
                            fetcherFinished.onDone(model, imageView, resource, dataSource == DataSource.MEMORY_CACHE, dataSource == DataSource.DATA_DISK_CACHE || dataSource == DataSource.RESOURCE_DISK_CACHE, dataSource == DataSource.REMOTE);
                            return true;
                        }
                    })
                    .apply(requestOptions)
                    .into(imageView);
        }

    }

    // Reads the timestamp after the last '=' in the URL; 0 if it is not a number
    private static long getLastModifiedFromString(String urlWithDate) {
        String mUrl = urlWithDate;

        long longTime;
        try {
            // A URL with no '=' yields an empty string; parseLong then throws, the exception is
            // saved, and the timestamp is 0.
            String substring = StringUtils.substringAfterLast(mUrl, "=");
            longTime = Long.parseLong(substring);
        } catch (Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            longTime = 0L;
        }
        return longTime;
    }

    /**
     * An empty string also counts as a null prefix, but loadImageWithGlide later refuses an empty
     * URL anyway.
     */
    private static boolean isPrefixUrlNull(String urlWithDate) {
        return urlWithDate == null || urlWithDate.isEmpty() || urlWithDate.startsWith("null");
    }

    public static ImageWorker.FetcherFinished getDefaultCallback() {
        return new ImageWorker.FetcherFinished() {
            @Override
            public void onDone(Object url, ImageView image, Drawable drawable, boolean isFromInternalMemory, boolean isFromDisk, boolean isFromNet) {
                ImageFetcherLogger.d("url -> " + url);
                // Sources are checked in order memory, disk, then network; any other Glide source,
                // such as local, logs as "unDefined".
                String from = isFromInternalMemory ? "memory" : (isFromDisk ? "disk" : (isFromNet ? "net" : "unDefined"));
                LoggingHelper.d("from:" + from + " url:" + url);
                ImageFetcherLogger.d("Image is From -> " + from);
                ImageFetcherLogger.d("__________________________________________________________");
            }
        };
    }
    public interface OnPicassoSuccessListener {
        void onSuccess(Bitmap bitmap);
    }

    /**
     * Renders the view to a bitmap and encodes it as a Base64 string in the background.
     */
    public static void convertBitmapToBase64(final View view, final OnConvertedToBase64Completed onConvertedToBase64Completed) {
        // The view must be rendered in onPreExecute, which runs on the calling thread, so this
        // method is meant for the main thread; only the PNG and Base64 encoding runs on the pool.
        new AsyncTask<Void, String, String>() {
            Bitmap bitmap;
            @Override
            protected void onPreExecute() {
                // Uses the view's current size; a view not yet measured has width or height 0, and
                // Bitmap.createBitmap rejects that.
                bitmap = loadBitmapFromView(view, view.getWidth(), view.getHeight());
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return encode2base64(bitmap);
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so the listener may touch views; a null
                // listener just drops the result.
                if (onConvertedToBase64Completed != null)
                    onConvertedToBase64Completed.onConvertedToBase64Completed(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* convert View to Bitmap */
    public static Bitmap loadBitmapFromView(View view, int width, int height) {
        // The bitmap is ARGB_8888, so areas the view does not paint stay transparent.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Layout uses the width and height arguments, so MATCH_PARENT or WRAP_CONTENT params do
        // not give an empty layout.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return image;
    }

    /**
     * @param bitmap the {@linkplain Bitmap bitmap} to be encoding..
     * @return Base64 {@linkplain String string}.
     */
    /* convert ImageView bitmap to Base64 String */
    public static String encode2base64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] encode = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output; callers that need a single line
        // must strip them.
        return Base64.encodeToString(encode, Base64.DEFAULT);
    }


    /**
     * @param imageView the {@linkplain ImageView} to display the bitmap decoded.
     * @param encoded   image encoded Base64 to convert to bitmap
     */
    /* convert Base64 string to Image View */
    public static void convertBase64ToBitmap(ImageView imageView, String encoded) {
        // A null string leaves the view's current image as it is; a string that is not an image
        // sets a null bitmap.
        if (encoded != null) {
            imageView.setImageBitmap(decodeBase64(encoded));
        }
    }

    /**
     * @param input Base64 text to be decoded to convert to bitmap.
     */
    /* decode Base64 to Bitmap */
    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT. Bad Base64 makes decode throw IllegalArgumentException, and
        // bytes that are not an image make decodeByteArray return null.
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * @param bitmap the {@linkplain Bitmap bitmap} to be round corner.
     * @param pixels corner radius, in pixels
     * @return the {@linkplain Bitmap bitmap} round corner.
     */
    /* round corner for ImageView or Image */
    public static Bitmap roundCornerImage(Bitmap bitmap, float pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Clears the new bitmap to fully transparent, so only the rounded mask drawn next is
        // opaque.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        // The same radius is used on both axes, so corners are circular arcs; the black colour
        // only marks the mask area.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap shows inside the
        // rounded rectangle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Receives the encoded PNG string on the main thread once convertBitmapToBase64 finishes.
     */
    public interface OnConvertedToBase64Completed {
        void onConvertedToBase64Completed(String imageBase64);
    }
}
