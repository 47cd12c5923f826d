/*
 * Downloads a single URL into a file on a background AsyncTask, then reports back to a
 * FileDownloaderListener. downloadFile stores the listener and the expected byte count on this
 * outer instance and starts a new DownloadTask on the shared thread-pool executor. The running
 * task reads those two outer fields, so a later downloadFile or setDownloadListner call changes
 * what an unfinished task reports and divides by. The task holds a partial wake lock from before
 * the transfer until completion, publishes percentages while bytes arrive, and finally passes a
 * success flag and the target File.
 */
package il.co.calrivia.mcdonalds.utils.zip_handling;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	private FileDownloaderListener downloadListener;
	private Context context;
	/**
	 * Expected total size in bytes, used only as the percentage divisor; zero or negative turns
	 * progress reporting off.
	 */
	private long zipLength;

	public FileDownloader(Context context) {
		this.context = context;

	}

	/**
	 * Each call builds a new task, and THREAD_POOL_EXECUTOR lets several downloads run at once
	 * rather than one after another.
	 */
	public void downloadFile(String url, String destinationFolder,
			String fileName, FileDownloaderListener downloadListner,
			long zipLength) {
		this.downloadListener = downloadListner;
		this.zipLength = zipLength;
		DownloadTask downloadTask = new DownloadTask(context, destinationFolder,
				fileName);
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public FileDownloaderListener getDownloadListner() {
		return downloadListener;
	}

	public void setDownloadListner(FileDownloaderListener downloadListner) {
		this.downloadListener = downloadListner;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the wake lock
	 * is taken before any network work and released before the listener hears the result.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		private Context context;
		private PowerManager.WakeLock mWakeLock;
		private String destinationFolder;
		private String fileName;
		boolean isSuccessfulDownload = false;

		public DownloadTask(Context context, String destinationFolder,
				String fileName) {
			this.context = context;
			this.destinationFolder = destinationFolder;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may be off; the tag is
			// this class's name.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			downloadListener.onProgressUpdate(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LoggingHelper.d("error: " + result);
			mWakeLock.release();
			isSuccessfulDownload = result != null && result;
			// The path is built exactly as the output stream's path, so the listener gets the
			// target file on failure too, where it may be partial or absent.
			downloadListener.OnDownloadFinished(isSuccessfulDownload, new File(
					destinationFolder + File.separator + fileName));
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// sUrl[0] is the single URL passed to executeOnExecutor.
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					LoggingHelper
							.d("Server returned HTTP "
									+ connection.getResponseCode() + " "
									+ connection.getResponseMessage());
					return false;
				}

				LoggingHelper.d("filelength: " + zipLength);
				// download the file
				input = connection.getInputStream();

				// available() is only logged and does not limit the read loop.
				LoggingHelper.d("input =" + input.available());
				output = new FileOutputStream(destinationFolder + File.separator
						+ fileName);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// The finally block still closes the output and disconnects, leaving the
						// partly written file in place.
						input.close();
						return false;
					}
					total += count;

					// publishing the progress
					if (zipLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / zipLength));

					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure here, such as a malformed URL or a read or write error, is recorded
				// and turned into a false result.
				FileUtils.saveException(e, LoggingHelper.getMethodName());
				return false;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
					FileUtils.saveException(ignored,
							LoggingHelper.getMethodName());
				}
				if (connection != null)
					connection.disconnect();
			}
			// Reached only when the read loop hits end of stream.
			return true;
		}
	}

	/**
	 * Example: a header of "1048576" returns 1048576; a missing, empty or non-numeric header
	 * returns 0.
	 */
	public long getContentLengthFromHeaders(HttpURLConnection connection) {
		String contentLength = connection.getHeaderField("Content-Length");
		if (contentLength != null && !contentLength.isEmpty()) {
			try {
				return Long.parseLong(contentLength);
			} catch (Exception e) {
				FileUtils.saveException(e, LoggingHelper.getMethodName());
			}
		}
		return 0;
	}

}
