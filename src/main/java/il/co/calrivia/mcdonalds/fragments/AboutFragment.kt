/*
 * Shows an about screen with the device model, OS version, app version and server version, plus
 * the signed-in user's email, id and phone. initViews looks up each title/value view pair once and
 * keeps them in nullable fields. initTexts then fills the titles from Translations and the values
 * from DeviceUtils and app(). When no user is logged in, the three user rows are hidden instead of
 * filled, so user details appear only while a session is logged in.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.LinearLayout
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.DeviceUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class AboutFragment : McBaseFragment() {

    private var tvTitle: InManageTextView? = null

    private var tvModelDeviceTitle: InManageTextView? = null
    private var tvModelDeviceText: InManageTextView? = null

    private var tvOSVersionTitle: InManageTextView? = null
    private var tvOSVersionText: InManageTextView? = null

    private var tvAppVersionTitle: InManageTextView? = null
    private var tvAppVersionText: InManageTextView? = null

    /**
     * Each user-detail row has its own container layout, so the whole row, title included, can be
     * hidden at once when no user is logged in.
     */
    private var llUserMail: LinearLayout? = null
    private var tvUserMailTitle: InManageTextView? = null
    private var tvUserMailText: InManageTextView? = null

    private var llUserId: LinearLayout? = null
    private var tvUserIdTitle: InManageTextView? = null
    private var tvUserIdText: InManageTextView? = null

    private var tvServerVersionTitle: InManageTextView? = null
    private var tvServerVersionText: InManageTextView? = null

    private var llUserPhone: LinearLayout? = null
    private var tvUserPhoneTitle: InManageTextView? = null
    private var tvUserPhoneText: InManageTextView? = null

    override fun getContentResource(): Int {
        return R.layout.fragment_about
    }

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    /**
     * Given no view, every field stays null, and the null-safe writes in initTexts then skip those
     * views.
     */
    override fun initViews(view: View?) {

        if(view == null) return

        tvTitle = view.findViewById(R.id.tvTitle)

        tvModelDeviceTitle = view.findViewById(R.id.tvModelDeviceTitle)
        tvModelDeviceText = view.findViewById(R.id.tvModelDeviceText)

        tvOSVersionTitle = view.findViewById(R.id.tvOSVersionTitle)
        tvOSVersionText = view.findViewById(R.id.tvOSVersionText)

        tvAppVersionTitle = view.findViewById(R.id.tvAppVersionTitle)
        tvAppVersionText = view.findViewById(R.id.tvAppVersionText)

        llUserMail = view.findViewById(R.id.llUserMail)
        tvUserMailTitle = view.findViewById(R.id.tvUserMailTitle)
        tvUserMailText = view.findViewById(R.id.tvUserMailText)

        llUserId = view.findViewById(R.id.llUserId)
        tvUserIdTitle = view.findViewById(R.id.tvUserIdTitle)
        tvUserIdText = view.findViewById(R.id.tvUserIdText)

        tvServerVersionTitle = view.findViewById(R.id.tvServerVersionTitle)
        tvServerVersionText = view.findViewById(R.id.tvServerVersionText)

        llUserPhone = view.findViewById(R.id.llUserPhone)
        tvUserPhoneTitle = view.findViewById(R.id.tvUserPhoneTitle)
        tvUserPhoneText = view.findViewById(R.id.tvUserPhoneText)
    }

    /**
     * Needs initViews to have run first, since every write goes through the fields it sets. A null
     * Translations returns before anything is written, so the device and version values stay unset
     * too, not only the titles.
     */
    override fun initTexts(translations: Translations?) {

        if(translations == null) return

        tvTitle?.text = translations.getTranslation("mobile_my_account_about")

        tvModelDeviceTitle?.text = translations.getTranslation("mobile_about_device_version")

        tvOSVersionTitle?.text = translations.getTranslation("mobile_about_system_version")

        tvAppVersionTitle?.text = translations.getTranslation("mobile_about_version_application")

        tvUserMailTitle?.text = translations.getTranslation("mobile_about_user_email")

        tvUserIdTitle?.text = translations.getTranslation("mobile_about_user_id")

        tvServerVersionTitle?.text = translations.getTranslation("mobile_about_version_server")

        tvUserPhoneTitle?.text = translations.getTranslation("mobile_about_cellphone")

        tvModelDeviceText?.text = DeviceUtils.modelDevice

        tvOSVersionText?.text = DeviceUtils.versionOperationSystem

        tvAppVersionText?.text = app().appVersionName

        tvServerVersionText?.text = app().requestManager.getServerVersion()

        // A logged-in user gets their details written into the rows; otherwise the rows are taken
        // out of the layout with GONE rather than left blank.
        if(app().userManager.isLoggedIn){

            // If the session reports logged in but holds no user, the method returns here with the
            // three user rows still visible and their values unset.
            val user = app().userManager.user ?: return

            tvUserMailText?.text = user.email

            tvUserIdText?.text = user.userID

            tvUserPhoneText?.text = user.phone
        }
        else{

            llUserPhone?.visibility = View.GONE
            llUserId?.visibility = View.GONE
            llUserMail?.visibility = View.GONE
        }

    }

    override fun initListeners() {

    }
}
