/*
 * An IInterface with one call that records the activity last chosen for an intent, along with its
 * type, flags, filter and match.
 */
package il.co.calrivia.interfaces

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.IInterface

interface IPackageManager : IInterface {
    fun setLastChosenActivity(intent: Intent?, resolvedType: String?, flags: Int,
                              filter: IntentFilter?, match: Int, activity: ComponentName?)
}
