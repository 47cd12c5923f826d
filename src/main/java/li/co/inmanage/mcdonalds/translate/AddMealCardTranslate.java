/*
 * Holds fourteen display strings for the meal-card screens: titles, button labels, a popup text
 * and several amount-due and selection error messages. The constructor fills each field from the
 * given JSON object through Translators.getTranslte, passing the lookup key twice. The getters
 * return those stored results, and with no setters the values stay fixed once the object is built.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMealCardTranslate {

	// MEAL CARD TRANSLATE

	private String saveCardsTitle = "save_cards_cg";
	private String mealCartSwitchTitle = "meal_cart_switch_title";
	private String mealCartContinueButtonTitle = "meal_cart_continue_button_title";
	private String mealCartCompanyTitle = "meal_cart_company_title";
	private String mealCartPopupContent = "meal_cart_popup_content";
	private String mobileAlertAmountDueError = "mobile_alert_amount_due_error";
	private String mobileAlertTitleAmountDueError = "mobile_alert_title_amount_due_error";
	private String mobileAlertAmountDueConfirmError = "mobile_alert_amount_due_confirm_error";
	private String mobileNoMealCardSelected = "mobile_no_meal_card_selected";
	private String addMealCardMainTitle = "add_meal_card_main_title";
	private String mealCartMainTitle = "meal_cart_main_title";
	private String mobileCouponCardSaveAccounts = "mobile_coupon_card_save_accounts";
	private String addMealCardErr = "add_meal_card_err";
	private String mobileMealcardScanBtn = "mobile_mealcard_scan_btn";

	/**
	 * Every one of the fourteen fields is reassigned here, so the key strings in the initializers
	 * never reach a getter. If any lookup throws JSONException, construction stops and the caller
	 * gets no object. Some keys do not match their field names: "save_cards_cg" fills
	 * saveCardsTitle, the "meal_cart_*" keys fill the mealCart* fields, and
	 * "mobile_coupon_card_save_accounts" fills a meal-card field. When renaming a field, keep its
	 * key unchanged, because the key is what is looked up in the JSON.
	 */
	public AddMealCardTranslate(JSONObject jsonTranslateFrom) throws JSONException {

		this.saveCardsTitle = Translators.getTranslte(jsonTranslateFrom, "save_cards_cg", "save_cards_cg");
		this.mealCartSwitchTitle = Translators.getTranslte(jsonTranslateFrom, "meal_cart_switch_title", "meal_cart_switch_title");
		this.mealCartContinueButtonTitle = Translators.getTranslte(jsonTranslateFrom, "meal_cart_continue_button_title", "meal_cart_continue_button_title");
		this.mealCartCompanyTitle = Translators.getTranslte(jsonTranslateFrom, "meal_cart_company_title", "meal_cart_company_title");
		this.mealCartPopupContent = Translators.getTranslte(jsonTranslateFrom, "meal_cart_popup_content", "meal_cart_popup_content");
		this.mobileAlertAmountDueError = Translators.getTranslte(jsonTranslateFrom, "mobile_alert_amount_due_error", "mobile_alert_amount_due_error");
		this.mobileAlertTitleAmountDueError = Translators.getTranslte(jsonTranslateFrom, "mobile_alert_title_amount_due_error", "mobile_alert_title_amount_due_error");
		this.mobileAlertAmountDueConfirmError = Translators.getTranslte(jsonTranslateFrom, "mobile_alert_amount_due_confirm_error", "mobile_alert_amount_due_confirm_error");
		this.mobileNoMealCardSelected = Translators.getTranslte(jsonTranslateFrom, "mobile_no_meal_card_selected", "mobile_no_meal_card_selected");
		this.addMealCardMainTitle = Translators.getTranslte(jsonTranslateFrom, "add_meal_card_main_title", "add_meal_card_main_title");
		this.mealCartMainTitle = Translators.getTranslte(jsonTranslateFrom, "meal_cart_main_title", "meal_cart_main_title");
		this.mobileCouponCardSaveAccounts = Translators.getTranslte(jsonTranslateFrom, "mobile_coupon_card_save_accounts", "mobile_coupon_card_save_accounts");
		this.addMealCardErr = Translators.getTranslte(jsonTranslateFrom, "add_meal_card_err", "add_meal_card_err");
		this.mobileMealcardScanBtn = Translators.getTranslte(jsonTranslateFrom, "mobile_mealcard_scan_btn", "mobile_mealcard_scan_btn");

	}

	public String getSaveCardsTitle() {
		return saveCardsTitle;
	}

	public String getMealCartSwitchTitle() {
		return mealCartSwitchTitle;
	}

	public String getMealCartContinueButtonTitle() {
		return mealCartContinueButtonTitle;
	}

	public String getMealCartCompanyTitle() {
		return mealCartCompanyTitle;
	}

	public String getMealCartPopupContent() {
		return mealCartPopupContent;
	}

	public String getMobileAlertAmountDueError() {
		return mobileAlertAmountDueError;
	}

	public String getMobileAlertTitleAmountDueError() {
		return mobileAlertTitleAmountDueError;
	}

	public String getMobileAlertAmountDueConfirmError() {
		return mobileAlertAmountDueConfirmError;
	}

	public String getMobileNoMealCardSelected() {
		return mobileNoMealCardSelected;
	}

	public String getAddMealCardMainTitle() {
		return addMealCardMainTitle;
	}

	public String getMealCartMainTitle() {
		return mealCartMainTitle;
	}

	public String getMobileCouponCardSaveAccounts() {
		return mobileCouponCardSaveAccounts;
	}

	public String getAddMealCardErr() {
		return addMealCardErr;
	}

	public String getMobileMealcardScanBtn() {
		return mobileMealcardScanBtn;
	}

}
