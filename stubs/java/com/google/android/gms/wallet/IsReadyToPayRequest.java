// Stand-in for the wallet's ready-to-pay request (com.google.android.gms.wallet, not served): the stand-in
// client answers from Wallet's test settings, so it reads nothing from the request.
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {

    private IsReadyToPayRequest() {
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
