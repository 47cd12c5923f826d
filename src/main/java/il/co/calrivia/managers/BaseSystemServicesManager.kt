package il.co.calrivia.managers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.FileProvider

import il.co.calrivia.R
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.data.ApiCallLog
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.fragments.ContentPageFragment
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_requests.GetContentServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.GetContentResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.ActivityUtils
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable

/**
 * manager class to implement as singleton
 * add any kind of common system services here like  services, alarms, notification, and start-up services
 */
class BaseSystemServicesManager :
    BaseManager() {

    companion object : SingletonHolder<BaseSystemServicesManager>(::BaseSystemServicesManager) {

        const val API_CALL_LOG_FILE = "logs.txt"

        const val REQUEST_CHOOSE_APP = 307

        private const val NO_REQUEST_CODE = -1

        /**
         * getApplicationInfo throws NameNotFoundException when no package with this name is
         * installed. That exception is the only signal for false here.
         */
        private fun userHasApp(context: Context, url: String): Boolean {
            var found = true
            try {
                context.packageManager.getApplicationInfo(url, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                found = false
            }

            return found
        }

        const val KEY_EVENT = "events"

        /**
         * writes the current logcat output into a file under "keterCallLog"
         */
        @Throws(IOException::class)
        fun createFileLog(context: Context, name: String?): File? {
            var fOut: FileWriter? = null
            // mkdir creates only this one directory level under filesDir.
            val fileDir = File(context.filesDir, "keterCallLog")
            if (!fileDir.exists()) {
                fileDir.mkdir()
            }

            var f: File? = null
            try {

                f = File(fileDir, name)

                fOut = FileWriter(f)
                // "logcat -d" dumps the current log buffer and exits, so the read loop ends at end
                // of stream.
                val process = Runtime.getRuntime().exec("logcat -d")
                val bufferedReader = BufferedReader(
                    InputStreamReader(process.inputStream)
                )

                val log = StringBuilder()
                var line: String?
                while (true) {
                    line = bufferedReader.readLine()
                    if (line == null) {
                        break
                    }
                    log.append(line).append("\n")
                }
                fOut.append(log)
                fOut.flush()
                fOut.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return f

        }

        /**
         * writes the given api calls log into a file under "keterLogs", one entry per line
         */
        @Throws(IOException::class)
        fun createFileLog(context: Context, name: String?, apiCallsLog: MutableList<ApiCallLog>): File? {
            var fOut: FileWriter? = null
            val fileDir = File(context.filesDir, "keterLogs")
            if (!fileDir.exists()) {
                fileDir.mkdir()
            }

            var f: File? = null
            try {

                // The file is overwritten on every call because FileWriter is opened without
                // append.
                f = File(fileDir, name)

                fOut = FileWriter(f)
                val stringBuilder = StringBuilder()


                for (apiCallLog in apiCallsLog){
                    stringBuilder.append(apiCallLog.toString()).append("\r\n")
                }

                fOut.append(stringBuilder)




                fOut.flush()
                fOut.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return f

        }

    }


    /**
     * starts view intent with "instagram://user?username=$userName" scheme
     * if the instagram app is not installed or a web address is given, opens it in custom tabs
     * @param userName
     * user account name on instagram, or a web address
     */
    fun startInstagram(userName: String) {

        var startIntentProccess = false

        // A web address never goes to the app scheme. It is opened as given in a custom tab, and
        // otherwise the name is appended to the profile url.
        if (!isWebAddress(userName)) {
            if (userHasApp(app(), "com.instagram.android")) {
                startIntentProccess = true
                startViewIntent("instagram://user?username=$userName")
            }
        }
        if (!startIntentProccess) {
            if(app().currentActivity != null){
                openCustomTabsIntent(app().currentActivity!!,if(isWebAddress(userName)) userName else "https://www.instagram.com/$userName")
            }
        }
    }

    /**
     * starts view intent with "fb://page/$userName" scheme
     * if the facebook app is not installed or a web address is given, opens it in custom tabs
     * @param userName
     * user account id on facebook, or a web address
     */
    fun startFacebook(userName: String) {

        var startIntentProccess = false

        // This follows the same rule as startInstagram, with a numeric page id expected when the
        // app is used.
        if (!isWebAddress(userName)) {
            if (userHasApp(app(), "com.facebook.katana")) {
                startIntentProccess = true
                startViewIntent("fb://page/$userName")
            }
        }


        if (!startIntentProccess) {
            if(app().currentActivity != null){
                openCustomTabsIntent(app().currentActivity!!,if(isWebAddress(userName)) userName  else "https://m.facebook.com/profile.php?id=$userName")
            }
        }

    }

    /**
     * starts view intent with "vnd.youtube://user/$id" scheme
     * if the youtube app is not installed, opens the page in custom tabs
     * @param id
     * user account id on youtube
     */
    fun startYouTube(id: String) {
        if (userHasApp(app(), "com.google.android.youtube")) {
            startViewIntent("vnd.youtube://user/$id")
        } else {
            if(app().currentActivity != null){
                openCustomTabsIntent(app().currentActivity!!,"https://youtube.com/user/$id")
            }
        }
    }

    /**
     * starts view intent with "linkedin://profile/company/$id" scheme
     * if the linkedin app is not installed, opens the page in custom tabs
     * @param id
     * company account id on linkedin
     */
    fun startLinkedIn(id: String) {
        if (userHasApp(app(), "com.linkedin.android")) {
            startViewIntent("linkedin://profile/company/$id")
        } else {
            openCustomTabsIntent(app(),"https://www.linkedin.com/company/$id")
        }
    }

    /**
     * starts view intent with "twitter://user?screen_name=$userName" scheme
     * if the twitter app is not installed, opens the page in custom tabs
     * @param userName
     * user screen name on twitter
     */
    fun startTwitter(userName: String) {

        if (userHasApp(app(), "com.twitter.android")) {
            startViewIntent("twitter://user?screen_name=$userName")
        } else {
            if(app().currentActivity != null){
                openCustomTabsIntent(app().currentActivity!!,"https://twitter.com/$userName")
            }

        }
    }

    /**
     * starts view intent with  scheme
     *
     * @param uri
     * the uri scheme to start activity with
     */
    fun startViewIntent(uri: String?) {
        // Any failure to start the view, including no app handling the scheme, is ignored. Callers
        // get no feedback.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(app().currentActivity != null){
                app().currentActivity!!.startActivity(intent)
            }

        } catch (e: Exception) {
            // catching exception when no app found to handle the uri
        }
    }




    /**
     * start a waze app navigating to the given location
     * if no app can handle it, shows a toast
     * @param location lat log object
     */
    fun attemptToLaunchWaze(location: Location) {

        try {
            var uri = "waze://"
            uri += "?ll=" + location.latitude + "," + location.longitude + "&navigate=yes"

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(app().currentActivity != null){
                app().currentActivity!!.startActivity(intent)
            }

        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(app(), app().getText(R.string.no_navigation_app), Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * start google maps on the given location
     * if not installed, shows a toast
     * @param location lat and log in lat log object
     */
    fun attemptToLaunchGoogleMaps(location: Location) {

        try {
            val uri =
                "http://maps.google.com/maps?q=loc:" + location.latitude + "," + location.longitude
            val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri))
            // Pinning the Maps activity means a missing Maps app throws ActivityNotFoundException
            // instead of opening a browser. That is caught below with a toast.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            if(app().currentActivity != null){
                app().currentActivity!!.startActivity(intent)
            }
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(app(), app().getText(R.string.no_navigation_app), Toast.LENGTH_SHORT).show()
        }
    }

    fun showNavigationAppChooserIntent(location: Location) {
        showNavigationAppChooserIntent(location, app().getString(R.string.app_name))
    }

    fun showNavigationAppChooserIntent(location: Location, title: String?) {
        val latitude =location.latitude
        val longitude = location.longitude
        val wazeIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("waze://?ll=$latitude, $longitude&navigate=yes"))
        wazeIntent.setPackage("com.waze")

        val mapsIntent =
            Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=$latitude,$longitude"))
        mapsIntent.setPackage("com.google.android.apps.maps")

        val chooser = Intent.createChooser(mapsIntent, title)

        // Google Maps is the chooser's main target and Waze is added as an extra initial option,
        // so both show up in the chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(wazeIntent))

        if(app().currentActivity != null){
            app().currentActivity!!.startActivity(chooser)
        }


    }


    /**
     * start a share activity, that user can choose to send text/plain in any app supporting it
     *
     * @param subject
     * the share title
     *
     * @param message
     * the text to share
     */
    fun startShareActivity(subject: String?, message: String?) {
        val shareIntent =
            Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)

        if(app().currentActivity != null){
            app().currentActivity!!.startActivity(shareIntent)
        }

        // This runs right after the share activity is started, whether or not one was started.
        ActivityUtils.removeLastChosenSendActivity(app().baseContext)
    }


    /**
     * start a share activity of system default and not custom one.
     *
     * @param subject
     * the share activity subject
     * @param message
     * the share activity message
     */
    fun startDefaultSystemShareActivity(subject: String?, message: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND

        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"


        if(app().currentActivity != null){
            app().currentActivity!!.startActivity(Intent.createChooser(intent, app().resources.getString(R.string.share_title)))
        }

    }

    /**
     * start a share activity, returning the chosen app packageName on result
     *
     * @param subject
     * the share activity subject
     *
     * @param message
     * the share activity message
     */
    fun startShareActivityWithResult(subject: String?, message: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        shareIntent.type = "text/plain"

        val chooseIntent = Intent()
        chooseIntent.action = Intent.ACTION_PICK_ACTIVITY
        chooseIntent.putExtra(Intent.EXTRA_TITLE, app().resources.getString(R.string.share_title))
        chooseIntent.putExtra(Intent.EXTRA_INTENT, shareIntent)

        if(app().currentActivity != null){
            app().currentActivity!!.startActivityForResult(chooseIntent, REQUEST_CHOOSE_APP)
        }

    }

    fun openDialer(context: Context, phone: String) {
        val i = Intent(Intent.ACTION_DIAL)
        // NEW_TASK is set so the dialer can be started from a non-activity context.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        i.data = Uri.parse("tel:$phone")
        context.startActivity(i)
    }

    fun openWhatsapp(context: Context, url: String) {
        try {

            val packageManager = context.packageManager
            // getPackageInfo is used only as a presence check. A missing WhatsApp throws
            // NameNotFoundException and shows the toast.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://api.whatsapp.com/send?phone=$url")
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(i)
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(app().currentActivity!!, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT)
                .show()
            e.printStackTrace()
        }
    }

    /**
     * start view intent with "mailto:$emailAddress" scheme
     * @param emailAddress
     * the address to write to
     */
    fun openEmail(emailAddress: String) {
        startViewIntent("mailto:$emailAddress")
    }

    /**
     * start a new alarm with the given action
     * the alarm is set as RTC_WAKEUP, so it wakes up the device even if it is asleep
     * @param time
     * the wakeup time in ms, relative to the current time
     * @param action
     * the action value to be fired with the alarm
     * @param bundle
     * the extras to fire with the alarm
     */
    fun startAlarmManager(time: Int, action: String, bundle: Bundle?) {


        val pendingIntent = createPendingIntent(app(), action, bundle)
        val am = app().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (am != null) {

            // The trigger time is the current wall-clock time plus the relative delay. For
            // example, a time of 60000 fires one minute after this call. RTC_WAKEUP reads that
            // value as wall-clock milliseconds.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent)
        }

    }

    /**
     * create a pending intent for alarm
     * @param context
     * app context
     * @param action
     * the action to set this pending on
     * @param extras
     * add bundle of data to be able to get data on alarm fired
     * @return
     * pending intent
     */
    private fun createPendingIntent(context: Context, action: String, extras: Bundle?): PendingIntent {
        val intent = Intent()
        intent.action = action
        if (extras != null) {
            intent.putExtras(extras)
        }

        // FLAG_ONE_SHOT lets the pending intent fire once only. FLAG_IMMUTABLE stops the receiver
        // from changing the action or extras set above.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0,
            intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        return pendingIntent
    }

    /**
     * cancel alarm manager for specific action given
     * @param action
     * the action value to set the pending intent on
     */
    fun cancelAlarmManager(action: String) {
        // The alarm is cancelled first and then the pending intent itself. This way a later lookup
        // with the same action gets no stale pending intent.
        val am = app().getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val pendingIntent = createPendingIntent(app(), action, null)
        if (am != null) {
            am.cancel(pendingIntent)

        }

        pendingIntent.cancel()
    }

    /**
     * create a file that holds the logcat output
     *
     * @return new file for log content
     */
    fun createFileAdb(): File? {
        var file: File? = null
        try {
            // The name starts with the offset-adjusted current time in milliseconds, so files from
            // separate calls do not share a name.
            file = createFileLog(app(), app().timeManager.currentTimeWithOffsetInMs.toString() + "_adb_logs" + ".txt")
        } catch (e: IOException) {
            Toast.makeText(app(), "can't create file", Toast.LENGTH_SHORT).show()
        }

        return file
    }

    fun createFile(filename : String): File? {
        var file: File? = null
        try {
            file = createFileLog(app(), app().timeManager.currentTimeWithOffsetInMs.toString() + filename)
        } catch (e: IOException) {
            Toast.makeText(app(), "can't create file", Toast.LENGTH_SHORT).show()
        }

        return file
    }

    fun createFile(): File? {
        var file: File? = null
        try {
            // This always writes the same fixed file name, so each call replaces the previous api
            // call log.
            file = createFileLog(app(), API_CALL_LOG_FILE, app().requestManager.apiCallsLog)
        } catch (e: IOException) {
            /**
             * save exception only if can't create the file
             */
            FileUtils.saveException(e, LoggingHelper.methodName)
        }

        return file
    }

    /**
     * send mail with log file
     *
     * @param file
     * the get contents file from
     */
    private fun sendEmail(file: File) {
        LoggingHelper.entering()
        val shareIntent =
            Intent(Intent.ACTION_SEND)
        shareIntent.type = "message/rfc822"

        shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Api calls log")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "APi calls log")
        LoggingHelper.d("uri:" + Uri.fromFile(file))
        // The authority string must match a FileProvider declared by the app. The read grant lets
        // the receiving mail app open the content uri.
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(app(), "il.co.calrivia.keter.fileprovider", file)
        )
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {


            if(app().currentActivity != null){
                app().currentActivity!!.startActivity(Intent.createChooser(shareIntent, "Send mail..."))
            }

            // This toast appears once the chooser has started, whether or not a mail is actually
            // sent.
            Toast.makeText(app(), "email sent", Toast.LENGTH_SHORT).show()

        } catch (ex: ActivityNotFoundException) {
            FileUtils.saveException(ex, LoggingHelper.methodName)
            Toast.makeText(app(), "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * will send fire email activity with the file log and a subject and message body
     */
    fun sendLogToEmail() {
        // Sending happens before the api call log is cleared. The file is only marked for deletion
        // when the VM exits, so the mail app can still read it.
        val file = createFile()
        file?.let {
            sendEmail(it)

        }
        // The list is cleared even when no file was created.
        app().requestManager.apiCallsLog.clear()
        //this will clean the list from all previous call logs


        file?.deleteOnExit()


    }

    /**
     * requests the content page with the given id and pushes a content page fragment showing it
     * @param contentPageId
     * the id of the content page to show
     * @param pushFragmentOption
     * the options to push the fragment with
     */
    @JvmOverloads
    fun pushContentPageFragment(contentPageId :String, pushFragmentOption: PushFragmentOption? = PushFragmentOption()) {
        val contentPageFragment = createContentPageFragment()
        pushContentPageFragment(contentPageId,pushFragmentOption,contentPageFragment)
    }

    protected fun pushContentPageFragment(contentPageId :String, pushFragmentOption: PushFragmentOption?, contentPageFragment: BaseFragment) {
        val getContentServerRequest = GetContentServerRequest(contentPageId,  object :
            OnServerRequestDoneListener<GetContentServerRequest, GetContentResponse> {
            override fun onSuccess(
                requestName: String,
                baseServerRequest: GetContentServerRequest,
                baseResponse: GetContentResponse
            ) {
                val args = Bundle()
                // The fragment receives the content page under the "content_page_response" key.
                args.putSerializable("content_page_response", baseResponse.contentPage as Serializable?)

                contentPageFragment.arguments = args

                if(app().currentActivity != null){

                    app().currentActivity!!.pushFragment(contentPageFragment,pushFragmentOption ?: PushFragmentOption())
                }
            }

            // On failure no fragment is pushed and nothing is shown.
            override
            fun onFailure(
                requestName: String, baseServerRequest: GetContentServerRequest
                , serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
            }

        })

        // The fragment is pushed only when the queued request succeeds, and only if an activity is
        // current at that time.
        app().requestManager.addToRequestQueue(getContentServerRequest)
    }

    fun pushContentPageFragment(bundle: Bundle) {
        val contentPageFragment = createContentPageFragment()
        pushContentPageFragment(bundle,contentPageFragment, PushFragmentOption())
    }

    fun pushContentPageFragment(bundle: Bundle, pushFragmentOption: PushFragmentOption) {
        val contentPageFragment = createContentPageFragment()
        pushContentPageFragment(bundle,contentPageFragment, pushFragmentOption)
    }

    fun pushContentPageFragment(bundle: Bundle?, contentPageFragment: BaseFragment) {

        contentPageFragment.arguments = bundle

        if(app().currentActivity != null){

            app().currentActivity!!.pushFragment(contentPageFragment, PushFragmentOption())
        }
    }

    /**
     * This is the shared path for the bundle overloads. The bundle replaces any arguments already
     * set on the fragment.
     */
    private fun pushContentPageFragment(bundle: Bundle?, contentPageFragment: BaseFragment, pushFragmentOption: PushFragmentOption) {

        contentPageFragment.arguments = bundle

        if(app().currentActivity != null){

            app().currentActivity!!.pushFragment(contentPageFragment,pushFragmentOption)
        }
    }




    /**
     * Protected so that subclasses can supply their own content page fragment to every push
     * method.
     */
    protected fun createContentPageFragment(): BaseFragment {
        return ContentPageFragment()
    }

    interface OnActivityResultListener {
        fun onActivityResult(appName: String)
    }


    var onActivityResultListener: OnActivityResultListener? = null

    /**
     * This handles the ACTION_PICK_ACTIVITY result started by startShareActivityWithResult,
     * matched by REQUEST_CHOOSE_APP. The returned intent carries the chosen component along with
     * the share extras, so starting it opens the chosen app with the text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHOOSE_APP) {
            if (data != null) {
                val name = data.component
                if (name != null) {

                    if(app().currentActivity != null){
                        app().currentActivity!!.startActivity(data)
                    }

                    val packageName = name.packageName
                    // The listener gets the package of the chosen app even when no activity is
                    // available to start it.
                    onActivityResultListener?.onActivityResult(packageName)
                    //this listener is null if user didn't ask to return the app package name to its app.
                }

            }
        }
    }

    fun openCustomTabsIntent(context: Context, url: String) {
        try {
            val intentBuilder = CustomTabsIntent.Builder()

                // Any exception in this block, such as a missing or badly formed header color
                // given to Color.parseColor, skips the custom tab. The original url is then passed
                // to startViewIntent instead.
                val colorHeaderHex = app().sessionData?.colorHeaderHex?.value
                intentBuilder.setShowTitle(true)
                intentBuilder.setToolbarColor(Color.parseColor(colorHeaderHex))
                intentBuilder.setStartAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)
                intentBuilder.setExitAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)

            val intent = intentBuilder.build()
            // NEW_TASK lets this run from a non-activity context, such as the application passed
            // by startLinkedIn.
            intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // urls without a scheme are opened as http
            val cleanedUrl =  if (url.contains("http://") || url.contains("https://")){
                url.trim { it <= ' ' }

            }else{
                "http://${url.trim { it <= ' ' }}"
            }

            intent.launchUrl(context, Uri.parse(cleanedUrl))
        } catch (e: Exception) {
            startViewIntent(url)
        }
    }

    private fun isWebAddress(id: String): Boolean {
        return id.contains("http://") || id.contains("https://")
    }

    /**
     * The singleton instance is dropped before the base reset, so the next access builds a fresh
     * manager.
     */
    override fun reset() {
        resetInstance()
        super.reset()
    }
}
