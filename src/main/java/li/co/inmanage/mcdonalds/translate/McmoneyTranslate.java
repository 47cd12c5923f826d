/*
 * Holds the display strings for the McMoney dialogs, popups and menu header, plus the texts for an
 * expired credit card, filled from a JSON translations object at construction. Each field is first
 * initialized to a key. The constructor hands that key and the translations object to
 * Translators.getTranslte and writes the result back into the same field. The getters then return
 * those stored results unchanged, and no other code in the class writes the fields.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class McmoneyTranslate {
	private String screenTitle ="order_details_page_title";
	private String receivedMcMoneyDialogTitle = "mcmoney_recieved_mcmoney_holder";
	private String receivedMcMoneyDialogConfirmBtn = "mcmoney_recieved_btn_how_much_mcmoney_i_have"; 
	private String receivedMcMoneyDialogCancelBtn = "mcmoney_recieved_btn_got_it";
	private String myTrayUseMcMoneyTitle = "mobile_my_tray_use_mcmoney";
	private String mcmoneyAlertConfirmBtn = "popup_to_mcmoney";
	private String mcmoneyAlertCancelBtn = "popup_mcmoney_continue_order";
	private String statusOrderEarnedMcmoneyTitle = "status_order_earned_mcmoney_title";
	private String menuHeaderTitle = "mcmoney_menu_header_title";
	private String menuHeaderSubTitle = "mcmoney_menu_header_sub_title";
	private String mcmoneyLinkedItemPopupContent = "mcmoney_linked_item_popup_content";
	private String mcmoneyLinkedItemBtnMc = "mcmoney_linked_item_popup_btn_mc";
	private String mcmoneyLinkedItemBtnContinue = "mcmoney_linked_item_popup_btn_continue";
    private String creditCardExpiredText = "credit_card_expired_text";
    private String creditCardExpiredPopupTitle = "credit_card_expired_popup_title";

	/**
	 * Field initializers run before this body, so every call reads its field's key before the
	 * assignment replaces it, and no assignment reads another field. A JSONException thrown by any
	 * lookup propagates out of the constructor and no instance is returned.
	 */
	public McmoneyTranslate(JSONObject translate) throws JSONException {
		// Here the key is written as a literal rather than read from screenTitle, so changing the
		// screenTitle initializer would not change this lookup; keep both strings identical.
		screenTitle = Translators.getTranslte(translate, "order_details_page_title", "order_details_page_title");
		receivedMcMoneyDialogTitle = Translators.getTranslte(translate, receivedMcMoneyDialogTitle, receivedMcMoneyDialogTitle);
		receivedMcMoneyDialogConfirmBtn = Translators.getTranslte(translate, receivedMcMoneyDialogConfirmBtn, receivedMcMoneyDialogConfirmBtn);
		receivedMcMoneyDialogCancelBtn = Translators.getTranslte(translate, receivedMcMoneyDialogCancelBtn, receivedMcMoneyDialogCancelBtn);
		myTrayUseMcMoneyTitle = Translators.getTranslte(translate, myTrayUseMcMoneyTitle, myTrayUseMcMoneyTitle);
		mcmoneyAlertConfirmBtn = Translators.getTranslte(translate, mcmoneyAlertConfirmBtn, mcmoneyAlertConfirmBtn);
		mcmoneyAlertCancelBtn = Translators.getTranslte(translate, mcmoneyAlertCancelBtn, mcmoneyAlertCancelBtn);
		statusOrderEarnedMcmoneyTitle = Translators.getTranslte(translate, statusOrderEarnedMcmoneyTitle, statusOrderEarnedMcmoneyTitle);
		menuHeaderTitle = Translators.getTranslte(translate, menuHeaderTitle, menuHeaderTitle);
		menuHeaderSubTitle = Translators.getTranslte(translate, menuHeaderSubTitle, menuHeaderSubTitle);
		mcmoneyLinkedItemPopupContent = Translators.getTranslte(translate, mcmoneyLinkedItemPopupContent, mcmoneyLinkedItemPopupContent);
		mcmoneyLinkedItemBtnMc = Translators.getTranslte(translate, mcmoneyLinkedItemBtnMc, mcmoneyLinkedItemBtnMc);
		mcmoneyLinkedItemBtnContinue = Translators.getTranslte(translate, mcmoneyLinkedItemBtnContinue, mcmoneyLinkedItemBtnContinue);
        creditCardExpiredText = Translators.getTranslte(translate, creditCardExpiredText, creditCardExpiredText);
        creditCardExpiredPopupTitle = Translators.getTranslte(translate, creditCardExpiredPopupTitle, creditCardExpiredPopupTitle);
	}

	/**
	 * Returns whatever the lookup for the order_details_page_title key produced in the
	 * constructor, not the key itself.
	 */
	public String getScreenTitle() {
		return screenTitle;
	}

	public String getReceivedMcMoneyDialogTitle() {
		return receivedMcMoneyDialogTitle;
	}

	public String getReceivedMcMoneyDialogConfirmBtn() {
		return receivedMcMoneyDialogConfirmBtn;
	}

	public String getReceivedMcMoneyDialogCancelBtn() {
		return receivedMcMoneyDialogCancelBtn;
	}

	public String getMyTrayUseMcMoneyTitle() {
		return myTrayUseMcMoneyTitle;
	}

	public String getMcmoneyAlertConfirmBtn() {
		return mcmoneyAlertConfirmBtn;
	}

	public String getMcmoneyAlertCancelBtn() {
		return mcmoneyAlertCancelBtn;
	}

	public String getStatusOrderEarnedMcmoneyTitle() {
		return statusOrderEarnedMcmoneyTitle;
	}

	public String getMenuHeaderTitle() {
		return menuHeaderTitle;
	}

	public String getMenuHeaderSubTitle() {
		return menuHeaderSubTitle;
	}
	
	public String getMcmoneyLinkedItemPopupContent() {
		return mcmoneyLinkedItemPopupContent;
	}
	
	public String getMcmoneyLinkedItemBtnMc() {
		return mcmoneyLinkedItemBtnMc;
	}
	
	public String getMcmoneyLinkedItemBtnContinue() {
		return mcmoneyLinkedItemBtnContinue;
	}

    /**
     * The two credit card expiry getters return the results of the last two lookups in the
     * constructor, in the same way as every other getter here.
     */
    public String getCreditCardExpiredText() {
        return creditCardExpiredText;
    }

    public String getCreditCardExpiredPopupTitle() {
        return creditCardExpiredPopupTitle;
    }
}
