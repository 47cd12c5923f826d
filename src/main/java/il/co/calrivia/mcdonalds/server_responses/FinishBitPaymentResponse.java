/*
 * Parses a payment-finish reply with the inherited DoPaymentResponse logic. When the reply has a
 * non-empty URL, it wraps that URL in a second DoPaymentResponse, which getDoPaymentResponse
 * returns.
 */
package il.co.calrivia.mcdonalds.server_responses;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishBitPaymentResponse extends DoPaymentResponse {
    DoPaymentResponse doPaymentResponse;

    @Override
    protected void parseData(JSONObject response) {
        super.parseData(response);
        if (!getUrl().isEmpty()) {
            try {
                // Copies the amount due, deal flag and balance popup onto the new object and sets
                // status 1. A JSONException leaves doPaymentResponse null.
                doPaymentResponse = new DoPaymentResponse(getUrl());
                doPaymentResponse.setAmountDue(getAmountDue());
                doPaymentResponse.setSummeryDealActive(isSummeryDealActive());
                doPaymentResponse.setBalancePopup(getBalancePopup());
                doPaymentResponse.setStatus(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public DoPaymentResponse getDoPaymentResponse() {
        return doPaymentResponse;
    }
}
