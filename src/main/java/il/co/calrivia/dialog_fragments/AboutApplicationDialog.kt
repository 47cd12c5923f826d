/*
 * Diagnostic dialog that displays the app name and version, server version, base URLs, user agent,
 * granted permissions and the application token, plus checkboxes for push, encryption and font
 * state. loadBundleData stores the app package name, initViews binds the views, and initTexts
 * fills them from app(), its request manager and the token request. The push checkbox and the
 * missing-Firebase notice depend on that package name, so bundle data has to be loaded before
 * initTexts runs.
 */
package il.co.calrivia.dialog_fragments

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import il.co.calrivia.R
import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.server_requests.ApplicationTokenServerRequest
import il.co.calrivia.widgets.InManageTextView

class AboutApplicationDialog : BaseDialogFragment() {

    private var tvFirebaseNotExist: InManageTextView? = null
    private var tvApplicationName: InManageTextView? = null
    private var tvApplicationVersionName: InManageTextView? = null
    private var tvApplicationServerVersion: InManageTextView? = null
    private var tvPermissions: InManageTextView? = null
    private var tvUrl: InManageTextView? = null
    private var tvUserAgent: InManageTextView? = null
    private var tvFullUrl: InManageTextView? = null
    private var cbPushNotification: CheckBox? = null
    private var cbEncryption: CheckBox? = null
    private var cbFontType: CheckBox? = null
    private var appPackageName: String? = null
    private var tvApplicationToken: InManageTextView? = null



    override fun loadBundleData(bundle: Bundle?) {
        super.loadBundleData(bundle)
        // A missing key falls back to an empty string; a null bundle leaves the package name
        // unset.
        bundle?.let { appPackageName = it.getString(APP_PACKAGE_EXTRA, "") }
    }

    override fun getContentResource(): Int = R.layout.dialog_about_application


    override fun initViews(view: View?) {
        view?.apply {
            tvFirebaseNotExist = findViewById(R.id.tvFirebaseNotExist)
            tvApplicationName = findViewById(R.id.tvApplicationName)
            tvApplicationVersionName = findViewById(R.id.tvApplicationVersionName)
            tvApplicationServerVersion = findViewById(R.id.tvApplicationServerVersion)
            tvUrl = findViewById(R.id.tvUrl)
            tvUserAgent = findViewById(R.id.tvUserAgent)
            tvPermissions = findViewById(R.id.tvPermissions)
            tvFullUrl = findViewById(R.id.tvFullUrl)
            cbPushNotification = findViewById(R.id.cbPushNotification)
            cbEncryption = findViewById(R.id.cbEncryption)
            cbFontType = findViewById(R.id.cbFontType)
            tvApplicationToken = findViewById(R.id.tvApplicationToken)


        }
    }

    override fun initTexts(translations: ITranslations?) {

        tvApplicationName?.text = app().applicationHeader
        tvApplicationVersionName?.text = app().appVersionName
        tvApplicationServerVersion?.text = app().requestManager.getServerVersion()
        tvUrl?.text = app().requestManager.baseUrl
        tvUserAgent?.text = app().requestManager.userAgentName
        tvFullUrl?.text = app().requestManager.fullBaseUrl
        initPermissionsTexts()
        // Checked only when the notification token manager is initialized and the Firebase service
        // class can be loaded.
        cbPushNotification?.isChecked =
            app().notificationTokenManager.isInitialized && isFirebaseClassExistInPackage()
        // The notice appears only when that service class cannot be found.
        tvFirebaseNotExist?.visibility =
            if (isFirebaseClassExistInPackage()) View.GONE else View.VISIBLE


        cbEncryption?.isChecked = BaseEncryption.isInitialized()
        // Always shown as checked; no state is read.
        cbFontType?.isChecked = true

        tvApplicationToken?.text =
            ApplicationTokenServerRequest.applicationToken()
    }


    /**
     * Probes by reflection for a class named after the package, e.g. "a.b" gives
     * "a.b.BaseFirebaseService"; ClassNotFoundException means it is absent. initTexts calls this
     * twice.
     */
    private fun isFirebaseClassExistInPackage(): Boolean {
        try {
            val className = "$appPackageName.BaseFirebaseService"
            Class.forName(className)
            return true
        } catch (cnfe: ClassNotFoundException) {

        }
        return false
    }

    private fun initPermissionsTexts() {
        // Each permission goes on its own line, and the last one is followed by a trailing
        // newline.
        val permissionBuilder = StringBuilder()
        app().permissions.forEach {
            permissionBuilder.append(it).append("\n")
        }
        tvPermissions?.text = permissionBuilder.toString()
    }


    override fun initListeners() {

    }

    companion object {
        const val APP_PACKAGE_EXTRA: String = "app_package"
    }

}
