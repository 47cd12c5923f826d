/*
 * Resolves the payment screen texts from a JSON object at construction. Each of the five
 * key-initialized fields is replaced by Translators.getTranslte's result for its own key, which is
 * passed in both argument positions. The getters return those results.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTranslate {
    private String thanksForBuying = "mobile_payment_thanks_for_buying";
    private String cardCheckAgainstCompany = "mobile_payment_card_check_against_company";
    /**
     * The two check-against-company keys differ only in the word before _check_, so each payment
     * method has its own message entry.
     */
    private String paypalCheckAgainstCompany = "mobile_payment_paypal_check_against_company";
    private String mobileCreditScan = "mobile_credit_scan";
    private String mobileCardScannerText = "mobile_card_scanner_text";

    /**
     * Any JSONException from a lookup leaves the constructor, so a partly resolved
     * PaymentTranslate never reaches a caller.
     */
    public PaymentTranslate(JSONObject jsonObject) throws JSONException {
        thanksForBuying = Translators.getTranslte(jsonObject, thanksForBuying, thanksForBuying);
        cardCheckAgainstCompany = Translators.getTranslte(jsonObject, cardCheckAgainstCompany, cardCheckAgainstCompany);
        paypalCheckAgainstCompany = Translators.getTranslte(jsonObject, paypalCheckAgainstCompany, paypalCheckAgainstCompany);
        mobileCreditScan = Translators.getTranslte(jsonObject, mobileCreditScan, mobileCreditScan);
        mobileCardScannerText = Translators.getTranslte(jsonObject, mobileCardScannerText, mobileCardScannerText);
    }

    public String getThanksForBuying() {
        return thanksForBuying;
    }

    public String getCardCheckAgainstCompany() {
        return cardCheckAgainstCompany;
    }

    public String getPaypalCheckAgainstCompany() {
        return paypalCheckAgainstCompany;
    }

    public String getMobileCreditScan() {
        return mobileCreditScan;
    }

    public String getMobileCardScannerText() {
        return mobileCardScannerText;
    }
}
