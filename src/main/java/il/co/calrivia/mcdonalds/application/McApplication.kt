/*
 * Sets up the Android process at start: it initializes image loading, Firebase and crash
 * reporting, subscribes to AppsFlyer deep links, and fixes font scale and display density so
 * layouts ignore the user's display settings. A companion object caches the one application
 * instance so any code can reach it. A long row of properties exposes each feature manager by
 * calling its getInstance on every read, and nothing is stored in this class. initManagers adds a
 * fixed list of those managers to the inherited managers collection after the base class has
 * filled it. Deep links from the AppsFlyer listener are rewritten by transform and passed to the
 * deeplink manager, and a flag records when the app is marked as fully initialized.
 */
package il.co.calrivia.mcdonalds.application

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvavan.googlepayandroid.external.GooglePayManager
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.managers.AppManager
import il.co.calrivia.mcdonalds.managers.AuthenticationManager
import il.co.calrivia.mcdonalds.managers.BitPaymentManager
import il.co.calrivia.mcdonalds.managers.BlingsManager
import il.co.calrivia.mcdonalds.managers.CarManager
import il.co.calrivia.mcdonalds.managers.ChooseDeliveryStoreFlowManager
import il.co.calrivia.mcdonalds.managers.CouponsManager
import il.co.calrivia.mcdonalds.managers.DeeplinkManager
import il.co.calrivia.mcdonalds.managers.DeliveryOnMapManager
import il.co.calrivia.mcdonalds.managers.DialogManager
import il.co.calrivia.mcdonalds.managers.FavoritesManager
import il.co.calrivia.mcdonalds.managers.FcmTokenManager
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.mcdonalds.managers.GeoFenceManager
import il.co.calrivia.mcdonalds.managers.GooglePlacesManager
import il.co.calrivia.mcdonalds.managers.LabelsManager
import il.co.calrivia.mcdonalds.managers.LibraryBooksManager
import il.co.calrivia.mcdonalds.managers.McCoinsGameFlowManager
import il.co.calrivia.mcdonalds.managers.McFriendsFlowManager
import il.co.calrivia.mcdonalds.managers.McLocationManager
import il.co.calrivia.mcdonalds.managers.McPaymentManager
import il.co.calrivia.mcdonalds.managers.McRatingFlowManager
import il.co.calrivia.mcdonalds.managers.MealCardsManager
import il.co.calrivia.mcdonalds.managers.MediaPlayerManager
import il.co.calrivia.mcdonalds.managers.MenuSearchManager
import il.co.calrivia.mcdonalds.managers.MoreManager
import il.co.calrivia.mcdonalds.managers.MyAccountManager
import il.co.calrivia.mcdonalds.managers.MyAccountPageManager
import il.co.calrivia.mcdonalds.managers.NavigateToStoreManager
import il.co.calrivia.mcdonalds.managers.OrderManager
import il.co.calrivia.mcdonalds.managers.OrderStatusManager
import il.co.calrivia.mcdonalds.managers.OrderTypeManager
import il.co.calrivia.mcdonalds.managers.OrdersOnDiskManager
import il.co.calrivia.mcdonalds.managers.Payment3DSManager
import il.co.calrivia.mcdonalds.managers.PreviousOrdersManager
import il.co.calrivia.mcdonalds.managers.PunchCardsManager
import il.co.calrivia.mcdonalds.managers.RequestManager
import il.co.calrivia.mcdonalds.managers.SmartSwipeManager
import il.co.calrivia.mcdonalds.managers.StartupManager
import il.co.calrivia.mcdonalds.managers.StoreMenuManager
import il.co.calrivia.mcdonalds.managers.StoresManager
import il.co.calrivia.mcdonalds.managers.ThemedCategoriesManager
import il.co.calrivia.mcdonalds.managers.TrackerManager
import il.co.calrivia.mcdonalds.managers.UserCacheManager
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.mcdonalds.managers.UserMcCoinsManager
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse

open class McApplication : BaseApplication() {

    companion object {
        /**
         * Null until the first getApp call fills it. After that it is kept for the life of the
         * process.
         */
        private var appInstance: McApplication? = null
        /**
         * Casts the instance held by BaseApplication. If that instance is not an McApplication,
         * the cast throws ClassCastException. Later calls return the cached value without casting
         * again.
         */
        fun getApp(): McApplication {
            if (appInstance == null) {
                appInstance = BaseApplication.getApp() as McApplication
            }
            return appInstance!!
        }

        /**
         * Property form of getApp for Kotlin callers. Its default getter would have the JVM
         * signature getApp(), which clashes with the function above, so JvmName exposes it to Java
         * as app().
         */
        val app: McApplication
            @JvmName("app") get() = getApp()
    }

    /**
     * The base class asks for the activity by class name, and here it is always UnifiedMcActivity.
     */
    override fun getActivityClassName(): String {
        return activityClassName
    }

    private val activityClassName = UnifiedMcActivity::class.java.name


    /**
     * This getter and the manager getters below it call getInstance each time they are read. The
     * object returned is whatever that manager's own singleton holds.
     */
    override val appManager: AppManager get() {
        return AppManager.getInstance()
    }

    val carManager: CarManager get() {
        return CarManager.getInstance()
    }

    override val locationManager: McLocationManager get() {
        return McLocationManager.getInstance()
    }

    val payment3DSManager: Payment3DSManager get() {
        return Payment3DSManager.getInstance()
    }

    override val requestManager: RequestManager get() {
        return RequestManager.getInstance()
    }

    override val dialogManager: DialogManager get() {
        return DialogManager.getInstance()
    }

    override val startUpManager: StartupManager get() {
        return StartupManager.getInstance()
    }

    val fcmTokenManager: FcmTokenManager get() {
        return FcmTokenManager.getInstance()
    }

    val smartSwipeManager: SmartSwipeManager get() {
        return SmartSwipeManager.getInstance()
    }

    /**
     * Unlike most getters here, it passes the application itself as the context argument.
     */
    val geoFenceManager: GeoFenceManager get() {
        return GeoFenceManager.getInstance(this)
    }

    val favoritesManager: FavoritesManager get() {
        return FavoritesManager.getInstance()
    }

    val previousOrdersManager: PreviousOrdersManager get() {
        return PreviousOrdersManager.getInstance()
    }

    val mediaPlayerManager: MediaPlayerManager get() {
        return MediaPlayerManager.getInstance()
    }

    /**
     * Constant false, so every caller that branches on it sees false.
     */
    fun isCommunicatingWithDevServer(): Boolean {
        return false
    }

    /**
     * super runs first, so the base class's managers are already in managers before this list is
     * appended in the order written.
     */
    override fun initManagers() {
        super.initManagers()
        managers.addAll(listOf(
                userManager,
                authenticationManager,
                moreManager,
                userCacheManager,
                storesManager,
                navigateToStoreManager,
                orderTypeManager,
                orderManager,
                fcmTokenManager,
                myAccountPageManager,
                mediaPlayerManager,
                labelsManager,
                chooseDeliveryStoreFlowManager,
                payment3DSManager,
                mcPaymentManager,
                googlePlacesManager,
                ordersOnDiskManager,
                couponsManager,
                mealCardsManager,
                deeplinkManager,
                bitPaymentManager,
                mcFriendsFlowManager,
                deliveryOnMapManager,
                bitPaymentManager,
                favoritesManager,
                previousOrdersManager,
                mcCoinsGameFlowManager,
                menuSearchManager,
                blingsManager,
                themedCategoriesManager,
                userMcCoinsManager,
                punchCardsManager,
                libraryBooksManager
        ))
    }

    /**
     * Null when sessionData is null or holds no general declaration response. Casting to a
     * nullable type lets a null pass through without throwing.
     */
    val generalDeclaration: GeneralDeclarationResponse? get() {
        return getApp().sessionData?.generalDeclarationResponse as GeneralDeclarationResponse?
    }

    val userManager: UserManager get() {
        return UserManager.getInstance()
    }
    val authenticationManager: AuthenticationManager get() {
        return AuthenticationManager.getInstance()
    }
    val fontManager: FontManager get() {
        return FontManager.getInstance()
    }

    val userCacheManager: UserCacheManager get() {
        return UserCacheManager.getInstance()
    }

    val moreManager: MoreManager get() {
        return MoreManager.getInstance()
    }

    val storesManager: StoresManager get() {
        return StoresManager.getInstance()
    }

    val navigateToStoreManager: NavigateToStoreManager get() {
        return NavigateToStoreManager.getInstance()
    }

    /**
     * Returns the current activity only when it is a UnifiedMcActivity. It returns null when some
     * other activity is in front or none is.
     */
    val mainActivity: UnifiedMcActivity? get() {
        val currentActivity = currentActivity
        return if (currentActivity is UnifiedMcActivity) currentActivity as UnifiedMcActivity? else null
    }
    val orderTypeManager: OrderTypeManager get() {
        return OrderTypeManager.getInstance()
    }
    val orderManager: OrderManager get() {
        return OrderManager.getInstance()
    }
    val orderStatusManager: OrderStatusManager get() {
        return OrderStatusManager.getInstance()
    }
    val myAccountManager: MyAccountManager get() {
        return MyAccountManager.getInstance()
    }
    val myAccountPageManager: MyAccountPageManager get() {
        return MyAccountPageManager.getInstance()
    }
    override val analyticsManager: AnalyticsManager get() {
        return AnalyticsManager.getInstance()
    }
    val storeMenuManager: StoreMenuManager get() {
        return StoreMenuManager.getInstance()
    }
    val trackerManager: TrackerManager get() {
        return TrackerManager.getInstance()
    }
    val labelsManager: LabelsManager get() {
        return LabelsManager.getInstance()
    }
    val chooseDeliveryStoreFlowManager: ChooseDeliveryStoreFlowManager get() {
        return ChooseDeliveryStoreFlowManager.getInstance()
    }

    val mcPaymentManager: McPaymentManager get() {
        return McPaymentManager.getInstance()
    }

    val googlePlacesManager: GooglePlacesManager get() {
        return GooglePlacesManager.getInstance()
    }

    val ordersOnDiskManager: OrdersOnDiskManager get() {
        return OrdersOnDiskManager.getInstance()
    }

    val bitPaymentManager: BitPaymentManager get() {
        return BitPaymentManager.getInstance()
    }

    val couponsManager: CouponsManager get() {
        return CouponsManager.getInstance()
    }

    val mealCardsManager: MealCardsManager get() {
        return MealCardsManager.getInstance()
    }

    val deeplinkManager: DeeplinkManager get() {
        return DeeplinkManager.getInstance()
    }


    val mcFriendsFlowManager: McFriendsFlowManager get() {
        return McFriendsFlowManager.getInstance()
    }

    val deliveryOnMapManager: DeliveryOnMapManager get() {
        return DeliveryOnMapManager.getInstance()
    }

    val mcCoinsGameFlowManager: McCoinsGameFlowManager get() {
        return McCoinsGameFlowManager.getInstance()
    }

    val menuSearchManager: MenuSearchManager get() {
        return MenuSearchManager.getInstance()
    }

    val blingsManager: BlingsManager get() {
        return BlingsManager.getInstance()
    }

    val userMcCoinsManager: UserMcCoinsManager get() {
        return UserMcCoinsManager.getInstance()
    }

    val punchCardsManager: PunchCardsManager get() {
        return PunchCardsManager.getInstance()
    }
    val libraryBooksManager: LibraryBooksManager get() {
        return LibraryBooksManager.getInstance()
    }

    val themedCategoriesManager: ThemedCategoriesManager get() {
        return ThemedCategoriesManager.getInstance()
    }

    val mcRatingFlowManager: McRatingFlowManager get() {
        return McRatingFlowManager.getInstance(this)
    }

    fun getGooglePayManger(activity: Activity): GooglePayManager{
        return GooglePayManager.getInstance(activity)
    }

    /**
     * Starts false and only markAppAsInitialized sets it to true. Nothing in this class sets it
     * back.
     */
    private var isAppFullyInitialized: Boolean = false

    fun isAppFullyInitialized(): Boolean =  isAppFullyInitialized

    fun markAppAsInitialized() {
        isAppFullyInitialized = true
    }

    /**
     * The order is: base setup, then the deep-link subscription, Fresco, Firebase, the custom
     * exception handler, turning on Crashlytics collection, and finally pinning text and density.
     */
    override fun onCreate() {
        super.onCreate()
        createAppsflyerDeepLink()
        Fresco.initialize(this)
        try {
            // Any exception from Firebase initialization is printed and swallowed, so onCreate
            // still runs the exception handler, Crashlytics and display setup below.
            FirebaseApp.initializeApp(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        appManager.initCustomExceptionHandler()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Pin font scale and density so the layout ignores the user's display settings
        val resources = resources
        val configuration = resources.configuration
        // A fontScale of 1 makes sp sizes ignore the system font size setting.
        configuration.fontScale = 1f
        configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        val displayMetrics = resources.displayMetrics
        // With density 1, one dp maps to one pixel, and scaledDensity 1 maps one sp to one pixel.
        // updateConfiguration then applies both values, together with the configuration, to these
        // Resources.
        displayMetrics.density = 1f
        displayMetrics.scaledDensity = 1f
        resources.updateConfiguration(configuration, displayMetrics)

    }

    /**
     * Works on a copy, so the Configuration object handed in by the framework is left unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val config = Configuration(newConfig)
        adjustFontScale(applicationContext,config)
    }

    /**
     * Acts only when the font scale is not 1; otherwise it does nothing. It resets the scale to 1,
     * reloads metrics from the default display and sets scaledDensity equal to density, so one sp
     * equals one dp. Example: with fontScale 1.3 and density 2.75, scaledDensity becomes 2.75. A
     * 14sp text then draws at 38.5px instead of 14 × 2.75 × 1.3 = 50.05px.
     */
    fun adjustFontScale(context: Context, configuration: Configuration) {
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1.0f
            val metrics = context.resources.displayMetrics
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getMetrics overwrites the metrics object in place. This replaces the density of 1
            // set in onCreate with the display's real density before scaledDensity is derived from
            // it.
            wm!!.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context.resources.updateConfiguration(configuration, metrics)
        }
    }


    /**
     * Registers a single listener with the AppsFlyer singleton. When a link is FOUND, the listener
     * logs it, rewrites deepLinkValue through transform and passes a non-empty result to
     * deeplinkManager. The NOT_FOUND and error outcomes are only logged.
     */
    private fun createAppsflyerDeepLink(){
        val mApp = AppsFlyerLib.getInstance()
        mApp.subscribeForDeepLink(DeepLinkListener { deepLinkResult ->
            when (deepLinkResult.status) {
                DeepLinkResult.Status.FOUND -> {
                    Log.d("FacebookSDK", "Deep link found")
                    val deepLinkObj: DeepLink = deepLinkResult.deepLink
                    val deeplink: DeepLink
                    // The try wraps only a log call and an assignment. If either throws, the
                    // listener returns and the link is not routed.
                    deeplink = try {
                        Log.d("FacebookSDK", "The DeepLink data is: " + deepLinkObj)
                        deepLinkObj
                    } catch (e: Exception) {
                        Log.d("FacebookSDK", "DeepLink data came back null")
                        return@DeepLinkListener
                    }

                    // Whether the link is deferred or direct only changes the log message. Both
                    // kinds are routed the same way below.
                    if (deeplink.isDeferred == true) {
                        Log.d("FacebookSDK", "This is a deferred deep link")
                    } else {
                        Log.d("FacebookSDK", "This is a direct deep link")
                    }



                    // deepLinkValue may be null. transform returns null in that case, and the
                    // check below then skips routing.
                    val deeplinkToSearchForAndOpen = transform(deeplink.deepLinkValue)

                        // A failure while logging the target value also ends the listener before
                        // routing.
                        try {
                            Log.d("FacebookSDK", "The DeepLink will route to: " + deeplink.deepLinkValue)
                        } catch (e: Exception) {
                            Log.d("FacebookSDK", "There's been an error: $e")
                            return@DeepLinkListener
                        }

                    // Null or empty results are dropped, so only a non-empty rewritten value
                    // reaches attemptHandleDeepLinkAppsFlyer.
                    if (deeplinkToSearchForAndOpen != null && deeplinkToSearchForAndOpen.isNotEmpty() ){
                        deeplinkManager.attemptHandleDeepLinkAppsFlyer(deeplinkToSearchForAndOpen)
                    }
                }
                DeepLinkResult.Status.NOT_FOUND -> Log.d("FacebookSDK", "Deep link not found")
                else -> {
                    // Any status other than FOUND or NOT_FOUND ends up here, and its error is only
                    // logged.
                    val dlError = deepLinkResult.error
                    Log.d("FacebookSDK", "There was an error getting Deep Link data: $dlError")
                }
            }
        })
    }

    /**
     * Replaces every '=' with '.' and every '&' with '_'. For example, "screen=menu&id=5" becomes
     * "screen.menu_id.5". A null input gives null, and an empty string comes back empty.
     */
    private fun transform(link: String?): String?{
        if (link != null){
            return link.replace('=','.').replace('&','_')
        }else{
            return null
        }
    }

}
