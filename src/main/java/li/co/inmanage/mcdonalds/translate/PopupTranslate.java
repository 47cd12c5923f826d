/*
 * Gathers popup, dialog and screen-title strings from a JSON object. Each field is declared with
 * its lookup key. The constructor passes that key and the object to Translators.getTranslte and
 * overwrites the field with the result. The getters return what the constructor stored, and
 * setCouponOptionsInfoTab is the only member that can change a field afterwards. Every value is
 * filled during construction, so an instance is complete as soon as the constructor returns.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupTranslate {
	// /Is this tray for later
	 private String  homePageMessage = "mobile_homepage_add_to_tray";
	// /is this tray for later approve
	 private String  homePageAddTray = "mobile_homepage_add_tray";
	// /is this tray for later back
	 private String  homePageBack  = "mobile_homepage_back";

	// /choose drink
	 private String  itemPickSize = "mobile_item_pick_size";

	// /choose drink normal size
	 private String  itemNormal = "mobile_item_normal";

	// /choose drink big size
	 private String  itemBig = "mobile_item_big";

	// /choose drink large size
	 private String  itemLarge = "mobile_item_large";

	// /item increase drink

	 private String itemIncreaseDrink = "mobile_item_increase_drink";

	// /item increase drink 2

	 private String itemIncreaseDrink2 = "mobile_item_increase_drink_2";

	// /item add to tray

	 private String itemAddTray = "mobile_item_add_tray";

	// /item pick size increase

	 private String itemPickSizeExtra = "mobile_item_pick_size_extra";

	// /item pick size reduction price

	 private String itemPickSizeReduction = "mobile_item_pick_size_reduction";

	// /coupon approve

	 private String cuponApprove = "mobile_coupon_popup_approve";

	// /coupon not found
	 private String cuponNotFound = "mobile_coupon_popup_not_found";

	// /upsale yes add tray

	 private String upsaleYesAddTray = "mobile_popup_yes_add_tray";

	// /upsale no thanks

	 private String upsaleNoThanks = "mobile_popup_no_thanks";

	// /send verification code title
	 private String sendVerificationCodeTitlePrefix = "mobile_send_verification_code_title_prefix";

	// /send verification code title suffix
	 private String sendVerificationCodeTitleSuffix = "mobile_send_verification_code_title_suffix";

	// /send verification code confirm button
	 private String sendVerificationCodeConfirm = "mobile_send_verification_code_confirm";

	// /send verification code cancel button
	 private String sendVerificationCodeCancel = "mobile_send_verification_code_cancel";



//	 /enter verification code title
	 private String enterVerificationCodeTitle = "mobile_enter_verification_code_title";

//	 /enter verification code hint
	 private String enterVerificationCodeHint = "mobile_enter_verification_code_hint";

//	 /enter verification code confirm button
	 private String enterVerificationCodeContinue = "mobile_enter_verification_code_continue";

//	 /enter verification code cancel button
	 private String enterVerificationCodeCancel = "mobile_enter_verification_code_cancel";


  //2fa
	private String popupTwoFaTitle = "popup_2fa_title";
	/**
	 * This key and the ones below on popupTwo lines, like the title above them, lack the mobile_
	 * prefix that most other keys here carry. Each literal is passed to the lookup exactly as
	 * written.
	 */
	private String popupTwoFaBody = "popup_2fa_body";
	private String popupTwoFaInputPlaceholder = "popup_2fa_input_placeholder";
	private String popupTwoFaButtonText = "popup_2fa_button_text";
    /**
     * The screen and option titles declared from here on are filled at the end of the constructor,
     * after the two-factor strings.
     */
    private String pickupScreenTitle = "pickup_screen_title";
	private String paymentOptionsTitle = "mobile_payment_options_screen_title";
	private String sendVerificationCodeTitle = "mobile_send_verification_code_screen_title";
    private String enterVerificationCodeSubTitle = "mobile_enter_verification_subTitle";
	private String packingScreenTitle = "packing_screen_title";
	private String couponOptionsTitle = "mobile_coupon_options_arr_main_title";
    private String couponOptionsInfoTab = "mobile_coupon_options_arr_info_tab";

/**
 * Lookups run in a different order than the declarations; for example, itemPickSizeReduction is
 * resolved after the two-factor strings. Each call reads and writes only its own field plus obj,
 * so reordering the lines does not change any result. A JSONException from any lookup aborts
 * construction.
 */
public 	PopupTranslate(JSONObject obj) throws JSONException{

	// The field serves as both lookup arguments because its initializer has already set it to the
	// key string before this body starts. The returned value then replaces that key.
	homePageMessage = Translators.getTranslte(obj,homePageMessage,homePageMessage);
	homePageAddTray = Translators.getTranslte(obj,homePageAddTray,homePageAddTray);
	homePageBack = Translators.getTranslte(obj,homePageBack,homePageBack);
	itemPickSize = Translators.getTranslte(obj,itemPickSize,itemPickSize);
	itemNormal = Translators.getTranslte(obj,itemNormal,itemNormal);
	itemBig = Translators.getTranslte(obj,itemBig,itemBig);
	itemBig = Translators.getTranslte(obj,itemBig,itemBig);
	itemLarge = Translators.getTranslte(obj,itemLarge,itemLarge);
	itemIncreaseDrink = Translators.getTranslte(obj,itemIncreaseDrink,itemIncreaseDrink);
	itemIncreaseDrink2 = Translators.getTranslte(obj,itemIncreaseDrink2,itemIncreaseDrink2);
	itemAddTray = Translators.getTranslte(obj,itemAddTray,itemAddTray);
	itemPickSizeExtra = Translators.getTranslte(obj,itemPickSizeExtra,itemPickSizeExtra);
	cuponApprove = Translators.getTranslte(obj,cuponApprove,cuponApprove);
	cuponNotFound = Translators.getTranslte(obj,cuponNotFound,cuponNotFound);
	upsaleYesAddTray = Translators.getTranslte(obj,upsaleYesAddTray,upsaleYesAddTray);
	upsaleNoThanks = Translators.getTranslte(obj,upsaleNoThanks,upsaleNoThanks);

	// The send-verification title comes in two fields, a prefix and a suffix, resolved separately.
	// A third field, sendVerificationCodeTitle, is filled further down from its own key.
	sendVerificationCodeTitlePrefix = Translators.getTranslte(obj,sendVerificationCodeTitlePrefix,sendVerificationCodeTitlePrefix);
	sendVerificationCodeTitleSuffix = Translators.getTranslte(obj,sendVerificationCodeTitleSuffix,sendVerificationCodeTitleSuffix);
	sendVerificationCodeConfirm = Translators.getTranslte(obj,sendVerificationCodeConfirm,sendVerificationCodeConfirm);
	sendVerificationCodeCancel = Translators.getTranslte(obj,sendVerificationCodeCancel,sendVerificationCodeCancel);
	enterVerificationCodeTitle = Translators.getTranslte(obj,enterVerificationCodeTitle,enterVerificationCodeTitle);
	enterVerificationCodeHint = Translators.getTranslte(obj,enterVerificationCodeHint,enterVerificationCodeHint);
	enterVerificationCodeContinue = Translators.getTranslte(obj,enterVerificationCodeContinue,enterVerificationCodeContinue);
	enterVerificationCodeCancel = Translators.getTranslte(obj,enterVerificationCodeCancel,enterVerificationCodeCancel);

	// The four two-factor strings are title, body, input placeholder and button text. Each one is
	// resolved on its own.
	popupTwoFaTitle = Translators.getTranslte(obj,popupTwoFaTitle,popupTwoFaTitle);
	popupTwoFaBody = Translators.getTranslte(obj,popupTwoFaBody,popupTwoFaBody);
	popupTwoFaInputPlaceholder = Translators.getTranslte(obj,popupTwoFaInputPlaceholder,popupTwoFaInputPlaceholder);
	popupTwoFaButtonText = Translators.getTranslte(obj,popupTwoFaButtonText,popupTwoFaButtonText);
	// itemPickSizeReduction is declared beside itemPickSizeExtra but filled here. Its value is the
	// same wherever this line sits in the constructor.
	itemPickSizeReduction = Translators.getTranslte(obj,itemPickSizeReduction,itemPickSizeReduction);
	pickupScreenTitle = Translators.getTranslte(obj,pickupScreenTitle,pickupScreenTitle);
	paymentOptionsTitle = Translators.getTranslte(obj,paymentOptionsTitle,paymentOptionsTitle);
	sendVerificationCodeTitle = Translators.getTranslte(obj,sendVerificationCodeTitle,sendVerificationCodeTitle);
    enterVerificationCodeSubTitle = Translators.getTranslte(obj,enterVerificationCodeSubTitle,enterVerificationCodeSubTitle);
	packingScreenTitle = Translators.getTranslte(obj,packingScreenTitle,packingScreenTitle);
    // The coupon options title and info tab both use keys under mobile_coupon_options_arr_. The
    // info tab value is the one the setter below can later replace.
    couponOptionsTitle = Translators.getTranslte(obj,couponOptionsTitle,couponOptionsTitle);
    couponOptionsInfoTab = Translators.getTranslte(obj,couponOptionsInfoTab,couponOptionsInfoTab);

}


    /**
     * Getters return the stored field without touching the JSON again. Each value is fixed at
     * construction unless a setter replaces it.
     */
    public String getCouponOptionsTitle() {
        return couponOptionsTitle;
    }

    public String getPaymentOptionsTitle() {
	    return paymentOptionsTitle;
    }
    public String getHomePageMessage() {
		return homePageMessage;
	}

    	public String getHomePageAddTray() {
		return homePageAddTray;
	}

	public String getHomePageBack() {
		return homePageBack ;
	}
	public String getItemPickSize() {
		return itemPickSize;
	}

	public String getItemNormal() {
		return itemNormal;
	}

	public String getItemBig() {
		return itemBig;
	}

	public String getItemLarge() {
		return itemLarge;
	}

	public String getItemIncreaseDrink() {
		return itemIncreaseDrink;
	}
	public String getItemIncreaseDrink2() {
		return itemIncreaseDrink2;
	}


	public String getItemAddTray() {
		return itemAddTray;
	}


	public String getCuponApprove() {
		return cuponApprove;
	}


	public String getCuponNotFound() {
		return cuponNotFound;
	}


	public String getUpsaleYesAddTray() {
		return upsaleYesAddTray;
	}


	public String getUpsaleNoThanks() {
		return upsaleNoThanks;
	}


	/**
	 * Reads the field through this. explicitly; it is the same field the bare name would reach.
	 */
	public String getItemPickSizeExtra() {
		return this.itemPickSizeExtra;
	}

	public String getSendVerificationCodeTitlePrefix() {
		return sendVerificationCodeTitlePrefix;
	}

	public String getSendVerificationCodeTitleSuffix() {
		return sendVerificationCodeTitleSuffix;
	}
	public String getSendVerificationCodeConfirm() {
		return sendVerificationCodeConfirm;
	}

	public String getSendVerificationCodeCancel() {
		return sendVerificationCodeCancel;
	}


	public String getEnterVerificationCodeTitle() {
		return enterVerificationCodeTitle;
	}


	public String getEnterVerificationCodeHint() {
		return enterVerificationCodeHint;
	}


	public String getEnterVerificationCodeContinue() {
		return enterVerificationCodeContinue;
	}


	public String getEnterVerificationCodeCancel() {
		return enterVerificationCodeCancel;
	}


	public String getItemPickSizeReduction() {
		return this.itemPickSizeReduction;
	}

    public String getPickupScreenTitle(){
        return  this.pickupScreenTitle ;
    }

    /**
     * Returns the screen title resolved from mobile_send_verification_code_screen_title. This is
     * separate from the prefix and suffix pair.
     */
    public String getSendVerificationCodeTitle() {
        return sendVerificationCodeTitle;
}
    /**
     * Returns the subtitle resolved from mobile_enter_verification_subTitle. This key mixes camel
     * case into an otherwise lower-case pattern.
     */
    public String getEnterVerificationCodeSubTitle() {
        return enterVerificationCodeSubTitle;
    }

    public String getPackingScreenTitle(){
    	return this.packingScreenTitle;
	}

	public String getPopupTwoFaTitle() {
		return popupTwoFaTitle;
	}
	public String getPopupTwoFaBody() {
		return popupTwoFaBody;
	}
	public String getPopupTwoFaInputPlaceholder() {
		return popupTwoFaInputPlaceholder;
	}
	public String getPopupTwoFaButtonText() {
		return popupTwoFaButtonText;
	}
    public String getCouponOptionsInfoTab() {
        return couponOptionsInfoTab;
    }

    /**
     * This is the only setter in the class. It overwrites the value resolved from
     * mobile_coupon_options_arr_info_tab, so later calls to getCouponOptionsInfoTab return the
     * caller's string. There is no null check, so a null passed in is returned as is.
     */
    public void setCouponOptionsInfoTab(String couponOptionsInfoTab) {
         this.couponOptionsInfoTab=couponOptionsInfoTab;
    }
}
