/*
 * Downloads a single URL to a file in a background AsyncTask and reports progress and the result
 * to a listener. downloadFile stores the listener and the expected length on the outer object,
 * then starts DownloadTask. doInBackground streams the body and publishes percentages against that
 * stored length, which onProgressUpdate forwards. onPostExecute releases the wake lock and reports
 * success when there is no error string. DownloadTask reads the listener and length from the outer
 * object, so a second downloadFile call replaces them for any task still running.
 */
package il.co.calrivia.utils

import android.content.Context
import android.os.AsyncTask
import android.os.PowerManager
import il.co.calrivia.utils.FileUtils.saveException
import il.co.calrivia.utils.LoggingHelper.methodName
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

@Suppress("DEPRECATION")
class FileDownloader(private val context: Context) {
    /**
     * Public, and reassigned by every downloadFile call, including to null when no listener is
     * passed.
     */
    var downloadListener: FileDownloaderListener? = null
    /**
     * Expected byte count supplied by the caller; progress is published only when it is positive.
     */
    private var zipLength: Long = 0

    interface FileDownloaderListener {
        fun onProgressUpdate(percentageOfFileDownloaded: Int)

        fun OnDownloadFinished(isSuccessfulDownload: Boolean, downloadedFile: File)
    }

    /**
     * A null url makes URL construction throw inside doInBackground's try, so it ends as a failed
     * download.
     */
    fun downloadFile(url: String?, destinationFolder: String, fileName: String, downloadListener: FileDownloaderListener? = null, dialogText: String? = null, zipLength: Long) {
        this.downloadListener = downloadListener
        this.zipLength = zipLength
        val downloadTask = DownloadTask(context, destinationFolder, fileName)
        downloadTask.execute(url)
    }

    private inner class DownloadTask(private val context: Context, private val destinationFolder: String, private val fileName: String) : AsyncTask<String, Int, String>() {

        private var mWakeLock: PowerManager.WakeLock? = null
        var isSuccessfulDownload: Boolean = false


        protected override fun onPreExecute() {
            super.onPreExecute()
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    javaClass.name)
            // The lock expires by itself after ten minutes; onPostExecute releases it sooner if it
            // is still held.
            mWakeLock?.acquire(10 * 60 * 1000L /*10 minutes*/)

        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            // Only the first value is forwarded, since doInBackground publishes one percentage per
            // call.
            if (progress[0] != null && downloadListener != null)
                downloadListener!!.onProgressUpdate(progress[0]!!)
        }


        override fun onPostExecute(result: String?) {
            LoggingHelper.d("error: $result")
            if (mWakeLock?.isHeld == true) mWakeLock?.release()
            // doInBackground returns null on success and an error text otherwise, so any non-null
            // result counts as failure.
            isSuccessfulDownload = result == null

            if (downloadListener != null)
                // The File uses the same folder and name that doInBackground wrote to, and it is
                // passed even on failure, when it may be missing or partial.
                downloadListener!!.OnDownloadFinished(isSuccessfulDownload, File(destinationFolder + File.separator + fileName))
        }

        protected override fun doInBackground(vararg sUrl: String): String? {
            var input: InputStream? = null
            var output: OutputStream? = null
            var connection: HttpURLConnection? = null
            try {
                val url = URL(sUrl[0])
                connection = url.openConnection() as HttpURLConnection
                connection!!.connect()
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection!!.responseCode != HttpURLConnection.HTTP_OK)
                    // Non-200 replies return before the output file is opened, so no file is
                    // created for them.
                    return "Server returned HTTP " + connection!!.responseCode +
                        " " + connection!!.responseMessage
                // this will be useful to display download percentage
                val fileLength = zipLength
                LoggingHelper.d("fileLength: $zipLength")
                // download the file
                input = connection!!.inputStream
                LoggingHelper.d("input =" + input!!.available())
                val filePath = destinationFolder + File.separator + fileName
                output = FileOutputStream(filePath)
                val data = ByteArray(4096)
                var total: Long = 0
                // The first read happens before the loop, and the loop ends when read returns -1
                // at the end of the stream.
                var count: Int = input.read(data)
                while (count != -1) {
                    // allow cancelling during background task
                    if (isCancelled) {
                        input.close()
                        break
                    }
                    total += count.toLong()
                    if (fileLength > 0) {
                        // Multiplying before dividing keeps integer precision: 2048 of 8192 bytes
                        // gives 204800 / 8192 = 25. More bytes than fileLength give values above
                        // 100.
                        publishProgress((total * 100 / fileLength).toInt())
                    }
                    output.write(data, 0, count)
                    count = input.read(data)
                }
            } catch (e: Exception) {
                saveException(e, methodName)
                // Any exception, including failing to open the output file, becomes the error text
                // that onPostExecute treats as failure.
                return e.toString()
            } finally {
                // This runs on every path, including the early HTTP return and the exception
                // return.
                try {
                    output?.close()
                    input?.close()
                } catch (e: IOException) {
                    saveException(e, methodName)
                }
                connection?.disconnect()


            }
            return null
        }
    }

    /**
     * Returns 0 when the Content-Length header is absent, empty or not a number; for example
     * "1048576" gives 1048576.
     */
    fun getContentLengthFromHeaders(connection: HttpURLConnection): Long {
        var fileSize: Long = 0
        val fileSize_String = connection.getHeaderField("Content-Length")
        if (fileSize_String != null && fileSize_String.length != 0)
            try {
                fileSize = java.lang.Long.parseLong(fileSize_String)
            } catch (e: Exception) {
                saveException(e, methodName)
            }

        return fileSize
    }
}
