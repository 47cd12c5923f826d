/*
 * Holds the display strings for the car screens, the add-car popups and the car-delivery statuses,
 * read once from a JSON object handed to the constructor. Each private field starts out holding
 * its own lookup key. The constructor replaces that key with what Translators.getTranslte returns
 * for it, and the getters hand back the stored value unchanged. No method assigns a field after
 * construction, so one instance gives the same text for its whole life, and loading other text
 * means building a new instance.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class CarTranslate {


    /**
     * Each initial value is a key to look up, not text to show. The constructor reads it as input
     * before overwriting it, so changing a key string here changes which entry the matching getter
     * ends up returning.
     */
    private String mobileMyAccountMyCars = "mobile_my_account_my_cars" ,
            mobileCarAddItems = "mobile_car_add_items",
            addCarPopupTitlePlaceholder = "add_car_popup_title_placeholder",
            addCarPopupNumberPlaceholder = "add_car_popup_number_placeholder",
            addCarPopupColorPlaceholder = "add_car_popup_color_placeholder",
            addCarPopupSaveCarText = "add_car_popup_save_car_text",
            addCarPopupSaveCarBtn = "add_car_popup_save_car_btn",
            addCarPopupColorError = "add_car_popup_color_error",
            addCarPopupNumberError = "add_car_popup_number_error",
            addCarPopupTitleError = "add_car_popup_title_error",
            addCarPopupTitle = "add_car_popup_title",
            addCarAdditionalPopupTitle = "add_car_additional_popup_title",
            addCarAdditionalPopupExtraTitle = "add_car_additional_popup_extra_title",
            addCarAdditionalPopupTextFieldTitle = "add_car_additional_popup_text_field_title",
            addCarAdditionalPopupConfirmButton = "add_car_additional_popup_confirm_button",
            addCarAdditionalPopupExtraInfoTitle = "add_car_additional_popup_extra_info_title",
            addCarAdditionalPopupSubTitle = "add_car_additional_popup_sub_title",
            moduleTitleMyCars = "module_title_my_cars",
            serveToCarBtnText = "serve_to_car_btn_text",
            carDeliveryStatusMake = "car_delivery_status_make",
            carDeliveryStatusReady = "car_delivery_status_ready",
            carDeliveryServeToCar = "car_delivery_serve_to_car";



    /**
     * Makes one getTranslte call per field, passing the JSON object and the field's current key as
     * both the second and third argument, then stores the result back in that field. Java
     * evaluates the arguments before the assignment, so the key is read before it is replaced. Any
     * JSONException thrown by a lookup leaves the constructor, and no instance is produced.
     */
    public CarTranslate(JSONObject jsonObject) throws JSONException {

        // Each statement reads and writes only its own field, so these calls can be reordered
        // without changing any result.
        mobileMyAccountMyCars = Translators.getTranslte(jsonObject, mobileMyAccountMyCars, mobileMyAccountMyCars);
        mobileCarAddItems = Translators.getTranslte(jsonObject, mobileCarAddItems, mobileCarAddItems);

        addCarPopupTitlePlaceholder = Translators.getTranslte(jsonObject, addCarPopupTitlePlaceholder, addCarPopupTitlePlaceholder);
        addCarPopupNumberPlaceholder = Translators.getTranslte(jsonObject, addCarPopupNumberPlaceholder, addCarPopupNumberPlaceholder);
        addCarPopupColorPlaceholder = Translators.getTranslte(jsonObject, addCarPopupColorPlaceholder, addCarPopupColorPlaceholder);
        addCarPopupSaveCarText = Translators.getTranslte(jsonObject, addCarPopupSaveCarText, addCarPopupSaveCarText);
        addCarPopupSaveCarBtn = Translators.getTranslte(jsonObject, addCarPopupSaveCarBtn, addCarPopupSaveCarBtn);
        addCarPopupColorError = Translators.getTranslte(jsonObject, addCarPopupColorError, addCarPopupColorError);
        addCarPopupNumberError = Translators.getTranslte(jsonObject, addCarPopupNumberError, addCarPopupNumberError);
        addCarPopupTitleError = Translators.getTranslte(jsonObject, addCarPopupTitleError, addCarPopupTitleError);
        addCarPopupTitle = Translators.getTranslte(jsonObject, addCarPopupTitle, addCarPopupTitle);
        // The additional-popup fields are loaded in a different order from their declaration. This
        // has no effect, because no statement depends on another field's value.
        addCarAdditionalPopupTextFieldTitle = Translators.getTranslte(jsonObject, addCarAdditionalPopupTextFieldTitle, addCarAdditionalPopupTextFieldTitle);
        addCarAdditionalPopupConfirmButton = Translators.getTranslte(jsonObject, addCarAdditionalPopupConfirmButton, addCarAdditionalPopupConfirmButton);
        addCarAdditionalPopupTitle = Translators.getTranslte(jsonObject, addCarAdditionalPopupTitle, addCarAdditionalPopupTitle);
        addCarAdditionalPopupExtraTitle = Translators.getTranslte(jsonObject, addCarAdditionalPopupExtraTitle, addCarAdditionalPopupExtraTitle);
        addCarAdditionalPopupExtraInfoTitle = Translators.getTranslte(jsonObject, addCarAdditionalPopupExtraInfoTitle, addCarAdditionalPopupExtraInfoTitle);
        addCarAdditionalPopupSubTitle = Translators.getTranslte(jsonObject, addCarAdditionalPopupSubTitle, addCarAdditionalPopupSubTitle);


        // The serve-to-car button and delivery-status strings go through the same lookup as the
        // popup fields. Screens showing an order's car-delivery state get their text from these
        // four fields.
        serveToCarBtnText = Translators.getTranslte(jsonObject, serveToCarBtnText, serveToCarBtnText);
        carDeliveryStatusMake = Translators.getTranslte(jsonObject, carDeliveryStatusMake, carDeliveryStatusMake);
        carDeliveryStatusReady = Translators.getTranslte(jsonObject, carDeliveryStatusReady, carDeliveryStatusReady);
        carDeliveryServeToCar = Translators.getTranslte(jsonObject, carDeliveryServeToCar, carDeliveryServeToCar);

        // moduleTitleMyCars is declared before the delivery fields but loaded last; moving this
        // call anywhere else in the constructor gives the same result.
        moduleTitleMyCars = Translators.getTranslte(jsonObject, moduleTitleMyCars, moduleTitleMyCars);

    }


    /**
     * Like every getter in this class, it returns the value stored by the constructor instead of
     * doing a lookup, so repeated calls always give the same string.
     */
    public String getMobileMyAccountMyCars() {
        return mobileMyAccountMyCars;
    }

    public String getMobileCarAddItems() {
        return mobileCarAddItems;
    }

    public String getAddCarPopupTitlePlaceholder() {
        return addCarPopupTitlePlaceholder;
    }

    public String getAddCarPopupNumberPlaceholder() {
        return addCarPopupNumberPlaceholder;
    }

    public String getAddCarPopupColorPlaceholder() {
        return addCarPopupColorPlaceholder;
    }

    public String getAddCarPopupSaveCarText() {
        return addCarPopupSaveCarText;
    }

    public String getAddCarPopupSaveCarBtn() {
        return addCarPopupSaveCarBtn;
    }

    public String getAddCarPopupColorError() {
        return addCarPopupColorError;
    }

    public String getAddCarPopupNumberError() {
        return addCarPopupNumberError;
    }

    public String getAddCarPopupTitleError() {
        return addCarPopupTitleError;
    }

    public String getAddCarPopupTitle() {
        return addCarPopupTitle;
    }

    public String getAddCarAdditionalPopupTitle() {
        return addCarAdditionalPopupTitle;
    }

    public String getAddCarAdditionalPopupExtraTitle() {
        return addCarAdditionalPopupExtraTitle;
    }

    public String getAddCarAdditionalPopupTextFieldTitle() {
        return addCarAdditionalPopupTextFieldTitle;
    }

    public String getAddCarAdditionalPopupConfirmButton() {
        return addCarAdditionalPopupConfirmButton;
    }

    public String getAddCarAdditionalPopupExtraInfoTitle() {
        return addCarAdditionalPopupExtraInfoTitle;
    }

    public String getAddCarAdditionalPopupSubTitle() {
        return addCarAdditionalPopupSubTitle;
    }

    public String getServeToCarBtnText() {
        return serveToCarBtnText;
    }

    public String getCarDeliveryStatusMake() {
        return carDeliveryStatusMake;
    }

    public String getCarDeliveryStatusReady() {
        return carDeliveryStatusReady;
    }

    public String getCarDeliveryServeToCar() {
        return carDeliveryServeToCar;
    }

    public String getModuleTitleMyCars() {
        return moduleTitleMyCars;
    }
}
