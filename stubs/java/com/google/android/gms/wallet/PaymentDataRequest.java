// Stand-in for the wallet's payment data request (com.google.android.gms.wallet, not served): the stand-in
// client answers from Wallet's test settings, so it reads nothing from the request.
package com.google.android.gms.wallet;

public class PaymentDataRequest {

    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
