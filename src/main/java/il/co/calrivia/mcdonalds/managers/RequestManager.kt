/*
 * Singleton request manager that picks the server address, toasts each queued API method for users
 * allowed to see call logs, and exports the collected API call log by email. The address comes
 * from a value saved on disk, with a fixed default when nothing is saved. Exporting first checks
 * storage read permission. If it is granted, apiCallsLog is written to a file, offered to an email
 * chooser through a FileProvider URI, and then cleared. Otherwise permissions are requested from
 * the current activity, and the export happens only on a later call once permission is held.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseRequestManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper

import java.io.File
import java.io.IOException

class RequestManager : BaseRequestManager() {

    companion object : SingletonHolder<RequestManager>(::RequestManager)

    var shouldPerformSslPinning : Boolean = false
    /**
     * Sent with the permission request, so a permission result carrying this code belongs to the
     * log export.
     */
    val STORAGE_PERMISSION_REQUEST_CODE = 10023

    // A server address saved on disk overrides the default one
    override var baseUrl = ""
        get() {
            // Read again on every access, so the empty initial value is never returned.
            val s = app().readFromDisk("QA_FILE", "env")

            // A null or empty saved value both fall back to the default address.
            if(s.isNullOrEmpty()){
                return "https://newapi.shop.example"
            }else{
                return s
            }
        }

    override fun getLoaderAnimationDrawableRes() = R.drawable.mc_loader

    override fun addToRequestQueue(request: BaseServerRequest, tag: String) {
        super.addToRequestQueue(request, tag)
        // The request is already queued, so the toast is only extra; a null user means no toast.
        val user  = McApplication.app.userManager.user

        if(user?.shouldShowCallLogs == true)
            showApiMethodToast(request.methodName)
    }

    private fun showApiMethodToast(apiMethod: String) {
        // Toasts are posted on the UI thread, and nothing is shown when there is no current
        // activity.
        app().currentActivity?.runOnUiThread { Toast.makeText(app(), apiMethod, Toast.LENGTH_SHORT).show() }
    }

    override fun getServerVersion(): String {
        return "8.7"
    }

    fun sendLogToEmail(){
        //check permissions
        if(ContextCompat.checkSelfPermission(app(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            //create the log file
            val file = createFile()
            // createFile returns null when writing fails; then no email is sent, but the log is
            // still cleared below.
            if(file!= null)
                sendEmail(file)

            apiCallsLog.clear()
        }else{
            // Storage write permission is requested together with read permission; with no current
            // activity, nothing is requested.
            app().currentActivity?.also { ctx  ->
                ActivityCompat.requestPermissions(ctx, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST_CODE)
            }
        }
    }

    private fun createFile(): File? {
        var file : File? = null
        try {
            file = FileUtils.createFileLog(app(), "logs.txt", apiCallsLog)
        } catch (e: IOException) {
            // The IOException is stored and the method returns null instead of throwing.
            FileUtils.saveException(app(), e, "ErrorCreateLogsFile")
        }
        return file
    }

    private fun sendEmail(file: File){
        LoggingHelper.entering()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        // An empty recipient list leaves the address for the user to fill in.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>())
        intent.putExtra(Intent.EXTRA_SUBJECT, "Api calls log")
        intent.putExtra(Intent.EXTRA_TEXT, "APi calls log")

        LoggingHelper.d("uri:${Uri.fromFile(file.absoluteFile)}")
        // The file is shared as a content URI whose authority must match the declared
        // FileProvider.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(BaseApplication.app, "il.co.calrivia.mcdonalds.fileprovider", file))
        // This lets the chosen email app read the attached file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            app().currentActivity?.also { activity ->
                activity.startActivity(Intent.createChooser(intent, "Send mail..."))
            }

            Toast.makeText(app().applicationContext, "email sent", Toast.LENGTH_SHORT).show()
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(app().applicationContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show()

        }
    }


}
