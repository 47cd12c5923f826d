/*
 * Holds the merchant, gateway, card-network, country, currency and environment settings that
 * GooglePayManager passes to GooglePayUtil when building the client and requests.
 */
package com.renvavan.googlepayandroid.external

/**
 * Every field is mutable and has a default, so callers override only what differs; the defaults
 * target Israel in shekels.
 */
class GooglePayParams constructor(var merchantName: String = "example",
                                  var gatewayTokenizationName: String = "example",
                                  var gatewayMerchantId: String = "exampleGatewayMerchantId",
                                  var allowedCardNetworks: List<String> = listOf("AMEX", "MASTERCARD", "VISA"),
                                  var allowedCardAuthMethods: List<String> = listOf("PAN_ONLY", "CRYPTOGRAM_3DS"),
                                  var countryCode: String = "IL",
                                  var currencyCode: String = "ILS",
                                  var billingAddressRequired: Boolean = true,
                                  var environment: Int = ENVIRONMENT_TEST) {

    /**
     * Values for the environment field; the constructor defaults it to ENVIRONMENT_TEST.
     */
    companion object {
        const val ENVIRONMENT_TEST = 3
        const val ENVIRONMENT_PRODUCTION = 1

        const val KEY_ENVIRONMENT_PRODUCTION = "PRODUCTION"
    }
}
