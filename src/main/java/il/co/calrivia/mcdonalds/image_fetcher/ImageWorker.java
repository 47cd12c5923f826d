/*
 * Loads bitmaps into ImageViews in the background, trying an in-memory cache first, then a disk
 * cache checked against saved last-modified stamps, and finally the subclass's processBitmap. Each
 * load binds an AsyncDrawable, which holds a weak reference to its BitmapWorkerTask, onto the
 * view, so a newer request for that view cancels the older one and only the last task can show its
 * result. The view's tag marks a load in flight and is cleared after display or failure. A
 * separate queue of ImageToCache entries is drained one entry at a time into the disk cache: each
 * background task's completion starts the next, and progress and completion go to an
 * InsertToCacheListener. Cache setup, clearing, flushing and closing run on CacheAsyncTask, chosen
 * by message code.
 */
package il.co.calrivia.mcdonalds.image_fetcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.ImageDownloaderFinished;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.android.SharedPrefrencesHandler;
import il.co.calrivia.mcdonalds.utils.zip_handling.ImageToCache;
import il.co.calrivia.mcdonalds.utils.zip_handling.InsertToCacheListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Subclasses supply processBitmap. The memory and disk lookups in loadImage and BitmapWorkerTask
 * are skipped while mImageCache is null, so addImageCache must be called before loads can use a
 * cache.
 */
public abstract class ImageWorker {
    private static final String TAG = "ImageWorker";
    private static final String TAG_IMAGE = "FromWhere";
    private static final String CLASS_NAME = "ImageWorker";
    /**
     * Duration in milliseconds of the fade from transparent to the loaded image, passed to
     * TransitionDrawable.startTransition.
     */
    private static final int FADE_IN_TIME = 200;

    private ImageCache mImageCache;
    private ImageCache.ImageCacheParams mImageCacheParams;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    /**
     * When set, running tasks skip both cache lookup and processing, and onPostExecute discards
     * any result.
     */
    private boolean mExitTasksEarly = false;
    /**
     * Guarded by mPauseWorkLock: workers wait on the lock while this is true and are woken by
     * setPauseWork(false) or onCancelled.
     */
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    protected Resources mResources;
    /**
     * Shared by all loads: loadImage overwrites it on every call, and each BitmapWorkerTask writes
     * its own callback back here before setImageDrawable, which reports through this field.
     */
    private FetcherFinished fetcherFinished;
    private SharedPrefrencesHandler sharedPrefrenceHandler;
    /**
     * Created lazily by addImageToCacheQueue and consumed from the front, one entry per drain
     * step.
     */
    private LinkedList<ImageToCache> imagesPendingToBeAddedToCache;
    /**
     * Non-null while a queue drain is running; the completion handlers of both cache tasks start
     * the next step only while it is set, and it is cleared after OnInsertionFinished.
     */
    private InsertToCacheListener imageAddingCallback;
    private Context context;
    /**
     * Fallback stamps keyed by path, consulted by getSavedLastModifiedOf only when preferences
     * hold no value for that key.
     */
    private HashMap<String, Long> timeStamps;
    /**
     * Codes dispatched by CacheAsyncTask.doInBackground to the matching *Internal method.
     */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;

    protected ImageWorker(Context context) {
        super();
        mResources = context.getResources();
        this.context = context;
        // Persists last-modified stamps under CLASS_NAME, keyed by url or path.
        sharedPrefrenceHandler = new SharedPrefrencesHandler(context);
    }

    /**
     * Requests cancellation of the task bound to the view, if any; a view showing anything other
     * than an AsyncDrawable has none.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns false only when the view's task already loads the same url, so no duplicate is
     * started. A task for another url, or one with no url yet, is cancelled and true is returned;
     * no task also gives true. Example: a view loading "a.png" asked for "b.png" cancels that task
     * and returns true.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an AsyncDrawable carries a task, so once the final drawable replaces it the view has
     * none. The result is also null when the weak reference has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void setTimeStamps(HashMap<String, Long> timeStamps) {
        this.timeStamps = timeStamps;
    }

    /**
     * Same as the full overload, with no download counter.
     */
    public void loadImage(final String url, final ImageView imageView,
                          final FetcherFinished fetcherFinished, final View progressBarLayout,
                          final long lastModified) {
        loadImage(url, imageView, fetcherFinished, progressBarLayout, lastModified, null);
    }


    /**
     * A null url does nothing, not even a callback. The callback is saved in the shared field
     * before any lookup.
     */
    public void loadImage(final String url, final ImageView imageView,
                          final FetcherFinished fetcherFinished, final View progressBarLayout,
                          final long lastModified, final ImageDownloaderFinished downloaderFinished) {
        ImageFetcherLogger.entering();
        // save the typed callback
        this.fetcherFinished = fetcherFinished;
        BitmapDrawable value = null;
        if (url != null) {
            // A non-null tag marks a view whose load is still in flight. A second call for that
            // view returns without loading or calling back, until the tag is cleared after
            // display or a failed load.
            if (imageView.getTag() != null) {
                return;
            }
            // The tag is set before any lookup. It is cleared by the memory-hit branch below or by
            // the task's onPostExecute.
            imageView.setTag(url);

            if (mImageCache != null) {
                // The memory cache is keyed by the url string itself, the same key AddToCacheTask
                // stores under.
                value = mImageCache.getBitmapFromMemCache(String.valueOf(url));
                if(value != null) {
                    LoggingHelper.d("eliran", "bitmap  != null -> image loaded from ram memory");
                }
                // Once the view is laid out, a cached bitmap is kept only if both of its sides are
                // at least the view's larger side. For example, a 200x300 view discards a 400x250
                // bitmap because 250 < 300, and the image is loaded again. An unmeasured view with
                // 0 sizes accepts any cached bitmap.
                if(value != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    if (value.getBitmap().getWidth() < imageView.getWidth() || value.getBitmap().getWidth() < imageView.getHeight()
                            || value.getBitmap().getHeight() < imageView.getWidth() || value.getBitmap().getHeight() < imageView.getHeight()) {
                        value = null;
                    }
                }
            }

            if (value != null) {
                // Bitmap found in memory cache
                ImageFetcherLogger.d(TAG_IMAGE, "Image from ram memory");
                // Clearing the tag lets the next loadImage for this view go ahead.
                if (imageView.getTag() != null) {
                    imageView.setImageDrawable(value);
                    imageView.setTag(null);
                }
                // Flags are fromInternalMemory true, fromDisk false, fromNet false.
                fetcherFinished.onDone(url, imageView, value, true, false, false);
                // The counter is decremented once per request, either here on a memory hit or
                // right after the task starts below, not when the download ends. It is decremented
                // only while it is non-negative.
                if (downloaderFinished != null && downloaderFinished.getCounter() >= 0) {
                    downloaderFinished.countDown();
                }
            }
            else if (cancelPotentialWork(url, imageView)) {
                // Posting runs the setup on the view's thread later, so the view's size is read
                // when the runnable runs rather than now.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        final BitmapWorkerTask task = new BitmapWorkerTask(imageView, progressBarLayout, lastModified);
                        task.fetcherFinished = fetcherFinished;
                        // Shows the loading bitmap and binds the task to the view.
                        // getAttachedImageView checks this binding before the task caches,
                        // processes or displays.
                        final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap, task);
                        imageView.setImageDrawable(asyncDrawable);
                        // For example, a 320x480 view gives 480. An unmeasured view gives 0.
                        final int longestEdge = imageView.getWidth() > imageView.getHeight() ? imageView.getWidth() : imageView.getHeight();
                        LoggingHelper.d("test", "size: " + longestEdge);
                        task.setLongestEdge(longestEdge);
                        // NOTE: This uses a custom version of AsyncTask.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        if (downloaderFinished != null && downloaderFinished.getCounter() >= 0) {
                            downloaderFinished.countDown();
                        }

                    }
                });
            }
            ImageFetcherLogger.exiting();
        }
    }

    /**
     * The placeholder is shown inside the AsyncDrawable and as the view's background during a
     * fade.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * The memory cache can be used as soon as getInstance returns, but the disk cache is
     * initialized in the background.
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCacheParams = cacheParams;
        mImageCache = ImageCache.getInstance(mImageCacheParams);
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * Builds the cache params from the activity and the directory name, then behaves like the
     * other overload.
     */
    public void addImageCache(Activity act, String cachedir) {
        mImageCacheParams = new ImageCache.ImageCacheParams(act, cachedir);
        mImageCache = ImageCache.getInstance(mImageCacheParams);
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Also unpauses work, so waiting workers wake up, see the flag and finish without loading.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * With fading on, the image crossfades from transparent to the drawable over FADE_IN_TIME,
     * over a background of the loading bitmap. Either way the callback is told fromInternalMemory
     * false plus the given source flags.
     */
    private void setImageDrawable(ImageView imageView, Drawable drawable, Object data, boolean fromDisk, boolean fromNet) {
        // Transition drawable with a transparent drawable and the final drawable
        // Set background to loading bitmap
        if (mFadeInBitmap) {
            LoggingHelper.d("should fade");
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(android.R.color.transparent),
                            drawable
                    });
            imageView.setBackgroundDrawable(
                    new BitmapDrawable(mResources, mLoadingBitmap));
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            LoggingHelper.d("should not fade");
            imageView.setImageDrawable(drawable);
        }
        if (RecyclingBitmapDrawable.class.isInstance(drawable)) {
            // The media view will be aware that this drawable is displayed
            ((RecyclingBitmapDrawable)drawable).setIsDisplayed(true);
        }
        fetcherFinished.onDone(data, imageView, drawable, false, fromDisk, fromNet);
    }

    /**
     * Looks in preferences first, then the timeStamps map, and otherwise returns 0. Any exception,
     * such as a stored string that is not a number, is logged through FileUtils.saveException and
     * gives 0. A result of 0 keeps a disk copy only for requests whose lastModified is 0 or less.
     */
    public long getSavedLastModifiedOf(String fileFullPath) {
        long lastModified = 0;
        try {
            String rawString = sharedPrefrenceHandler.readFromDisk(CLASS_NAME, fileFullPath);
            if (rawString != null) {
                lastModified = Long.valueOf(String.valueOf(rawString));
            } else {
                if (timeStamps.containsKey(fileFullPath)) {
                    lastModified = timeStamps.get(fileFullPath);
                }
            }
        } catch (Exception e) {
            FileUtils.saveException(context, e, LoggingHelper.getMethodName());
        }
        return lastModified;
    }

    /**
     * Stored as a decimal string and read back by getSavedLastModifiedOf.
     */
    public void updateLastModified(String url, long lastModified) {
        sharedPrefrenceHandler.writeToDisk(CLASS_NAME, url, String.valueOf(lastModified));
    }

    /**
     * Runs in the background. With fromDisk true, only the memory cache is updated, because the
     * disk copy and its stamp are already current.
     */
    private void addToCache(String url, BitmapDrawable value, long lastModified, boolean fromDisk) {
        final AddToCacheTask task = new AddToCacheTask(url, value, lastModified, fromDisk);
        task.execute();
    }

    /**
     * Only appends, and duplicates are allowed. Nothing is processed until
     * addImagesFromQueueToCache or addImagesFromQueueToCache2 is called.
     */
    public void addImageToCacheQueue(String uriKey,String fullFilePath, long lastModified) {
        if (imagesPendingToBeAddedToCache == null) {
            imagesPendingToBeAddedToCache = new LinkedList<>();
        }
        ImageToCache imageToCache = new ImageToCache(uriKey, fullFilePath, lastModified);
        imagesPendingToBeAddedToCache.add(imageToCache);
    }

    public void setImageAddingCallback(InsertToCacheListener callback) {
        imageAddingCallback = callback;
    }

    /**
     * Handles one entry per call. It decodes the file with both bounds set to
     * ImageUtils.getLongest, then a disk-only AddToCacheTask saves it, and that task's
     * onPostExecute calls back here while the callback is set. Without a callback set, only the
     * first existing entry is handled. A missing file is skipped by recursing to the next entry.
     * An empty or never-created queue fires OnInsertionFinished once and clears the callback.
     */
    public void addImagesFromQueueToCache() {
        LoggingHelper.entering();
        if (imagesPendingToBeAddedToCache != null && imagesPendingToBeAddedToCache.size() > 0) {
            ImageToCache imageToCache = getNextImageFromQueue();
            // Reports the count left after removing this entry; for example, three queued entries
            // give 2 on the first step.
            updateProgress();
            String decryptedPath = imageToCache.getPath(),
                    key = imageToCache.getKey();
            long lastModified = imageToCache.getLastModified();
            File decryptedFile = new File(decryptedPath);
            if (decryptedFile.exists()) {
                LoggingHelper.d("addImagesFromQueueToCache", "resizing image");
                int longest = ImageUtils.getLongest(context);
                Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(decryptedPath, longest, longest, mImageCache);
                BitmapDrawable value = new BitmapDrawable(context.getResources(), bitmap);
                // fromDisk false makes the task save the stamp and write to disk, and
                // setAddToDiskOnly skips the memory cache.
                final AddToCacheTask task = new AddToCacheTask(key, value, lastModified, false);
                task.setAddToDiskOnly();
                task.execute();
            } else {
                LoggingHelper.d("file doesnt exist in zip: " + decryptedPath);
                addImagesFromQueueToCache();
            }
        } else {
            if (imageAddingCallback != null) {
                imageAddingCallback.OnInsertionFinished();
                imageAddingCallback = null;
            }
        }
    }

    /**
     * Drains the queue like addImagesFromQueueToCache, but copies each file into the disk cache as
     * it is, without decoding it. Entries still go one at a time, because the next one starts only
     * from the previous task's onPostExecute.
     */
    public void addImagesFromQueueToCache2() {
        LoggingHelper.entering();
        if (imagesPendingToBeAddedToCache != null && imagesPendingToBeAddedToCache.size() > 0) {
            ImageToCache imageToCache = getNextImageFromQueue();
            updateProgress();
            String decryptedPath = imageToCache.getPath(),
                    key = imageToCache.getKey();
            long lastModified = imageToCache.getLastModified();
            File decryptedFile = new File(decryptedPath);
            if (decryptedFile.exists()) {
                new AddToDiskCacheTaskXXX(key, decryptedPath, lastModified).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                LoggingHelper.d("file doesnt exist in zip: " + decryptedPath);
                addImagesFromQueueToCache2();
            }
        } else {
            if (imageAddingCallback != null) {
                imageAddingCallback.OnInsertionFinished();
                imageAddingCallback = null;
            }
        }
    }

    /**
     * The queue must already exist, which every caller ensures by checking it first.
     */
    private void updateProgress() {
        if (imageAddingCallback != null) {
            imageAddingCallback.onProgressUpdate(imagesPendingToBeAddedToCache.size());
        }
    }
    /**
     * Callers check that the queue is non-empty, because getFirst on an empty LinkedList throws
     * NoSuchElementException.
     */
    private ImageToCache getNextImageFromQueue() {
        ImageToCache image = imagesPendingToBeAddedToCache.getFirst();
        imagesPendingToBeAddedToCache.removeFirst();
        return image;
    }
    /**
     * Background step of addImagesFromQueueToCache2: saves the stamp, then copies the file into
     * the disk cache, and on completion starts the next entry while a callback is set.
     */
    private class AddToDiskCacheTaskXXX extends AsyncTask<Void, Void, Void> {
        private String url, copiedFilePath;
        private long lastModified;

        public AddToDiskCacheTaskXXX(String url, String copiedFilePath, long lastModified) {
            this.url = url;
            this.lastModified = lastModified;
            this.copiedFilePath = copiedFilePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateLastModified(url, lastModified);
            mImageCache.addFileToDiskCache(url, copiedFilePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (imageAddingCallback != null) {
                addImagesFromQueueToCache2();
            }
        }
    }
    /**
     * Which stores run depends on two flags. By default it writes to memory, then saves the stamp
     * and writes to disk. fromDisk true means memory only. addToDiskOnly means stamp and disk
     * only.
     */
    private class AddToCacheTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private BitmapDrawable drawable;
        private boolean fromDisk;
        private long lastModified;
        private boolean addToDiskOnly = false;

        public AddToCacheTask(String url, BitmapDrawable value, long lastModified, boolean fromDisk) {
            this.url = url;
            this.drawable = value;
            this.fromDisk = fromDisk;
            this.lastModified = lastModified;
        }

        public void setAddToDiskOnly() {
            this.addToDiskOnly = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!addToDiskOnly) {
                mImageCache.addBitmapToCache(url, drawable);
            }
            // A bitmap read from the disk cache already has a matching stamp and disk copy.
            if (!fromDisk) {
                updateLastModified(url, lastModified);
                mImageCache.addBitmapToDiskCache(url, drawable);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (imageAddingCallback != null) {
                addImagesFromQueueToCache();
            }
        }
    }
    /**
     * Called on a worker thread with the url plus a "?t=" stamp query and the view's longest edge,
     * which may be 0. A null result reaches the callback as a failed load.
     */
    protected abstract Bitmap processBitmap(Object data, int longestEdge);

    /**
     * Holds the view weakly. The result array holds whether the network was tried and the
     * drawable, or null.
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, Object[]> {
        private String url;
        private int longestEdge;
        private final WeakReference<ImageView> imageViewReference;
        private View progressBarLayout;
        /**
         * Freshness the caller requires: the disk copy is used only if its saved stamp is at least
         * this value.
         */
        long lastModified = 0;
        /**
         * Each task keeps its own callback, so a later loadImage with a different callback does
         * not redirect this result.
         */
        private FetcherFinished fetcherFinished;

        public BitmapWorkerTask(ImageView imageView, View progressBarLayout, long lastModified) {
            imageViewReference = new WeakReference<>(imageView);
            this.progressBarLayout = progressBarLayout;
            this.lastModified = lastModified;
        }

        public void setLongestEdge(int longestEdge) {
            this.longestEdge = longestEdge;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            Object[] objectList;
            // The plain url is used as the cache key. Only the processBitmap call adds the query.
            this.url = (String) params[0];
            Bitmap bitmap = null;
            Boolean fromInternet = false;
            BitmapDrawable drawable = null;
            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // Re-checked after every wake, because notifyAll wakes all waiters and work may be
                // paused again. Cancellation also ends the wait, and an interrupt is logged while
                // the loop continues.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        FileUtils.saveException(context, e, LoggingHelper.getMethodName());
                    }
                }
            }

            // If the image cache is available and this task has not been cancelled by another
            // thread and the ImageView that was originally bound to this task is still bound back
            // to this task and our "exit early" flag is not set then try and fetch the bitmap from
            // the cache
            if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
                    && !mExitTasksEarly) {
                long lastModifiedCurrentFromDisk = getSavedLastModifiedOf(url);
                LoggingHelper.d("rawString: " + lastModifiedCurrentFromDisk + " url: " + this.url);
                // For example, a saved stamp of 1000 with a requested 900 reads the disk; a
                // requested 1200 skips it and goes to processBitmap.
                if(lastModifiedCurrentFromDisk >= lastModified){
                    bitmap = mImageCache.getBitmapFromDiskCache(url, longestEdge);
                } else{
                    bitmap = null;
                }
                LoggingHelper.d("bitmap from cache: " + bitmap);
            }

            // If the bitmap was not found in the cache and this task has not been cancelled by
            // another thread and the ImageView that was originally bound to this task is still
            // bound back to this task and our "exit early" flag is not set, then call the main
            // process method (as implemented by a subclass)
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                    && !mExitTasksEarly) {
                LoggingHelper.d("downloading image from net: " + url);
                fromInternet = true;
                // For example, "img/a.png" with lastModified 1200 becomes "img/a.png?t=1200". This
                // local shadows the field, so cache keys stay without the query.
                String url = this.url + "?t=" + lastModified;
                bitmap = processBitmap(url, longestEdge);
            }

            // Wrap the loaded bitmap, if any, in a drawable
            if (bitmap != null) {
                drawable = new RecyclingBitmapDrawable(mResources, bitmap);
            }

            // Index 0 is the Boolean fromInternet and index 1 is the drawable or null;
            // onPostExecute relies on this order.
            objectList = new Object[2];
            objectList[0] = fromInternet;
            objectList[1] = drawable;
            return objectList;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Object[] objectList) {
            LoggingHelper.entering();
            BitmapDrawable value = (BitmapDrawable) objectList[1];
            // False both for a disk-cache hit and when nothing was tried.
            Boolean fromInternet = (Boolean) objectList[0];
            BitmapDrawable drawable = value;
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.INVISIBLE);
            }
            // Results of cancelled tasks, or of tasks that end during early exit, go to the
            // failure branch below.
            if (isCancelled() || mExitTasksEarly) {
                drawable = null;
            }

            final ImageView imageView = getAttachedImageView();
            if (drawable != null && imageView != null) {
                // Shows the result only while the view still marks a load in flight.
                if (imageView.getTag() != null) {
                    // setImageDrawable reports through the shared field, so this task's own
                    // callback is put there first.
                    ImageWorker.this.fetcherFinished = fetcherFinished;
                    setImageDrawable(imageView, drawable, url, !fromInternet, fromInternet);
                    imageView.setTag(null);
                }
                // Cached even when not shown. A disk hit goes to memory only, while a network
                // result also goes to disk with its stamp.
                addToCache(url, drawable, lastModified, !fromInternet);
            } else {
                // Reached when nothing is shown: either no drawable, or no view still bound to
                // this task. The tag is cleared so later loads of the view can proceed.
                if (imageView != null) {
                    imageView.setTag(null);
                }
                // The view may be null here. fromDisk and fromNet are both !fromInternet.
                fetcherFinished.onDone(url, imageView, drawable, false, !fromInternet, !fromInternet);
            }
        }

        @Override
        protected void onCancelled (Object[] value) {
            super.onCancelled(value);
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            // Matches by identity against the task bound through the view's AsyncDrawable, so a
            // view rebound to a newer task, or a collected view, gives null.
            if (this == getBitmapWorkerTask(imageView))    {
                return imageView;
            }
            return null;
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep its task reachable by itself.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Callback invoked when loading an image has finished, successfully or not.
     */
    public static abstract class FetcherFinished{
        /**
         * Forwards to the three-argument form and drops the source flags, so subclasses may
         * override either one. The flags are (true,false,false) for a memory hit,
         * (false,true,false) when a disk result is shown, and (false,false,true) when a network
         * result is shown.
         */
        public void onDone(Object url, ImageView imageView, Drawable value, boolean fromInternalMemory, boolean fromDisk, boolean fromNet){
            onDone(url, imageView, value);
        }
        public void onDone(Object url, ImageView imageView, Drawable value){
        }
    }
    /**
     * Pause any ongoing background work. This can be used as a temporary
     * measure to improve performance. For example background work could
     * be paused when a ListView or GridView is being scrolled using a
     * {@link android.widget.AbsListView.OnScrollListener} to keep
     * scrolling smooth.
     * <p>
     * If work is paused, be sure setPauseWork(false) is called again
     * before your fragment or activity is destroyed (for example during
     * {@link android.app.Activity#onPause()}), or there is a risk the
     * background thread will never finish.
     */
    public void setPauseWork(boolean pauseWork) {
        // The flag is changed under the lock the workers wait on, and they are notified only when
        // work resumes.
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }


    /**
     * Runs a cache operation in the background, selected by the first argument.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected Void doInBackground(Object... args) {
            // The first argument must be an Integer message code; any other code does nothing.
            switch ((Integer)args[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    initDiskCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
            }
            return null;
        }
    }

    protected void initDiskCacheInternal() {
        if (mImageCache != null) {
            mImageCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    /**
     * Setting the field to null makes later loads skip caching until addImageCache is called
     * again.
     */
    protected void closeCacheInternal() {
        if (mImageCache != null) {
            mImageCache.close();
            mImageCache = null;
        }
    }

    /**
     * Returns at once; the clear runs in the background.
     */
    public void clearCache() {
        new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    /**
     * Returns at once; the flush runs in the background.
     */
    public void flushCache() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    /**
     * Returns at once; closing, and setting mImageCache to null, happen in the background.
     */
    public void closeCache() {
        ImageFetcherLogger.entering();
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

}
