/*
 * Checks that a server presents a certificate matching the given public-key pins. It makes one
 * OkHttp request to the URL on a new background thread, then reports valid or invalid to the
 * listener on the current activity's UI thread.
 */
package il.co.calrivia.mcdonalds.utils

import il.co.calrivia.mcdonalds.application.McApplication
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Request

object SSLValidationUtils {

    // Public Key SSL Validation
    @JvmStatic
    fun validateSSLCertificate(
        url: String,
        hostName: String,
        sslValidationListener: SSLValidationListener,
        fingerPrints: List<String>
    ) {
        Thread(Runnable {
            val certificatePinnerBuilder = CertificatePinner.Builder()
            fingerPrints.forEach {
                // Every pin is registered for the same hostName, and OkHttp accepts the connection
                // when any one of them matches.
                certificatePinnerBuilder.add(hostName, it)
            }
            val certificatePinner = certificatePinnerBuilder.build()
            val client = OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .build()
            val request = Request.Builder().url(url).build()

            try {
                // Any exception, whether from the network or a pin mismatch, goes to the catch and
                // reports invalid. With no current activity, neither callback runs.
                client.newCall(request).execute()
                McApplication.app.currentActivity?.runOnUiThread {
                    sslValidationListener.onValid()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                McApplication.app.currentActivity?.runOnUiThread {
                    sslValidationListener.onInvalid()
                }
            }
        }).start()
    }

}
