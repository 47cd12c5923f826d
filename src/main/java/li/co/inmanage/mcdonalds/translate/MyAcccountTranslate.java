/*
 * Holds the display labels for the account area, including menu entries, saved payment titles and
 * the time unit labels used with polls. Each field begins as a key string. The constructor looks
 * every key up in a JSON translations object through Translators.getTranslte and stores the result
 * in that field. Afterwards the getters return those stored results, and no method in the class
 * writes the fields again.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAcccountTranslate {
	private String myOrders = "mobile_my_account_my_orders";
	private String myAddress = "mobile_my_account_my_address";
	private String securitySettings = "mobile_my_account_security_settings";
	private String benefits = "mobile_my_account_my_benefits";
	private String favorites = "mobile_my_account_my_favorites_products";
	private String stores = "mobile_my_account_my_favorites_restaurants";
	private String about = "mobile_my_account_about";
	private String logout = "mobile_my_account_logout";
	private String settings = "mobile_my_account_settings";
	private String savedCreditCards = "mobile_security_settings_saved_cd";
	private String polls = "mobile_my_account_polls";
	private String hours = "mobile_my_account_time_to_finish_poll_hours";
	private String miniutes = "mobile_my_account_time_to_finish_poll_miniutes";
	private String days = "mobile_my_account_time_to_finish_poll_days";
	private String languagesSettings = "mobile_my_account_languages_settings";
	private String savedPaypalTitle = "save_cards_paypal";
	private String favoriteOrders  = "mobile_my_account_my_favorites_orders";	
	private String mcdonalsMoney  = "mobile_my_account_my_mcdonalds_money";	
	private String mobileCouponCardAccounts  = "mobile_coupon_card_accounts";
	private String mobileMyAccountMyCars = "mobile_my_account_my_cars";
	
	/**
	 * Field initializers have already run, so each call reads its own field as the key and then
	 * overwrites it. A JSONException from any lookup propagates, and no object is returned.
	 */
	public MyAcccountTranslate(JSONObject translate) throws JSONException {
		// The key is a literal here rather than the myOrders field, so a change to that field's
		// initializer would not reach this lookup; keep the two strings the same.
		myOrders = Translators.getTranslte(translate, "mobile_my_account_my_orders", "mobile_my_account_my_orders");
		myAddress = Translators.getTranslte(translate, myAddress, myAddress);
		securitySettings = Translators.getTranslte(translate, securitySettings, securitySettings);
		benefits = Translators.getTranslte(translate, benefits, benefits);
		favorites = Translators.getTranslte(translate, favorites, favorites);
		stores = Translators.getTranslte(translate, stores, stores);
		about = Translators.getTranslte(translate, about, about);
		logout = Translators.getTranslte(translate, logout, logout);
		settings = Translators.getTranslte(translate, settings, settings);
		savedCreditCards = Translators.getTranslte(translate, savedCreditCards, savedCreditCards);
		polls = Translators.getTranslte(translate, polls, polls);
		// The hours, miniutes and days fields hold the unit labels whose keys refer to the time
		// left to finish a poll.
		hours = Translators.getTranslte(translate, hours, hours);
		miniutes = Translators.getTranslte(translate, miniutes, miniutes);
		days = Translators.getTranslte(translate, days, days);
		languagesSettings = Translators.getTranslte(translate, languagesSettings,languagesSettings);
		savedPaypalTitle = Translators.getTranslte(translate, savedPaypalTitle, savedPaypalTitle);
		favoriteOrders = Translators.getTranslte(translate, favoriteOrders, favoriteOrders);
		mcdonalsMoney = Translators.getTranslte(translate, mcdonalsMoney, mcdonalsMoney);
		mobileCouponCardAccounts = Translators.getTranslte(translate, mobileCouponCardAccounts, mobileCouponCardAccounts);
		mobileMyAccountMyCars = Translators.getTranslte(translate, mobileMyAccountMyCars, mobileMyAccountMyCars);
	}

	/**
	 * The getters are not in declaration order; each one returns the field filled by the matching
	 * lookup in the constructor.
	 */
	public String getFavoriteOrders() {
		return favoriteOrders;
	}

	public String getSavedPaypalTitle() {
		return savedPaypalTitle;
	}

	public String getMyOrders() {
		return myOrders;
	}

	public String getMyAddress() {
		return myAddress;
	}

	public String getSecuritySettings() {
		return securitySettings;
	}

	public String getBenefits() {
		return benefits;
	}

	public String getFavorites() {
		return favorites;
	}

	public String getStores() {
		return stores;
	}

	public String getAbout() {
		return about;
	}

	public String getLogout() {
		return logout;
	}

	public String getSettings() {
		return settings;
	}

	public String getSavedCreditCards() {
		return savedCreditCards;
	}

	public String getPolls() {
		return polls;
	}

	public String getHours() {
		return hours;
	}

	/**
	 * This getter is named getMintues while the field and its key use miniutes, so callers have to
	 * use this exact spelling.
	 */
	public String getMintues() {
		return miniutes;
	}

	public String getDays() {
		return days;
	}

	public String getLanguagesSettings() {
		return languagesSettings;
	}

	public String getMcdonalsMoney() {
		return mcdonalsMoney;
	}

	public String getMobileCouponCardAccounts() {
		return mobileCouponCardAccounts;
	}

	public String getMobileMyAccountMyCars() {
		return mobileMyAccountMyCars;
	}
	
}
