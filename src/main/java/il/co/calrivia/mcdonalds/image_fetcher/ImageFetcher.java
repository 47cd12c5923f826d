/*
 * Loads bitmaps from URLs and adds, on top of the ImageResizer caches, a disk cache that holds the
 * raw downloaded bytes. For each request, processBitmap hashes the URL into a key and waits until
 * the HTTP cache has finished opening. It then serves the entry from the cache or downloads it
 * into a new entry, and decodes the file descriptor to the inherited mImageWidth and mImageHeight.
 * The lock object together with the starting flag coordinate initialization with readers. The
 * clear, flush and close overrides first run the superclass step and then apply the same step to
 * the HTTP cache under that lock.
 */
package il.co.calrivia.mcdonalds.image_fetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    /**
     * A 5 MB cap, used both as the cache's maximum size and as the free space the directory must
     * exceed before the cache is opened.
     */
    private static final int HTTP_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    private static final String HTTP_CACHE_DIR = "http";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static final String NO_INTERNET_CONNECTION = "No internet connection";

    private File mHttpCacheDir;
    private DiskLruCache mHttpDiskCache;
    /**
     * Stays true until initHttpDiskCache finishes; processBitmap blocks on the lock while it is
     * true.
     */
    private boolean mHttpDiskCacheStarting = true;
    private final Object mHttpDiskCacheLock = new Object();
    /**
     * The cache is opened with one value per entry, so every read and write uses value index 0.
     */
    private static final int DISK_CACHE_INDEX = 0;

    public ImageFetcher(Context context, int shortestEdgeLength) {
        super(context, shortestEdgeLength);
        init(context);
    }

    public ImageFetcher(Context context, int longEdgeLength, int shortEdgeLength) {
        super(context, longEdgeLength, shortEdgeLength);
        init(context);
    }

    public static void disableConnectionReuseIfNecessary() {
        // HTTP connection reuse which was buggy pre-froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Only on SDK versions below FROYO is keep-alive turned off, process-wide, through a
            // system property.
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void init(Context context) {
        // A missing connection only shows a toast; construction still completes.
        checkConnection(context);
        // Only the directory is resolved here; the cache itself opens when the superclass calls
        // initDiskCacheInternal.
        mHttpCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
    }

    @Override
    protected void initDiskCacheInternal() {
        super.initDiskCacheInternal();
        initHttpDiskCache();
    }

    private void initHttpDiskCache() {
        // The directory is created first so that its usable space can be measured.
        if (!mHttpCacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mHttpCacheDir.mkdirs();
        }
        synchronized (mHttpDiskCacheLock) {
            // With 5 MB of usable space or less, mHttpDiskCache stays null, and every
            // processBitmap call then returns null.
            if (ImageCache.getUsableSpace(mHttpCacheDir) > HTTP_CACHE_SIZE) {
                try {
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
                } catch (final IOException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    mHttpDiskCache = null;
                }
            }
            // The flag is cleared and all waiters are woken even when opening failed or was
            // skipped, so readers waiting in processBitmap are released.
            mHttpDiskCacheStarting = false;
            mHttpDiskCacheLock.notifyAll();
        }
    }

    @Override
    protected void clearCacheInternal() {
        super.clearCacheInternal();
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
                try {
                    // A reset happens only when the cache is open; deleting is followed by
                    // reopening, and the nested call takes the same reentrant lock again.
                    mHttpDiskCache.delete();
                } catch (final IOException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    ImageFetcherLogger.e(TAG, "clearCacheInternal - " + e);
                }
                mHttpDiskCache = null;
                mHttpDiskCacheStarting = true;
                initHttpDiskCache();
            }
        }
    }

    @Override
    protected void flushCacheInternal() {
        super.flushCacheInternal();
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (final IOException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    ImageFetcherLogger.e(TAG, "flush - " + e);
                }
            }
        }
    }

    @Override
    protected void closeCacheInternal() {
        super.closeCacheInternal();
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    if (!mHttpDiskCache.isClosed()) {
                        // The field is nulled only after a successful close; if close throws, the
                        // closed-or-broken instance stays referenced.
                        mHttpDiskCache.close();
                        mHttpDiskCache = null;
                    }
                } catch (final IOException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    ImageFetcherLogger.e(TAG, "closeCacheInternal - " + e);
                }
            }
        }
    }

    private void checkConnection(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(context, NO_INTERNET_CONNECTION, Toast.LENGTH_LONG).show();
            ImageFetcherLogger.e(TAG, "checkConnection - no connection found");
        }
    }

    private Bitmap processBitmap(String data, int imageSize) {
        ImageFetcherLogger.entering();
        ImageFetcherLogger.d("url -> " + data);

        // The disk key comes from ImageCache.hashKeyForDisk rather than the raw URL string.
        final String key = ImageCache.hashKeyForDisk(data);
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        DiskLruCache.Snapshot snapshot;
        synchronized (mHttpDiskCacheLock) {
            ImageFetcherLogger.d("mHttpDiskCacheLock");
            // Wait for disk cache to initialize
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpDiskCacheLock.wait();
                } catch (final InterruptedException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                }
            }

            if (mHttpDiskCache != null) {
                ImageFetcherLogger.d("mHttpDiskCache != null");
                try {
                    snapshot = mHttpDiskCache.get(key);
                    if (snapshot == null) {
                        ImageFetcherLogger.d("Image not found in http cache, downloading");
                        // When edit returns null nothing is downloaded, and the second get below
                        // alone decides whether a snapshot exists.
                        final DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                        if (editor != null) {
                            // A complete download is committed; a failure aborts the edit, so no
                            // partial entry remains readable.
                            if (downloadUrlToStream(data, editor.newOutputStream(DISK_CACHE_INDEX))) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        snapshot = mHttpDiskCache.get(key);
                    } else {
                        ImageFetcherLogger.d("Image found in http cache");
                    }
                    if (snapshot != null) {
                        fileInputStream =
                                (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (final IOException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    ImageFetcherLogger.d("IOException");
                    ImageFetcherLogger.e(TAG, "processBitmap - " + e);
                } catch (final IllegalStateException e) {
                    FileUtils.saveException(e, LoggingHelper.getMethodName());
                    ImageFetcherLogger.d("IllegalStateException");
                    ImageFetcherLogger.e(TAG, "processBitmap - " + e);
                } finally {
                    // The stream is closed here only when no descriptor was obtained; otherwise it
                    // stays open so the descriptor remains valid for decoding after the lock is
                    // released.
                    if (fileDescriptor == null && fileInputStream != null) {
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                            FileUtils.saveException(e, LoggingHelper.getMethodName());
                        }
                    }
                }
            }
        }

        Bitmap bitmap = null;
        if (fileDescriptor != null) {
            // Decoding runs outside the lock, so other threads can use the HTTP cache while this
            // bitmap is being decoded.
            bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, mImageWidth,
                    mImageHeight, getImageCache());
        }
        // Closed after decoding, which also invalidates the descriptor used above.
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                FileUtils.saveException(e, LoggingHelper.getMethodName());
            }
        }
        ImageFetcherLogger.d("exiting bitmap is -> " + bitmap);
        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data, int imageSize) {
        // The request object becomes the URL string via String.valueOf; a null object becomes the
        // string "null".
        return processBitmap(String.valueOf(data), imageSize);
    }


    /**
     * Returns true only after the whole response body has been copied; closing out in the finally
     * block flushes the last buffered bytes into the caller's stream and closes it.
     */
    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        ImageFetcherLogger.entering();
        ImageFetcherLogger.d("url -> " + urlString);

        disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

            int b;
            // Bytes are copied one read at a time, but both ends are wrapped in 8 KB buffers.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            ImageFetcherLogger.d("From net -> true");
            return true;

        } catch (final Exception e) {
            FileUtils.saveException(e, LoggingHelper.getMethodName());
            ImageFetcherLogger.d("From net -> exception");
            ImageFetcherLogger.e(TAG, "Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException ioException) {
                FileUtils.saveException(ioException, LoggingHelper.getMethodName());
            }
        }
        return false;
    }
}
