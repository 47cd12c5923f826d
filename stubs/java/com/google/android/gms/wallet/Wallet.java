// Stand-in for the wallet client's entry point (com.google.android.gms.wallet, play-services-wallet,
// not served): billing, so the client answers not ready and completes no payment, unless a test's
// own call sets it ready and hands it the payment data to complete with.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private static boolean readyToPay;
    private static String paymentDataJson;

    private Wallet() {
    }

    /** For tests: whether isReadyToPay answers ready (false unless a test sets it). */
    public static void setReadyToPayForTest(boolean ready) {
        readyToPay = ready;
    }

    /**
     * For tests: the PaymentData JSON that loadPaymentData completes with while the client is
     * ready; null (the default) completes no payment.
     */
    public static void setPaymentDataForTest(String json) {
        paymentDataJson = json;
    }

    static boolean isReadyToPay() {
        return readyToPay;
    }

    static String getPaymentDataJson() {
        return paymentDataJson;
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions walletOptions) {
        // The options are ignored; every client reads the same static test settings.
        return new PaymentsClient();
    }

    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            /** The stand-in reaches no wallet service, test or production, so the environment goes nowhere. */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
