package il.co.calrivia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.util.UUID

/**
 * Device facts sent with requests and crash reports.
 */
object DeviceUtils {

    private const val FILE_NAME = "DeviceUtils"
    private const val KEY_UUID = "uuid"

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same until
     * the app data is cleared.
     */
    @JvmStatic
    @Synchronized
    fun getUuid(context: Context): String {
        val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return preferences.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY_UUID, it).apply()
        }
    }

    @JvmStatic
    fun getVersionOperationSystem(): String = Build.VERSION.RELEASE ?: ""

    val versionOperationSystem: String
        @JvmName("versionOperationSystem") get() = getVersionOperationSystem()

    @JvmStatic
    fun getModelDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    val modelDevice: String
        @JvmName("modelDevice") get() = getModelDevice()

    /**
     * Logs the hash of the app's signing certificate, which sign-in consoles ask for.
     */
    @JvmStatic
    @SuppressLint("PackageManagerGetSignatures")
    fun logKeyHash(context: Context) {
        try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            info.signatures?.forEach {
                // "SHA" is SHA-1. One Base64 line without newlines is logged for each signing
                // certificate.
                val md = MessageDigest.getInstance("SHA")
                md.update(it.toByteArray())
                LoggingHelper.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            LoggingHelper.e(e.message)
        }
    }
}
