/*
 * Manages notification sounds: it plays bundled or stored sound files and keeps local copies of
 * server sounds in the app's sounds folder on external storage. init creates that folder, and
 * downloadNewSound writes into it. downloadMediaSounds compares each sound's lastUpdate with the
 * timestamp saved under its file name in the FILE_NAME store. It downloads the sound when the
 * server copy is newer or the local file is missing, then saves the new timestamp.
 */
package il.co.calrivia.mcdonalds.managers

import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.data.MediaSound
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.FileDownloader
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils
import java.io.File
import java.io.IOException

class MediaPlayerManager : BaseManager() {

    companion object : SingletonHolder<MediaPlayerManager>(::MediaPlayerManager) {
        val SORT_ORDER = 20

        /**
         * Store that maps each sound file name to the lastUpdate value it was last checked
         * against.
         */
        val FILE_NAME: String = "MediaPlayerManager"
        private const val length = 100
        private const val SOUND_TYPE = ".mp4"
    }

    override fun init() {
        super.init()
        createSoundsDir()
    }

    val soundsPath: String
        get() = Environment.getExternalStorageDirectory().path + "/Android/data/" + app().packageName + "/sounds/"

    private fun createSoundsDir() {
        val soundsDir = File(soundsPath)
        if (!soundsDir.exists()) {
            soundsDir.mkdirs()
        }
    }

    fun playNotificationSound(resourceId : Int, onCompletionListener: MediaPlayer.OnCompletionListener?) {
        try {
            // Any failure while creating or starting the player is logged to a file instead of
            // being thrown.
            val mediaPlayer = MediaPlayer.create(app(), resourceId)
            mediaPlayer.setOnCompletionListener(onCompletionListener)
            mediaPlayer.start()
        } catch (e: Exception) {
            FileUtils.saveException(app(), e, LoggingHelper.methodName)
        }
    }

    /**
     * Plays once, as the resource overload does, and reports its end to the completion listener.
     */
    fun playNotificationSound(soundPath : String, onCompletionListener: MediaPlayer.OnCompletionListener?) {
        val mediaPlayer = MediaPlayer.create(app(), Uri.parse(soundPath))
        mediaPlayer.setOnCompletionListener(onCompletionListener)
        mediaPlayer.start()
    }

    private fun downloadNewSound(notificationServer: String, fileName: String) {
        val fileDownloader = FileDownloader(app())
        // An empty file is created first; if it neither exists nor can be created, nothing is
        // downloaded.
        val soundFileToCreate = File(soundsPath, fileName)
        var ifCreatedFile = soundFileToCreate.exists()
        if (!ifCreatedFile) {
            try {
                ifCreatedFile = soundFileToCreate.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (ifCreatedFile) {
            fileDownloader.downloadFile(notificationServer, soundsPath, fileName, null, null, length.toLong())
        }
    }

    fun downloadMediaSounds(mediaSoundList: List<MediaSound>) {
        val sessionData = app().sessionData
        val notificationServer = sessionData?.generalDeclarationResponse?.mediaServer
        var currentTimestamp : String
        var downloadedTimestamp : Long?

        for (mediaSound in mediaSoundList.requireNoNulls()) {
            // The local name is the title plus .mp4, so two sounds with the same title share one
            // file and one saved timestamp.
            val soundFileName = mediaSound.title + SOUND_TYPE

            // When no timestamp has been saved, this reads as an empty string.
            currentTimestamp = app().readFromDisk(FILE_NAME, soundFileName) ?: ""
            val mediaFilePath = File(soundsPath, soundFileName)

            downloadedTimestamp = NumberUtils.getLongFromString(currentTimestamp)
            // The elvis binds before <, so a missing lastUpdate compares as 0. Example: saved 100
            // with lastUpdate 200 downloads; saved 200 with lastUpdate 200 and the file present
            // skips.
            if (downloadedTimestamp < mediaSound.lastUpdate ?: 0L || !mediaFilePath.exists()) {
                // The URL is the media server base followed by the sound's fileName.
                downloadNewSound(notificationServer + mediaSound.fileName, soundFileName)
            }

            // The timestamp is saved for every sound, whether or not a download was started.
            app().writeToDisk(FILE_NAME, soundFileName, (mediaSound.lastUpdate ?: 0L).toString()) // write lastUpdate to disk
        }
    }
}
