/*
 * Shows startup images in an ImageView one at a time, five seconds each, then notifies
 * endListener. splashScreen is both the entry point and the timer callback: it shows the head of
 * startupImages and restarts the countdown until the list is empty. Tapping the view calls
 * splashScreen at once and skips ahead. The list is consumed in place, so it must be filled before
 * the first call.
 */
package il.co.calrivia.utils

import android.os.CountDownTimer
import android.widget.ImageView
import il.co.calrivia.server_responses.GetStartUpImagesResponse
import il.co.calrivia.utils.images_fetcher.ImageUtils

class ImageSplasher {
    private var timer: CountDownTimer? = null
    var startupImages: MutableList<GetStartUpImagesResponse.StartupImage>? = null
    var endListener: SplasherListener? = null

    var view: ImageView? = null
        set(value) {
            field = value
            // Setting the view is what installs the tap-to-skip listener.
            initView()
        }

    interface SplasherListener {
        fun onFinishedSplashing()
    }

    private fun initView() {
        if (view != null)
            view!!.setOnClickListener { splashScreen() }
    }

    fun splashScreen() {
        if (startupImages?.size ?: 0 > 0) {
            showNextImage()
            startTimer()
        } else {
            cancelTimer()
            endListener?.onFinishedSplashing()
        }

    }

    private fun startTimer() {
        cancelTimer()
        // The duration and the tick interval are both TIME_FOR_EACH_IMAGE, so onTick does nothing
        // and onFinish advances after 5000 ms.
        timer = object : CountDownTimer((TIME_FOR_EACH_IMAGE * 1).toLong(), (TIME_FOR_EACH_IMAGE * 1).toLong()) {
            override fun onTick(arg0: Long) {}

            override fun onFinish() {
                splashScreen()
            }
        }
        timer!!.start()
    }


    private fun cancelTimer() {
        if (timer != null) {
            LoggingHelper.entering(timer!!.toString())
            timer!!.cancel()
            LoggingHelper.d(timer!!.toString())
        }
    }


    private fun showNextImage() {
        val splashImage = getNextImageInQueue()
        if (splashImage != null) {
            val url = splashImage.url + splashImage.mediaId
            LoggingHelper.d(url)
            ImageUtils.loadImage(url, view)
        }
    }

    private fun getNextImageInQueue(): GetStartUpImagesResponse.StartupImage? {
        // This is reached only after splashScreen has checked that the list is not empty. Removing
        // the head means each image is shown once.
        val nextImage = startupImages?.get(0)
        startupImages?.removeAt(0)
        return nextImage
    }

    companion object {
        private const val TIME_FOR_EACH_IMAGE = 5000//milliseconds
    }
}
