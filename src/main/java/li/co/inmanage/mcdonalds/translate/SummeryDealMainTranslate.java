/*
 * Resolves three strings for a deal screen through Translators.getTranslte, replacing each field's
 * starting key with the looked-up result. Getters expose the results.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class SummeryDealMainTranslate {

    private String orderInAppButton = "mobile_summery_sale_order_in_app";
    private String payInStoreButton = "mobile_summery_sale_pay_in_branch";
    private String titleLetters = "mobile_summery_sale_little_letters";

    public SummeryDealMainTranslate(JSONObject translates) throws JSONException {
        orderInAppButton = Translators.getTranslte(translates, orderInAppButton, orderInAppButton);
        payInStoreButton = Translators.getTranslte(translates, payInStoreButton, payInStoreButton);
        titleLetters = Translators.getTranslte(translates, titleLetters, titleLetters);
    }

    public String getOrderInAppButton() {
        return orderInAppButton;
    }

    public String getPayInStoreButton() {
        return payInStoreButton;
    }

    /**
     * Declared to return CharSequence rather than String. The stored String is returned as is, so
     * callers see only the CharSequence interface unless they cast.
     */
    public CharSequence getTitleLetters() {
        return titleLetters;
    }

}
