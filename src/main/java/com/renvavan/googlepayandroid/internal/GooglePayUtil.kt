/*
 * Builds the JSON request objects the Google Pay API takes from the settings in a GooglePayParams,
 * and creates the PaymentsClient that uses them. The card method description is built first; a
 * fresh card object with a gateway tokenization specification added goes into payment requests,
 * while the readiness request uses the card description alone. Both public request builders write
 * their keys into the one baseRequest object, which carries apiVersion 2 and apiVersionMinor 0,
 * and return that same instance, so keys set by one call stay on it for the next. A JSONException
 * while building yields null instead of a request.
 */
package com.renvavan.googlepayandroid.internal

import android.app.Activity
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.renvavan.googlepayandroid.external.GooglePayParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object GooglePayUtil {
    /**
     * Describes gateway tokenization: the gateway name and its merchant id go under parameters, so
     * the payment token is issued for that gateway.
     */
    private fun getGatewayTokenizationSpecification(googlePayParams: GooglePayParams): JSONObject {
        return JSONObject().apply {
            put("type", "PAYMENT_GATEWAY")
            put(
                "parameters",
                JSONObject(
                    mapOf(
                        "gateway" to googlePayParams.gatewayTokenizationName,
                        "gatewayMerchantId" to googlePayParams.gatewayMerchantId
                    )
                )
            )
        }
    }

    private val baseRequest = JSONObject().apply {
        put("apiVersion", 2)
        put("apiVersionMinor", 0)
    }

    private fun getCardPaymentMethodParams(googlePayParams: GooglePayParams): JSONObject {
        return JSONObject().apply {
            put("type", "CARD")
            put(
                "parameters",
                JSONObject().apply {
                    // Both lists are wrapped as JSONArray values, taken from the params as given.
                    put("allowedAuthMethods", JSONArray(googlePayParams.allowedCardAuthMethods))
                    put("allowedCardNetworks", JSONArray(googlePayParams.allowedCardNetworks))

                    // The billingAddressParameters object with format FULL is sent whether or not
                    // billingAddressRequired is true.
                    put("billingAddressRequired", googlePayParams.billingAddressRequired)
                    put(
                        "billingAddressParameters",
                        JSONObject().apply {
                            put("format", "FULL")
                        }
                    )
                }
            )
        }
    }

    /**
     * Each call builds a new card object through getCardPaymentMethodParams and only then adds the
     * tokenization specification, so the readiness request never carries one.
     */
    private fun cardPaymentMethod(googlePayParams: GooglePayParams): JSONObject {
        val cardPaymentMethod = getCardPaymentMethodParams(googlePayParams)
        cardPaymentMethod.put(
            "tokenizationSpecification",
            getGatewayTokenizationSpecification(googlePayParams)
        )

        return cardPaymentMethod
    }

    /**
     * The environment from the params picks which Google Pay environment the client works against,
     * and the client is tied to the given activity.
     */
    fun createPaymentsClient(
        activity: Activity,
        googlePayParams: GooglePayParams
    ): PaymentsClient {
        val walletOptions =
            Wallet.WalletOptions.Builder()
                .setEnvironment(googlePayParams.environment)
                .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    fun isReadyToPayRequest(googlePayParams: GooglePayParams): JSONObject? {
        return try {
            // apply changes the shared baseRequest and returns it, so the result is that same
            // object, holding the version keys plus any keys left by earlier calls.
            baseRequest.apply {
                put("allowedPaymentMethods", JSONArray().put(getCardPaymentMethodParams(googlePayParams)))
            }
        } catch (e: JSONException) {
            null
        }
    }

    private fun getTransactionInfo(
        price: String,
        googlePayParams: GooglePayParams
    ): JSONObject {
        return JSONObject().apply {
            // The price goes in exactly as the string passed, and status FINAL marks the total as
            // not going to change.
            put("totalPrice", price)
            put("totalPriceStatus", "FINAL")
            put("countryCode", googlePayParams.countryCode)
            put("currencyCode", googlePayParams.currencyCode)
        }
    }

    fun getPaymentDataRequest(price: String, googlePayParams: GooglePayParams): JSONObject? {
        return try {
            baseRequest.apply {
                put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(googlePayParams)))
                put("transactionInfo", getTransactionInfo(price, googlePayParams))
                put("merchantInfo", JSONObject().put("merchantName", googlePayParams.merchantName))
            }
        } catch (e: JSONException) {
            null
        }
    }
}
