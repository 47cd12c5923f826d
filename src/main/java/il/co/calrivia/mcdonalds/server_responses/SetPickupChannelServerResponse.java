/*
 * Reads the answer to setting a pickup channel: a channel number, a compensation-expiry flag and
 * an alert text whose non-emptiness decides whether it is shown.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class SetPickupChannelServerResponse extends BaseServerRequestResponse {
    private int customerPickupChannelNA;
    private boolean isShowCompensationExpireMessage;
    private String mcmoneyAlert;

    public int getCustomerPickupChannelNA() {
        return customerPickupChannelNA;
    }

    public void setCustomerPickupChannelNA(int customerPickupChannelNA) {
        this.customerPickupChannelNA = customerPickupChannelNA;
    }

    public boolean isShowCompensationExpireMessage() {
        return isShowCompensationExpireMessage;
    }

    public String getMcmoneyAlert() {
        return mcmoneyAlert;
    }

    /**
     * Depends on parseData having set mcmoneyAlert; any non-empty text, even whitespace, counts as
     * an alert to show.
     */
    public boolean shouldShowMcmoneyAlert()
    {
        return !mcmoneyAlert.isEmpty();

    }

    @Override
    protected void parseData(JSONObject response) {
        customerPickupChannelNA = Parser.jsonParse(response, "customer_pickupChannel_NA", 0);
        isShowCompensationExpireMessage = Parser.jsonParse(response, "compensation_expire", false);
        // When "mcmoney_alert" is absent the value comes from Parser.createTempString().
        mcmoneyAlert = Parser.jsonParse(response, "mcmoney_alert", Parser.createTempString());
    }
}
