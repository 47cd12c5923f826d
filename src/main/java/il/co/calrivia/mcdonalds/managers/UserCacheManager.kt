/*
 * Caches the signed-in user's identity on disk and later turns it into a silent-login request.
 * saveSilentLoginInfo AES-encrypts the user ID and email, stores them as JSON with the login type
 * and provider IDs under one fixed file and key, and writes on the IO dispatcher.
 * getSilentLoginRequestDataSuspended reads that entry back off the calling thread and pairs it
 * with a freshly signed token. clearSilentLoginData removes the entry, after which reads return a
 * default request.
 */
package il.co.calrivia.mcdonalds.managers

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.mcdonalds.data.SilentLoginInfo
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.data.UserAuthenticationData
import il.co.calrivia.mcdonalds.server_request_data.SilentLoginRequestData
import il.co.calrivia.singleton_holders.SingletonHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UserCacheManager : McBaseManager() {

    companion object : SingletonHolder<UserCacheManager>(::UserCacheManager) {
        const val KEY_SILENT_LOGIN_INFO = "silent_login_cache_data"
        const val FILE_NAME_SILENT_LOGIN = "MIGRATE_NEW_ENC"
    }

    fun saveSilentLoginInfo(
        user: User,
        userAuthenticationData: UserAuthenticationData
    ) {
        // The write is fire-and-forget in a new scope, so a read started right after a save may
        // not see the new entry yet.
        CoroutineScope(Dispatchers.IO).launch {
            val silentLoginInfo = SilentLoginInfo(
                BaseEncryption.instance.encryptAes(user.userID),
                BaseEncryption.instance.encryptAes(user.email),
                userAuthenticationData.loginType.id.toString(),
                userAuthenticationData.facebookID ?: "",
                userAuthenticationData.facebookAccessToken ?: "",
                userAuthenticationData.googleId ?: ""
            )
            app().writeToDisk(
                FILE_NAME_SILENT_LOGIN,
                KEY_SILENT_LOGIN_INFO,
                Gson().toJson(silentLoginInfo)
            )
        }
    }

    private fun getSilentLoginRequestData(): SilentLoginRequestData {
        val silentLoginInfoString =
            app().readFromDisk(FILE_NAME_SILENT_LOGIN, KEY_SILENT_LOGIN_INFO)

        // A missing entry, an empty string, or JSON that Gson parses to null all fall through to
        // the default request.
        if (silentLoginInfoString != null && silentLoginInfoString.isNotEmpty()) {
            val silentLoginInfo: SilentLoginInfo? =
                Gson().fromJson(silentLoginInfoString, SilentLoginInfo::class.java)

            if (silentLoginInfo != null) {
                val tokenAESDATA = getSilentLoginToken(silentLoginInfo)

                // userID is still the AES-encrypted value written by saveSilentLoginInfo and is
                // passed on unchanged.
                return SilentLoginRequestData(silentLoginInfo.userID, silentLoginInfo.loginType, tokenAESDATA)
            }

        }

        return SilentLoginRequestData()
    }

    suspend fun getSilentLoginRequestDataSuspended(): SilentLoginRequestData {
        return coroutineScope {
            val deferred = async(Dispatchers.IO) {
                getSilentLoginRequestData()
            }
            return@coroutineScope deferred.await()
        }
    }

    fun clearSilentLoginData() {
        return app().removeFromDisk(FILE_NAME_SILENT_LOGIN, KEY_SILENT_LOGIN_INFO)
    }

    private fun getSilentLoginToken(silentLoginInfo: SilentLoginInfo): String {
        val jsonObject = JsonObject()

        // loginType was stored as the id's decimal string, so toInt() maps it back; an id matching
        // no branch leaves the object empty and the token is built over "{}".
        when (val loginType = silentLoginInfo.loginType.toInt()) {
            UserAuthenticationData.LoginType.EMAIL.id -> {
                jsonObject.addProperty("email", silentLoginInfo.email)
            }
            UserAuthenticationData.LoginType.FACEBOOK.id -> {
                jsonObject.addProperty("email", silentLoginInfo.email)
                jsonObject.addProperty("facebookId", silentLoginInfo.facebookId)
                jsonObject.addProperty("accessToken", silentLoginInfo.facebookAccessToken)
            }
            UserAuthenticationData.LoginType.GOOGLE.id -> {
                jsonObject.addProperty("email", silentLoginInfo.email)
                jsonObject.addProperty("googleId", silentLoginInfo.googleId)
            }
            else -> {
            }
        }

        // Token layout: base64(json).timestamp.md5(...), then AES-encrypted as a whole
        val data = jsonObject.toString().toByteArray()
        // Base64.DEFAULT wraps lines and ends with a newline, so that newline sits before the
        // first dot.
        val base64Data = Base64.encode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
        // Whole seconds, truncated: a server time of 1234567 ms gives "1234".
        val timeStamp = "${app().timeManager.serverTimeInMs / 1000}"
        val stringToEncrypt = base64Data + "." + timeStamp + "."
        val stringToEncryptNext = stringToEncrypt + BaseEncryption.salt()

        return try {
            // The salt only feeds the hash and never appears in the token, which reads
            // base64.timestamp.md5(base64.timestamp.salt).
            val base64MD5String = stringToEncrypt + BaseEncryption.instance.encryptMD5(stringToEncryptNext)

            BaseEncryption.instance.encryptAes(base64MD5String)
        }
        catch (exception: Exception) {
            // Any failure in hashing or encryption yields an empty token instead of propagating.
            exception.printStackTrace()
            ""
        }
    }
}
