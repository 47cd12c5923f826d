/*
 * Reads two values from the answer to setting packing options: a pickup-channel number and whether
 * a compensation-expiry message should show.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.parse.Parser;

import org.json.JSONObject;

public class SetPackingOptionsServerResponse extends BaseServerRequestResponse {


    private int customerPickupChannelNA;
    private Boolean isShowCompensationExpireMessage;


    public int getCustomerPickupChannelNA() {
        return customerPickupChannelNA;
    }

    public void setCustomerPickupChannelNA(int customerPickupChannelNA) {
        this.customerPickupChannelNA = customerPickupChannelNA;
    }

    public boolean isShowCompensationExpireMessage() {
        return isShowCompensationExpireMessage;
    }


    @Override
    protected void parseData(JSONObject jsonObject) {
        // Missing keys fall back to 0 and false; the channel value can later be overwritten
        // through the setter.
        customerPickupChannelNA = Parser.jsonParse(jsonObject, "customer_pickupChannel_NA", 0);
        isShowCompensationExpireMessage = Parser.jsonParse(jsonObject, "compensation_expire", false);
    }


}
