/*
 * Collects a one-time SMS code through the Play services SMS User Consent flow. startSmsRetrieval
 * stores the listener, starts the consent request and registers a receiver, which opens the
 * consent dialog from the current activity under request code SMS_CONSENT_REQUEST.
 * onActivityResult takes the first run of digits from the approved message and passes it to the
 * listener. stopSmsRetrieval unregisters the receiver and drops the listener, so it must follow a
 * start.
 */
package il.co.calrivia.managers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import il.co.calrivia.singleton_holders.SingletonHolder

import java.util.regex.Pattern

class SmsRetrievalManager : BaseManager() {

    interface OnSmsRetrievedListener {
        fun onSmsRetrieved(smsCode: String)
    }

    /**
     * Each startSmsRetrieval replaces this and stopSmsRetrieval clears it, so only the latest
     * caller is notified.
     */
    var onSmsRetrievedListener: OnSmsRetrievedListener? = null

    companion object : SingletonHolder<SmsRetrievalManager>(::SmsRetrievalManager) {
        const val SMS_CONSENT_REQUEST = 2
    }

    /**
     * Registering with this handler runs onReceive on the main thread, where the consent activity
     * is started.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
                val extras = intent.extras
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
                when (smsRetrieverStatus?.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // Get consent intent
                        val consentIntent =
                            extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            // With no current activity or no activity for the intent, no dialog
                            // appears and the listener is never called.
                            if (consentIntent != null) {
                                // Start activity to show consent dialog to user
                                app().currentActivity?.startActivityForResult(
                                    consentIntent,
                                    SMS_CONSENT_REQUEST
                                )
                            }
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                }
            }
        }
    }

    fun startSmsRetrieval(onSmsRetrievedListener: OnSmsRetrievedListener? = null) {
        this.onSmsRetrievedListener = onSmsRetrievedListener
        // Passing null to startSmsUserConsent accepts the code from any sending number.
        val client = SmsRetriever.getClient(app())

        // Starts SmsRetriever; the matching SMS message will be sent via a Broadcast Intent
        // with action SmsRetriever#SMS_RETRIEVED_ACTION.
        client.startSmsUserConsent(null)
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)

        // Android 13 and later require an export flag; the broadcast comes from Play services, and
        // SEND_PERMISSION limits senders to holders of that permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            app().registerReceiver(
                smsVerificationReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                handler,
                Context.RECEIVER_EXPORTED
            )
        else
            app().registerReceiver(
                smsVerificationReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                handler
            )
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, so call this
     * once per start.
     */
    fun stopSmsRetrieval() {
        app().unregisterReceiver(smsVerificationReceiver)
        this.onSmsRetrievedListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SMS_CONSENT_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Obtain the SMS message text from the result
                    val message = data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return

                    // The first sequence of digits in the message is taken as the code
                    val matcher = Pattern.compile("\\d+").matcher(message)

                    // For "Code 48213, valid 10 min" the match is "48213"; for "Order 7: 48213" it
                    // would be "7".
                    if (matcher.find()) {
                        matcher.group(0)
                            ?.let { smsCode -> onSmsRetrievedListener?.onSmsRetrieved(smsCode) }
                    }
                }
            }
        }
    }

    /**
     * Clearing the holder's instance makes the next access build a fresh manager with no listener.
     */
    override fun reset() {
        Companion.resetInstance()
        super.reset()
    }
}
