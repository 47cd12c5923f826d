/*
 * Loads the coupon popup's eight strings from a JSON object. Each field holds its key until the
 * constructor replaces it with the result of Translators.getTranslte for that key. The getters
 * return those stored results. Fields are private and assigned only here, so an instance's text
 * does not change after it is built.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class CuponTranslate {



    /**
     * Two keys contain a double underscore after "popup", and the constructor passes them to
     * getTranslte exactly as written.
     */
    private String enterCopun = "mobile_coupon_popup_enter_coupon",
                    cancel = "mobile_coupon_popup_cancel",
                    continueButton = "mobile_coupon_popup_continue",
                    scanCode = "mobile_coupon_popup_scan_code",
                    or = "mobile_coupon_popup_or",
                    enterSummeryDealCupon = "mobile_coupon_popup__summery_sale_enter_coupon",
                    summeryDealNotes = "mobile_coupon_popup__summery_sale_notes",
                    placeHolder = "mobile_coupon_popup_place_holder";


    /**
     * Each call reads the field's key before the assignment replaces it. A JSONException from any
     * call propagates, so construction either sets all eight fields or produces no object.
     */
    public CuponTranslate(JSONObject jsonObject) throws JSONException {

        enterCopun = Translators.getTranslte(jsonObject, enterCopun, enterCopun);
        cancel = Translators.getTranslte(jsonObject, cancel, cancel);
        continueButton = Translators.getTranslte(jsonObject, continueButton, continueButton);
        scanCode = Translators.getTranslte(jsonObject, scanCode, scanCode);
        or = Translators.getTranslte(jsonObject, or, or);
        enterSummeryDealCupon = Translators.getTranslte(jsonObject, enterSummeryDealCupon, enterSummeryDealCupon);
        summeryDealNotes = Translators.getTranslte(jsonObject, summeryDealNotes, summeryDealNotes);
        placeHolder = Translators.getTranslte(jsonObject, placeHolder, placeHolder);



    }

    public String getEnterCopun() {
        return enterCopun;
    }

    public String getCancel() {
        return cancel;
    }

    public String getContinueButton() {
        return continueButton;
    }

    public String getScanCode() {
        return scanCode;
    }

    public String getOr() {
        return or;
    }

    public String getEnterSummeryDealCupon() {
        return enterSummeryDealCupon;
    }

    public String getSummeryDealNotes() {
        return summeryDealNotes;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }
}
