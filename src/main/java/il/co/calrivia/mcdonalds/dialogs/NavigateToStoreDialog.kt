/*
 * Offers navigation to a single store through Waze or Google Maps, with texts from the main
 * activity's translations and a layout picked by text direction. initViews binds the views and
 * fills their texts, and initListeners wires the clicks. initListeners must therefore run after
 * initViews, or the lateinit view fields throw on first access.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.MainActivity
import il.co.calrivia.mcdonalds.base.App
import il.co.calrivia.mcdonalds.base.BaseDialog
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView
import il.co.calrivia.mcdonalds.data.Store

class NavigateToStoreDialog(activity: BaseFragmentActivity, var store: Store) : BaseDialog(activity) {

    private lateinit var ivClose: ImageView
    private lateinit var btnWaze: ContinueButtonView
    private lateinit var btnGoogleMaps: ContinueButtonView
    private lateinit var tvNavigateTitle: InmanageTextView
    private lateinit var tvNavigateSubTitle: InmanageTextView
    /**
     * Rebuilt on every Google Maps click from the store's current coordinates, so it stays unset
     * until the first click.
     */
    private lateinit var storeLocation: Location

    override fun initViews(view: View?) {
        // With no inflated view nothing is bound, and any later access to the lateinit fields
        // throws.
        view ?: return

        tvNavigateTitle = view.findViewById(R.id.tvNavigationOptions)
        tvNavigateSubTitle = view.findViewById(R.id.tvNavigationChoose)
        btnWaze = view.findViewById(R.id.btnWaze)
        btnGoogleMaps = view.findViewById(R.id.btnGoogleMaps)
        ivClose = view.findViewById(R.id.ivNavigateToStoreClose)

        initTexts()

    }

    /**
     * Picks the left-to-right layout when the App's timeManager reports isLTR, and the default
     * layout otherwise.
     */
    override fun getLayoutId(): Int {

        val timeManager = (activity().application as App).timeManager

        if (timeManager.isLTR) {
            return R.layout.dialog_navigate_to_store_ltr
        }
        return R.layout.dialog_navigate_to_store
    }

    override fun getRootLayoutId(): Int {
        return R.id.rootLayout
    }


    override fun initListeners() {


        btnWaze.setOnClickListener {
            App.instance.launchWaze(activity() as Activity, store)
        }

        btnGoogleMaps.setOnClickListener {

            storeLocation = Location("")
            storeLocation.latitude = store.latitude.toDouble()
            storeLocation.longitude = store.longtitude.toDouble()

            attemptToLaunchGoogleMaps(storeLocation)
        }

        ivClose.setOnClickListener {
            dismiss()

        }

    }

    fun initTexts() {
        // Requires the current activity to be a MainActivity, since any other activity makes this
        // cast throw ClassCastException.
        val mainActivity = App.instance.currentActivity as MainActivity

        val translate = mainActivity.translators.navigationToStoreTranslate

        btnWaze.text = translate.mobileBranchSingleLblNavTitleWaze
        btnGoogleMaps.text = translate.mobileBranchSingleLblNavTitleGoogleMaps
        tvNavigateTitle.text = translate.mobileBranchSingleLblNavTitle
        // Keeps the title's existing typeface family and only adds bold.
        tvNavigateTitle.setTypeface(tvNavigateTitle.typeface, Typeface.BOLD)

        tvNavigateSubTitle.text = translate.mobileBranchSingleLblNavTitleSecond
    }

    fun attemptToLaunchGoogleMaps(location: Location) {
        try {
            // Coordinates are appended as Double text, so latitude 32.08 and longitude 34.78 yield
            // q=loc:32.08,34.78.
            val geoUrl = "http://maps.google.com/maps?q=loc:" + location.latitude + "," + location.longitude
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUrl));
            // Pins the intent to the Google Maps activity, so no other app can handle it. When
            // that activity is not installed, startActivity throws ActivityNotFoundException,
            // which the catch turns into a short toast.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            App.instance.currentActivity.startActivity( intent )
        } catch ( ex: ActivityNotFoundException )  {
            Toast.makeText(App.instance.currentActivity, App.instance.currentActivity.getText(R.string.no_navigation_app), Toast.LENGTH_SHORT).show()
        }
    }
}
