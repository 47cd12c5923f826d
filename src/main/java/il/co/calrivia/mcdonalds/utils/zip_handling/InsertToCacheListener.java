/*
 * Two callbacks: an int progress value and a no-argument completion signal.
 */
package il.co.calrivia.mcdonalds.utils.zip_handling;

public interface InsertToCacheListener {
	public void OnInsertionFinished();
	public void onProgressUpdate(int progress);
}
