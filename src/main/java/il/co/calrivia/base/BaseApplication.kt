/*
 * Holds the process-wide application object that other code reaches through the static app
 * reference, and decides when the whole app should be torn down and relaunched. onCreate must run
 * first: it sets app and the preferences handler, which every disk helper here reads through.
 * Callers record timestamps with saveTimeToRestartOnLastRequest and saveTimeToRestartInBackground.
 * restartIfTimePassed later compares them with the idle limit in the session's general declaration
 * and, when it is exceeded, calls restartApp. restartApp relaunches the startup activity named by
 * the subclass and kills the current process. The class also exposes the manager instances,
 * rebuilt as a list by initManagers, plus package, version and advertising-id helpers.
 */
package il.co.calrivia.base

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import il.co.calrivia.R
import il.co.calrivia.activities.BaseFragmentActivity
import il.co.calrivia.analytics.AnalyticsManager
import il.co.calrivia.data.BaseSessionData
import il.co.calrivia.lifecycle.LifecycleObserver
import il.co.calrivia.managers.BaseAppManager
import il.co.calrivia.managers.BaseDeepLinkManager
import il.co.calrivia.managers.BaseDialogManager
import il.co.calrivia.managers.BaseFacebookManager
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.managers.BaseLocationManager
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.managers.BasePaymentManager
import il.co.calrivia.managers.BasePopupManager
import il.co.calrivia.managers.BaseRequestManager
import il.co.calrivia.managers.BaseStartUpManager
import il.co.calrivia.managers.BaseSystemServicesManager
import il.co.calrivia.managers.BottomSheetManager
import il.co.calrivia.managers.FragmentManager
import il.co.calrivia.managers.NetworkConnectionStateManager
import il.co.calrivia.managers.NotificationTokenManager
import il.co.calrivia.managers.PermissionManager
import il.co.calrivia.managers.SmsRetrievalManager
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils
import il.co.calrivia.utils.SharedPreferencesHandler
import java.io.IOException
import kotlin.system.exitProcess

abstract class BaseApplication : Application() {

    companion object {

        /**
         * Set in onCreate; reading it before that throws UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApplication

        /**
         * Java callers see this accessor as getAppInstance.
         */
        @JvmName("getAppInstance")
        fun getApp(): BaseApplication = app
        /**
         * Intent action compared in restartIfTimePassed; when it matches, the intent's extras are
         * carried into the relaunch.
         */
        const val KEY_STARTED_FROM_FCM = "OPEN_STARTUP_ACTIVITY"
        const val IS_APP_OPEN_FROM_PUSH = "isAppOpenFromPush"
        private const val KEY_ADID = "adId"
        val FILENAME = "BaseApplication"
        private const val RESTART_TIME_ON_LAST_REQUEST = "restartTimeOnLastRequest"
        private const val RESTART_TIME_IN_BACKGROUND = "restartTimeInBackground"
        private const val APP_VERSION = "appVersion"

        /**
         * The closed check runs first, and isAppClosed itself queries both background and
         * foreground. So FOREGROUND is returned only when the app is neither closed nor found in a
         * non-top task.
         */
        fun getAppState(context: Context): AppState {
            return if (isAppClosed(context))
                AppState.CLOSED
            else
                if (isAppInBackground(context))
                    AppState.BACKGROUND
                else
                    AppState.FOREGROUND
        }

        /**
         * If once app is for at the foreground while another activity not belonging to the app
         * is above it, this method will return false
         */
        val isAppInForeground: Boolean
            get() {
                val myPackage = app.applicationContext.packageName
                val activityManager = app.getSystemService(ACTIVITY_SERVICE) as ActivityManager?
                val services = activityManager?.getRunningTasks(1)
                if (services == null || services.isEmpty()) return false

                val runningTaskInfo = services[0]
                val topActivity = runningTaskInfo.topActivity
                return if (topActivity != null) {
                    val topPackage = topActivity.packageName
                    topPackage == myPackage
                } else {
                    false
                }
            }

        /**
         * Skips the first task in the list and returns true if any later task has a top activity
         * from this package. Package names are compared ignoring case.
         */
        private fun isAppInBackground(context: Context): Boolean {
            val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager?
            val taskInfo = am?.getRunningTasks(Integer.MAX_VALUE)
            if (taskInfo != null) {
                var i = 0
                for (task in taskInfo) {
                    if (i > 0) {
                        val top = task.topActivity
                        val packageName = top?.packageName
                        if (top != null && packageName != null && packageName.equals(context.packageName, true)) {
                            return true
                        }
                    }
                    i++
                }
            }
            return false
        }

        /**
         * Companion form, based on running tasks; the instance property isAppClosed at the end of
         * the class instead tests currentActivity.
         */
        fun isAppClosed(context: Context): Boolean {
            return !isAppInBackground(context) && !isAppInForeground
        }
    }

    enum class AppState {
        FOREGROUND,
        BACKGROUND,
        CLOSED
    }

    /**
     * Unchecked cast: the caller must ask for the type actually stored, or a ClassCastException
     * surfaces where the result is used.
     */
    open fun <T : BaseSessionData> sessionData(): T {
        return sessionData as T
    }

    /**
     * Lazily creates an empty BaseSessionData on first read, so this getter never yields null
     * unless a subclass overrides it.
     */
    open var sessionData: BaseSessionData? = null
        get() {
            if (field == null) {
                field = BaseSessionData()
            }

            return field
        }

    var sharedPreferences: SharedPreferencesHandler? = null
        private set
    /**
     * Replaced wholesale by initManagers; resetManagers walks it in list order.
     */
    var managers: MutableList<BaseManager> = ArrayList()

    var isAppOpenFromPush = false
    var currentActivity: BaseFragmentActivity? = null

    /**
     * Must return a non-null class name; launchStartupActivity asserts it with !!.
     */
    protected abstract fun getActivityClassName(): String?

    abstract val appManager: BaseAppManager

    abstract val startUpManager: BaseStartUpManager

    fun onNetworkConnectionStateChanged(previousState: Boolean?, isConnected: Boolean?) {}

    val applicationHeader: String get() {
        return app.resources.getString(R.string.app_name_header)
    }

    /**
     * app is assigned before anything else so code reached from here can use the static reference.
     * The preferences handler is created before the advertising-id thread starts, because that
     * thread stores its result through writeToDisk, which writes nothing while the handler is
     * null.
     */
    override fun onCreate() {
        super.onCreate()
        app = this
        sharedPreferences = SharedPreferencesHandler(this)
        saveGoogleAdvertisingIdInfo()
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver.getInstance())
    }

    /**
     * Calls reset on the current managers, then builds a fresh list. Managers outside initManagers
     * (language, payment, fragment) are not reset.
     */
    fun resetManagers() {
        for (manager in managers) {
            manager.reset()
        }

        initManagers()
    }

    @JvmOverloads
    fun restartIfTimePassed(intent: Intent? = null): Boolean {
        // isAppClosed here is the instance property, so no restart check runs while
        // currentActivity is null.
        if (app.sessionData == null || isAppClosed)
            return false

        val sessionData = app.sessionData ?: return false
        val generalDeclarationResponse = sessionData.generalDeclarationResponse

        // Reads a "true"/"false" flag persisted under these exact file and key strings; any other
        // value counts as false.
        val isGeneralDeclarationSavedAsString: String? = app.readFromDisk("file_name_general_declaration ", "is_general_declaration ")
        val isGeneralDeclarationSave: Boolean = isGeneralDeclarationSavedAsString != null && isGeneralDeclarationSavedAsString == "true"

        // The session lost its declaration while the disk says one was saved, so the flag is
        // cleared first and the app relaunched. restartApp ends the process, so execution does not
        // continue past this branch.
        if (generalDeclarationResponse == null && isGeneralDeclarationSave) {
            app.writeToDisk("file_name_general_declaration ", "is_general_declaration ", "false")

            if (intent != null && intent.action != null && intent.action == KEY_STARTED_FROM_FCM)
                restartApp(intent.extras)
            else
                restartApp()
        } else if (generalDeclarationResponse == null) return false

        val sharedPreferences = sharedPreferences ?: return false

        val timeToRestartOnFirstRequest = sharedPreferences.readFromDisk(FILENAME, RESTART_TIME_ON_LAST_REQUEST)
        // A missing value reads as "0", which makes the elapsed time equal to now.
        val timeToRestartOnFirstRequestAsLong = NumberUtils.getLongFromString(timeToRestartOnFirstRequest ?: "0")

        val timeToRestartAsMillis = sharedPreferences.readFromDisk(FILENAME, RESTART_TIME_IN_BACKGROUND)
        val timeToRestartInBackgroundAsLong = NumberUtils.getLongFromString(timeToRestartAsMillis ?: "0")

        val now = System.currentTimeMillis()
        val restartTimeOnLastRequest = now - timeToRestartOnFirstRequestAsLong
        val restartTimeInBackground = now - timeToRestartInBackgroundAsLong

        // Trace: background stamp 1,000,000, now 1,700,000, restartOnIdle 600,000. 700,000 >
        // 600,000 and the stamp is non-zero, so the app restarts and true is returned. With no
        // background stamp the value parses to 0, and no restart happens however old the
        // last-request stamp is.
        val generalDeclarationRestartOnIdle = sessionData.generalDeclarationResponse?.restartOnIdle ?: return false
        if ((restartTimeOnLastRequest > generalDeclarationRestartOnIdle || restartTimeInBackground > generalDeclarationRestartOnIdle) && timeToRestartInBackgroundAsLong != 0.toLong()) {
            restartApp()
            return true
        }

        return false
    }

    fun saveTimeToRestartInBackground() {
        // Stored as a decimal string of epoch millis; restartIfTimePassed parses it back.
        sharedPreferences?.writeToDisk(FILENAME, RESTART_TIME_IN_BACKGROUND, System.currentTimeMillis().toString())
    }

    fun deleteTimeToRestartInBackground() {
        sharedPreferences?.removeFromDisk(FILENAME, RESTART_TIME_IN_BACKGROUND)
    }

    fun saveTimeToRestartOnLastRequest() {
        sharedPreferences?.writeToDisk(FILENAME, RESTART_TIME_ON_LAST_REQUEST, System.currentTimeMillis().toString())
    }

    /**
     * The default arguments let callers pass nothing, a bundle only, or both.
     */
    @JvmOverloads
    fun restartApp(bundle: Bundle? = null, uriData: Uri? = null) {
        // Clearing the background stamp first means the relaunched process starts with a zero
        // stamp, which blocks the time-based restart until a new stamp is saved.
        deleteTimeToRestartInBackground()
        launchStartupActivity(bundle, uriData)
        // Ends the current process right after the relaunch is queued; nothing after this call
        // runs.
        exitProcess(2)
    }

    private fun launchStartupActivity(bundle: Bundle?, data: Uri?) {
        val startupIntent = Intent()

        // NEW_TASK is required to start an activity from an application context, and with
        // CLEAR_TASK any existing task is wiped so the startup activity becomes the only one.
        startupIntent.setClassName(this, getActivityClassName()!!)
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The whole bundle travels under the single extra "bundle", not as top-level extras.
        startupIntent.putExtra("bundle", bundle)
        if (data != null)
            startupIntent.data = data

        startActivity(startupIntent)
    }

    /**
     * Each getter below is called once here, so the list holds whatever getInstance returned at
     * this moment. The list order is the order resetManagers resets them in.
     */
    protected open fun initManagers() {
        this.managers = mutableListOf(
            appManager,
            dialogManager,
            startUpManager,
            timeManager,
            requestManager,
            notificationTokenManager,
            analyticsManager,
            locationManager,
            deepLinkManager,
            systemServicesManager,
            popupManager,
            networkConnectionStateManager,
            permissionManager,
            bottomSheetManager,
            smsRetrievalManager,
            facebookManager
        )
    }

    /**
     * Each manager property delegates to its class's getInstance() on every access; the open ones
     * can be overridden to supply subclass managers.
     */
    val languageManager: BaseLanguageManager
        get() = BaseLanguageManager.getInstance()

    val paymentManager: BasePaymentManager? get() {
        return BasePaymentManager.getInstance()
    }

    open val locationManager: BaseLocationManager get() {
        return BaseLocationManager.getInstance()
    }

    open val dialogManager: BaseDialogManager get() {
        return BaseDialogManager.getInstance()
    }

    val notificationTokenManager: NotificationTokenManager get() {
        return NotificationTokenManager.getInstance()
    }

    open val requestManager: BaseRequestManager get() {
        return BaseRequestManager.getInstance()
    }

    val timeManager: TimeManager get() {
        return TimeManager.getInstance()
    }

    val facebookManager: BaseFacebookManager get() {
        return BaseFacebookManager.getInstance()
    }

    val networkConnectionStateManager: NetworkConnectionStateManager get() {
        return NetworkConnectionStateManager.getInstance()
    }

    val permissionManager: PermissionManager get() {
        return PermissionManager.getInstance()
    }

    val bottomSheetManager: BottomSheetManager get() {
        return BottomSheetManager.getInstance()
    }

    open val analyticsManager: AnalyticsManager get() {
        return AnalyticsManager.getInstance()
    }

    open val deepLinkManager: BaseDeepLinkManager get() {
        return BaseDeepLinkManager.getInstance()
    }

    val systemServicesManager: BaseSystemServicesManager get() {
        return BaseSystemServicesManager.getInstance()
    }

    val fragmentManager: FragmentManager
        get() = FragmentManager.getInstance()

    val popupManager: BasePopupManager get() {
        return BasePopupManager.getInstance()
    }

    val smsRetrievalManager: SmsRetrievalManager get() {
        return SmsRetrievalManager.getInstance()
    }

    // Shared preferences
    fun writeToDisk(filename: String, key: String, value: String): Boolean {
        // Returns false when the handler does not exist yet, that is, before onCreate has run.
        return null != sharedPreferences && sharedPreferences!!.writeToDisk(filename, key, value)
    }

    /**
     * Null both when the key is absent and when the handler does not exist yet.
     */
    fun readFromDisk(filename: String, key: String): String? {
        return sharedPreferences?.readFromDisk(filename, key)
    }

    fun removeFromDisk(fileName: String, key: String) {
        sharedPreferences?.removeFromDisk(fileName, key)
    }

    val appVersionName: String get() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // On lookup failure the exception is logged via FileUtils and an empty string is
            // returned.
            return pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            FileUtils.saveException(e, LoggingHelper.getMethodName())
        }

        return ""
    }

    fun saveAppVersion() {
        // The !! throws if called before onCreate; the value stored is the version code, not the
        // name.
        sharedPreferences!!.writeToDisk(FILENAME, APP_VERSION, appVersionCode.toString())
    }

    val appVersionCode: Int get() {
        var versionCode = 0
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // versionCode is the int field; the result stays 0 if the package lookup fails.
            versionCode = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            FileUtils.saveException(e, LoggingHelper.getMethodName())
        }

        return versionCode
    }

    val permissions: List<String> get() {
        val permissions: MutableList<String> = ArrayList()
        try {
            val packageInfo = packageManager
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)

            // requestedPermissions is null when the manifest requests none, giving an empty list;
            // any exception also yields an empty list.
            if (packageInfo.requestedPermissions != null) {
                val requestedPermissions = packageInfo.requestedPermissions
                permissions.addAll(requestedPermissions.toList())
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return permissions
    }

    private fun saveGoogleAdvertisingIdInfo() {
        val application = this

        // The lookup runs only when Play Services reports SUCCESS. It runs on a separate thread
        // because getAdvertisingIdInfo blocks and may not be called on the main thread.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS) {
            Thread {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                    val adId = adInfo.id
                    // A null id leaves any previously stored value untouched.
                    if (adId != null) {
                        application.writeToDisk(FILENAME, KEY_ADID, adId)
                    }

                } catch (ex: IOException) {

                } catch (ex: GooglePlayServicesRepairableException) {
                    ex.printStackTrace()
                } catch (ex: GooglePlayServicesNotAvailableException) {
                    ex.printStackTrace()
                }
            }.start()
        }
    }

    /**
     * Returns the cached value, which is null until the background lookup has completed at least
     * once.
     */
    fun getGoogleAdvertisingIdInfo(): String? {
        return readFromDisk(FILENAME, KEY_ADID)
    }

    /**
     * Turns an implicit broadcast into one explicit broadcast per matching receiver, each
     * addressed by that receiver's package and class. Manifest-declared receivers on newer Android
     * versions do not receive implicit broadcasts. If none match, nothing is sent.
     */
    fun sendImplicitBroadcast(ctxt: Context, broadcastIntent: Intent) {
        val pm: PackageManager = ctxt.packageManager
        val matches = pm.queryBroadcastReceivers(
            broadcastIntent,
            0
        )
        for (resolveInfo in matches) {
            val explicitIntent = Intent(broadcastIntent)
            val cn = ComponentName(
                resolveInfo.activityInfo.applicationInfo.packageName,
                resolveInfo.activityInfo.name
            )
            explicitIntent.component = cn
            ctxt.sendBroadcast(explicitIntent)
        }
    }

    fun getPicturesPath(): String {
        // Builds a path string ending in a slash under the external storage root; no directory is
        // created here.
        return Environment.getExternalStorageDirectory().path + "/Android/data/" + packageName + "/pictures/"
    }

    val metaData: Bundle get() {
        try {
            val ai: ApplicationInfo =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // Can be null when the manifest declares no meta-data; an empty bundle is returned
            // then.
            return ai.metaData ?: Bundle()
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed lookup also yields an empty bundle, so callers never receive null.
            e.printStackTrace()
            return Bundle()
        }
    }

    /**
     * True whenever no activity has registered itself in currentActivity; restartIfTimePassed
     * relies on this.
     */
    val isAppClosed: Boolean get() = currentActivity == null
}
