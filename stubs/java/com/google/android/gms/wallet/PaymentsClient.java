// Stand-in for the wallet's payments client (com.google.android.gms.wallet, not served): billing,
// answers not ready and fails every payment unless a test's own call set Wallet ready and paid.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(Wallet.isReadyToPay());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String json = Wallet.getPaymentDataJson();
        if (Wallet.isReadyToPay() && json != null) {
            return Tasks.forResult(new PaymentData(json));
        }
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "No wallet on this machine: not paid")));
    }
}
