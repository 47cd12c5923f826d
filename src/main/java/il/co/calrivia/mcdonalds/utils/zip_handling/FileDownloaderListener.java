/*
 * Two callbacks: an int percentage, then a success flag with the target file.
 */
package il.co.calrivia.mcdonalds.utils.zip_handling;

import java.io.File;

public interface FileDownloaderListener {
	public void OnDownloadFinished(boolean isSuccessfulDownload, File file);
	public void onProgressUpdate(int progress);
}
