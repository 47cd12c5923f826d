/*
 * Shows a sheet offering two ways to navigate to one store. The Waze button passes the whole store
 * to the navigation manager. The Google Maps button passes only a Location built from the store's
 * coordinates to the system services manager. Views found in initViews are held in nullable fields
 * that initTexts and initListeners reach with safe calls, so a view missing from the layout is
 * skipped rather than crashing. Neither navigation button dismisses the sheet; only the close icon
 * does.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Store
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

/**
 * store is a var so onCreate can replace the constructor value with the loaded store when the
 * system makes the sheet again.
 */
class NavigateToStoreBottomSheet(
    var store: Store = Store(),
) : BaseBottomSheet() {

    private var btnWaze: InManageTextView? = null
    private var btnGoogleMaps: InManageTextView? = null
    private var ivClose: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var tvNavigateTitle: InManageTextView? = null
    private var tvNavigateSubTitle: InManageTextView? = null
    private var ivLogo: ImageView? = null
    /**
     * This is assigned only inside the Google Maps click handler and read right after. Nothing may
     * read it before a tap, or lateinit throws.
     */
    private lateinit var storeLocation : Location

    init {
        // The store's index goes into the arguments, which a sheet made again by the system (on a
        // rotation, for example) gets back with its no-argument constructor.
        arguments = Bundle().apply { putString(KEY_STORE_INDEX, store.storeIndex) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet made again finds its store among the loaded stores; a store no longer loaded
        // leaves the empty default.
        if (savedInstanceState != null) {
            store = McApplication.app.storesManager.getStoreById(requireArguments().getString(KEY_STORE_INDEX, "")) ?: store
        }
    }

    override fun getContentResource(): Int {
        return R.layout.dialog_navigate_to_store
    }

    override fun initViews(view: View) {
        tvNavigateTitle = view.findViewById(R.id.tvNavigationOptions)
        tvNavigateSubTitle = view.findViewById(R.id.tvNavigationChoose)
        btnWaze = view.findViewById(R.id.btnWaze)
        btnGoogleMaps = view.findViewById(R.id.btnGoogleMaps)
        ivClose = view.findViewById(R.id.ivCloseDialog)
        tvTitle = view.findViewById(R.id.tvTitle)
        // The shared title view is hidden; this sheet shows its heading through tvNavigateTitle
        // and tvNavigateSubTitle instead.
        tvTitle?.visibility = View.GONE
        ivLogo = view.findViewById(R.id.ivLogo)
        ivLogo?.let {
            it.setImageResource(R.drawable.ic_nav_to_store)
            it.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        // Passing the view's current typeface keeps its font family and only adds the bold style.
        tvNavigateTitle?.setTypeface(tvNavigateTitle?.typeface, Typeface.BOLD)

    }

    override fun initTexts(view: View, translations: Translations) {
        btnWaze?.setMixedLanguageText(translations.getTranslation("mobile_branch_single_lbl_nav_title_waze"))
        btnGoogleMaps?.setMixedLanguageText(translations.getTranslation("mobile_branch_single_lbl_nav_title_google_maps"))
        tvNavigateTitle?.text = translations.getTranslation("mobile_branch_single_lbl_nav_title")
        tvNavigateSubTitle?.text =
            translations.getTranslation("mobile_branch_single_lbl_nav_title_second")

    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismiss()
        }

        btnWaze?.setOnClickListener {
            McApplication.app.navigateToStoreManager.launchWaze(requireActivity(), store)
        }

        btnGoogleMaps?.setOnClickListener {
            // The Location is built fresh on each tap, so it reflects the store at click time. A
            // store with no location sends latitude 0.0 and longitude 0.0 rather than failing.
            storeLocation = Location("")
            storeLocation.latitude = store.location?.latitude ?: 0.0
            storeLocation.longitude = store.location?.longitude ?: 0.0

            McApplication.app.systemServicesManager.attemptToLaunchGoogleMaps(storeLocation)

        }
    }

    companion object {
        private const val KEY_STORE_INDEX = "store_index"
    }
}
