/*
 * Describes one payment option read from JSON and provides string id constants to compare against
 * a method's id. Ids are compared as strings with equals. Instances order themselves by their
 * sort_order string. The overridden getters serve the DialogSelectableType interface.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.mcdonalds.interfaces.DialogSelectableType;

import org.json.JSONObject;

public class PaymentMethod implements Comparable<PaymentMethod>, DialogSelectableType {
	/**
	 * Payment type of credit card
	 */
    public static final String CREDIT_CARD_ID = "1";
	/**
	 * Ids are strings, so a match needs the exact text; for example "2" matches, but "02" does
	 * not.
	 */
	public static final String PAYPAL = "2";
	public static final String CASH_ID = "4";
	public static final String CLUB_CUPON = "8";
    public static final String MCDONALDS_MONEY_ID = "16";
	public static final String MEAL_CARDS = "32";
	public static final String BIT = "64";
	public static final String GIFT_CARD = "512";
	public static final String GOOGLE_PAY = "1024";
    private String id, title, subTitle, imageUrl, sortOrder;


	/**
	 * JSONObject.getString throws when a key is missing, so all five keys must be present or
	 * construction fails.
	 */
	public PaymentMethod(JSONObject jsonObject) throws Exception {
		id = jsonObject.getString("id");
		title = jsonObject.getString("title");
		subTitle = jsonObject.getString("sub_title");
		imageUrl = jsonObject.getString("image");
		sortOrder = jsonObject.getString("sort_order");
	}
	/**
	 * The argument must not be null, because equals is called on it.
	 */
	public static boolean isPaymentPaypalOrCredit(String paymentMethodId){
        return paymentMethodId.equals(PAYPAL) || paymentMethodId.equals(CREDIT_CARD_ID);
    }
    /**
     * Extends the PayPal-or-credit check with the CLUB_CUPON id.
     */
    public static boolean isPaymentPaypalCreditOrClub(String paymentMethodId){
        return isPaymentPaypalOrCredit(paymentMethodId) || paymentMethodId.equals(CLUB_CUPON);
    }

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public String getSubtitle() {
		return subTitle;
	}

	/**
	 * Compares sort orders as text, so "10" sorts before "9". sortOrder must not be null on this
	 * object.
	 */
	@Override
	public int compareTo(PaymentMethod another) {
		return sortOrder.compareTo(another.getSortOrder());
	}

}
