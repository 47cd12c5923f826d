/*
 * Holds the display strings for the main screen, read once from a JSON translations object when
 * the object is built. Each field starts out holding a key string. The constructor passes that key
 * to Translators.getTranslte along with the translations object and stores the returned string
 * back in the same field. After construction the getters only return those stored results, and no
 * method in the class changes them again.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenTranslate {
	// all screen start order content
	private String newOrder = "mobile_new_order";
	private String startFromMyFavoriets = "mobile_start_from_my_favorite_new";
	private String startFromPreviousOrders = "mobile_start_from_previous_orders_new";
	private String continueOrder = "mobile_continue_order";
	private String loadUseLastOrdersMessage = "mobile_load_user_last_orders_message";
	
	// soldier
	private String soldier = "mobile_main_screen_soldier_check_box";
	private String soldierTitle = "mobile_main_screen_soldierPopUp_title";
	private String soldierSubTitle = "mobile_main_screen_soldierPopUp_secondTitle";
	private String soldierBackButton = "mobile_main_screen_soldierPopUp_back_button";
	private String soldierContinueButton = "mobile_main_screen_soldierPopUp_OK_button";
	
	private String mcCoinsButton = "mobile_home_mccoins";
	private String homepageOptionCoupon = "homepage_option_coupon";
	private String deliverySoldierOrderError = "delivery_soldier_order_error";
	private String toWebsiteButtonText = "mobile_button_to_website_text";
	private String upperGiftCardButtonText = "mobile_upper_giftcard_button_text";
	private String lowerGiftCardButtonText = "mobile_lower_giftcard_button_text";
	
	/**
	 * Java runs the field initializers before this body, so each call below reads the key still
	 * held in its field and then overwrites that field with the result. Each field is passed as
	 * both the second and third argument. A JSONException from any lookup leaves the constructor,
	 * so the caller gets no object.
	 */
	public MainScreenTranslate(JSONObject translate) throws JSONException {
		// This line passes a literal instead of the field, so editing the newOrder initializer
		// alone would not change the key looked up here; the two strings have to be kept equal by
		// hand.
		newOrder = Translators.getTranslte(translate, "mobile_new_order", "mobile_new_order");
		startFromMyFavoriets = Translators.getTranslte(translate, startFromMyFavoriets, startFromMyFavoriets);
		startFromPreviousOrders = Translators.getTranslte(translate, startFromPreviousOrders, startFromPreviousOrders);
		continueOrder = Translators.getTranslte(translate, continueOrder, continueOrder);
		loadUseLastOrdersMessage = Translators.getTranslte(translate, loadUseLastOrdersMessage, loadUseLastOrdersMessage);
		soldier = Translators.getTranslte(translate, soldier, soldier);
		soldierTitle = Translators.getTranslte(translate, soldierTitle, soldierTitle);
		soldierSubTitle = Translators.getTranslte(translate, soldierSubTitle, soldierSubTitle);
		soldierBackButton = Translators.getTranslte(translate, soldierBackButton, soldierBackButton);
		soldierContinueButton = Translators.getTranslte(translate, soldierContinueButton, soldierContinueButton);
		mcCoinsButton = Translators.getTranslte(translate, mcCoinsButton, mcCoinsButton);
		homepageOptionCoupon = Translators.getTranslte(translate, homepageOptionCoupon, homepageOptionCoupon);
		deliverySoldierOrderError  = Translators.getTranslte(translate, deliverySoldierOrderError , deliverySoldierOrderError);
		toWebsiteButtonText= Translators.getTranslte(translate, toWebsiteButtonText, toWebsiteButtonText);
		upperGiftCardButtonText= Translators.getTranslte(translate, upperGiftCardButtonText, upperGiftCardButtonText);
		lowerGiftCardButtonText= Translators.getTranslte(translate, lowerGiftCardButtonText, lowerGiftCardButtonText);
	}

	public String getNewOrder() {
		return newOrder;
	}

	public String getStartFromMyFavoriets() {
		return startFromMyFavoriets;
	}

	public String getStartFromPreviousOrders() {
		return startFromPreviousOrders;
	}

	public String getContinueOrder() {
		return continueOrder;
	}

	public String getLoadUseLastOrdersMessage() {
		return loadUseLastOrdersMessage;
	}

	/**
	 * Unlike the other getters this one returns CharSequence, so a caller that needs a String has
	 * to convert it, for example with toString().
	 */
	public CharSequence getSoldier() {
		return soldier;
	}

	public String getSoldierTitle() {
		return soldierTitle;
	}

	public String getSoldierSubTitle() {
		return soldierSubTitle;
	}

	public String getSoldierContinueButton() {
		return soldierContinueButton;
	}
	
	public String getSoldierBackButton() {
		return soldierBackButton;
	}
	
	public String getMcCoinsButton(){
		return mcCoinsButton;
	}

	public String getHomepageOptionCoupon() {
		return homepageOptionCoupon;
	}

	public String getDeliverySoldierOrderError() {
		return deliverySoldierOrderError;
	}

	public String getToWebsiteButtonText() {
		return toWebsiteButtonText;
	}

	public String getUpperGiftCardButtonText() {
		return upperGiftCardButtonText;
	}

	public String getLowerGiftCardButtonText() {
		return lowerGiftCardButtonText;
	}
	
}
