package il.co.calrivia.mcdonalds.interfaces;

/**
 * Notified once an image has finished downloading.
 */
public interface OnFinishedDownloadingImageListener {

    /**
     * Method called when an image will finish downloading.
     */
    void onFinished();

}
