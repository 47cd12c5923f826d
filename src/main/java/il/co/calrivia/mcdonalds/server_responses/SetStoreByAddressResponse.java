/*
 * Parses the answer to choosing a store by address into one of two outcomes. When the kosher-store
 * popup flag is set, only the popup data is kept; otherwise the store, future delivery slots,
 * sorted saved addresses and address id are read in that order.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.FutureDeliveryTimeSlots;
import il.co.calrivia.mcdonalds.data.KosherPopupData;
import il.co.calrivia.mcdonalds.data.SavedAddress;
import il.co.calrivia.mcdonalds.data.Store;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SetStoreByAddressResponse extends BaseServerRequestResponse {
    Store store;
    KosherPopupData kosherPopupData;
    private FutureDeliveryTimeSlots futureDeliveryTimeSlots;
    private List<SavedAddress> savedAddresses;
    private int addressId;

    @Override
    protected void parseData(JSONObject response) {
        boolean isShowKosherPopup = Parser.jsonParse(response, "show_kosher_store_option_popup", false);
        // The early return leaves store, slots and addresses null and addressId 0, so non-null
        // popup data means the rest was not parsed.
        if (isShowKosherPopup) {
            kosherPopupData = new KosherPopupData(response);
            return;
        }
        final JSONObject storeArr = Parser.jsonParse(response, "storeArr", new JSONObject());
        // One try covers every step: if, for example, Store construction throws, the exception is
        // printed and the slots, addresses and id stay unset.
        try {
            store = new Store(storeArr);
            final JSONObject slotsArr = Parser.jsonParse(response, "future_delivery_time_slotsArr", new JSONObject());
            futureDeliveryTimeSlots = (FutureDeliveryTimeSlots) new FutureDeliveryTimeSlots().createResponse(slotsArr);
            JSONObject jsonObject = Parser.jsonParse(response, "last_addressArr", new JSONObject());
            List<SavedAddress> savedAddresses = User.getSavedAddresses(jsonObject);
            // Addresses are sorted in place by their natural order before being stored.
            Collections.sort(savedAddresses);
            this.savedAddresses = savedAddresses;
            addressId = Parser.jsonParse(response, "address_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Store getStore() {
        return store;
    }

    public KosherPopupData getKosherPopupData() {
        return kosherPopupData;
    }

    public FutureDeliveryTimeSlots getFutureDeliveryTimeSlots() {
        return futureDeliveryTimeSlots;
    }

    public List<SavedAddress> getSavedAddresses() {
        return savedAddresses;
    }

    public int getAddressId() {
        return addressId;
    }
}
