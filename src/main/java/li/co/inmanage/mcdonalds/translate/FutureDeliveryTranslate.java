/*
 * Resolves the three strings for the popup that adds a time slot. Each field begins as its key,
 * and the constructor overwrites it with Translators.getTranslte's result.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureDeliveryTranslate {

    private String addTimeSlotPopupTitle = "add_time_slot_popup_title";
    private String addTimeSlotPopupSubTitle = "add_time_slot_popup_sub_title";
    private String addTimeSlotPopupSaveBtn = "add_time_slot_popup_save_btn";

    /**
     * Each call passes the field's current value, the key, as both the second and the third
     * argument. A JSONException propagates to the caller.
     */
    public FutureDeliveryTranslate(JSONObject data) throws JSONException {

        addTimeSlotPopupTitle = Translators.getTranslte(data, addTimeSlotPopupTitle, addTimeSlotPopupTitle);
        addTimeSlotPopupSubTitle = Translators.getTranslte(data, addTimeSlotPopupSubTitle, addTimeSlotPopupSubTitle);
        addTimeSlotPopupSaveBtn = Translators.getTranslte(data, addTimeSlotPopupSaveBtn, addTimeSlotPopupSaveBtn);
    }

    public String getAddTimeSlotPopupTitle() {
        return addTimeSlotPopupTitle;
    }

    public String getAddTimeSlotPopupSubTitle() {
        return addTimeSlotPopupSubTitle;
    }

    public String getAddTimeSlotPopupSaveBtn() {
        return addTimeSlotPopupSaveBtn;
    }
}
