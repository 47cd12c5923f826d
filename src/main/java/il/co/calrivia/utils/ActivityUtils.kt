/*
 * Clears the share chooser's remembered pick for plain-text sends. The public entry builds an
 * ACTION_SEND intent of type text/plain. The private helper reads the package manager's "mPM"
 * field by reflection, casts it to IPackageManager and passes that intent with its resolved type
 * to setLastChosenActivity.
 */
package il.co.calrivia.utils

import android.content.Context
import android.content.Intent

import il.co.calrivia.interfaces.IPackageManager

object ActivityUtils {

    // Clears the remembered chooser target through the hidden package manager binder field.
    private fun removeLastChosenActivity(context: Context, sendIntent: Intent) {
        val pm = context.packageManager
        // A missing field, refused access or failed cast all land in the catch, so callers never
        // see an exception and the chooser state stays unchanged.
        try {
            val fieldMPM = pm.javaClass.getDeclaredField(MEMBER_IPACKAGE_MANAGER)
            fieldMPM.isAccessible = true
            val mPM = fieldMPM.get(pm)
            (mPM as IPackageManager).setLastChosenActivity(
                sendIntent, sendIntent.resolveTypeIfNeeded(context.contentResolver),
                0, null, 0, null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeLastChosenSendActivity(context: Context) {
        removeLastChosenActivity(context, getSendTextIntent())
    }

    private fun getSendTextIntent(): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        return sendIntent
    }

    private const val MEMBER_IPACKAGE_MANAGER = "mPM"
}
