/*
 * Holds nineteen display strings for the item and additions picker: choose and change labels,
 * nutrition and special-request captions, add and update tray buttons, sauce wording, an amount
 * title and three texts for a dialog. The constructor fills each field from the given JSON object
 * through Translators.getTranslte, passing the lookup key twice. The getters return those stored
 * results. With no setters, the strings stay fixed for the object's lifetime.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionsPickerTranslate {

	private String choose = "mobile_item_chose";
	private String change = "mobile_item_change";
	private String nurtitionalValues = "mobile_item_nurtritional_values";
	private String specialRequest = "mobile_item_special_requests";
	private String add = "mobile_item_add";
	private String of = "mobile_item_of";
	private String back = "mobile_item_back";
	private String sauce = "mobile_item_sauce";
	private String sauces = "mobile_item_sauces";
	private String update = "mobile_item_update_tray";
	private String optionsSizeUpdate = "mobile_item_options_update_tray";
	private String optionsSizeAdd = "mobile_item_options_add_tray";
	private String addCompensation = "mobile_benefits_product_yello_btn";
	private String menuPressToChange = "mobile_menu_press_to_change_item";
	private String menuNutritionPress = "mobile_menu_nutrition_press";
	private String amountTitle = "mobile_amount_title";
	private String dialog_msg = "mobile_additions_picker_dialog_msg";
	private String dialog_move_to_tray = "mobile_additions_picker_dialog_move_to_tray";
	private String dialog_back_to_menu = "mobile_additions_picker_dialog_move_to_menu";

	/**
	 * Every field is reassigned here, so the key strings in the initializers never reach a getter.
	 * If any lookup throws JSONException, the object is not built. The three dialog strings are
	 * fetched first, but each assignment writes its own field, so the order does not change the
	 * results. Field names that differ from their keys: dialog_back_to_menu reads
	 * "mobile_additions_picker_dialog_move_to_menu", addCompensation reads
	 * "mobile_benefits_product_yello_btn", and nurtitionalValues reads
	 * "mobile_item_nurtritional_values". Keep these key strings exactly as written, because they
	 * are what the JSON lookup uses.
	 */
	public AdditionsPickerTranslate(JSONObject jsonTranslateFrom) throws JSONException {

		this.dialog_msg = Translators.getTranslte(jsonTranslateFrom, "mobile_additions_picker_dialog_msg", "mobile_additions_picker_dialog_msg");
		this.dialog_move_to_tray = Translators.getTranslte(jsonTranslateFrom, "mobile_additions_picker_dialog_move_to_tray", "mobile_additions_picker_dialog_move_to_tray");
		this.dialog_back_to_menu = Translators.getTranslte(jsonTranslateFrom, "mobile_additions_picker_dialog_move_to_menu", "mobile_additions_picker_dialog_move_to_menu");
		this.choose = Translators.getTranslte(jsonTranslateFrom, "mobile_item_chose", "mobile_item_chose");
		this.change = Translators.getTranslte(jsonTranslateFrom, "mobile_item_change", "mobile_item_change");
		this.nurtitionalValues = Translators.getTranslte(jsonTranslateFrom, "mobile_item_nurtritional_values", "mobile_item_nurtritional_values");
		this.specialRequest = Translators.getTranslte(jsonTranslateFrom, "mobile_item_special_requests", "mobile_item_special_requests");
		this.add = Translators.getTranslte(jsonTranslateFrom, "mobile_item_add", "mobile_item_add");
		this.update = Translators.getTranslte(jsonTranslateFrom, "mobile_item_update_tray", "mobile_item_update_tray");
		this.of = Translators.getTranslte(jsonTranslateFrom, "mobile_item_of", "mobile_item_of");
		this.back = Translators.getTranslte(jsonTranslateFrom, "mobile_item_back", "mobile_item_back");
		this.sauce = Translators.getTranslte(jsonTranslateFrom, "mobile_item_sauce", "mobile_item_sauce");
		this.sauces = Translators.getTranslte(jsonTranslateFrom, "mobile_item_sauces", "mobile_item_sauces");
		this.optionsSizeUpdate = Translators.getTranslte(jsonTranslateFrom, "mobile_item_options_update_tray", "mobile_item_options_update_tray");
		this.optionsSizeAdd = Translators.getTranslte(jsonTranslateFrom, "mobile_item_options_add_tray", "mobile_item_options_add_tray");
		this.addCompensation = Translators.getTranslte(jsonTranslateFrom, "mobile_benefits_product_yello_btn", "mobile_benefits_product_yello_btn");
		this.menuPressToChange = Translators.getTranslte(jsonTranslateFrom, "mobile_menu_press_to_change_item", "mobile_menu_press_to_change_item");
		this.menuNutritionPress = Translators.getTranslte(jsonTranslateFrom, "mobile_menu_nutrition_press", "mobile_menu_nutrition_press");
		this.amountTitle = Translators.getTranslte(jsonTranslateFrom, "mobile_amount_title", "mobile_amount_title");

	}

	/**
	 * Returns the text stored under the "..._move_to_menu" key; the getter name and the key
	 * describe the same button differently.
	 */
	public String getDialogbacktomenu() {
		return dialog_back_to_menu;
	}

	public String getDialogmovetotray() {
		return dialog_move_to_tray;
	}

	public String getDialogmsg() {
		return dialog_msg;
	}

	public String getChoose() {
		return choose;
	}

	public String getChange() {
		return change;
	}

	public String getNurtitionalValues() {
		return nurtitionalValues;
	}

	public String getSpecialRequest() {
		return specialRequest;
	}

	public String getAdd() {
		return add;
	}

	public String getOf() {
		return of;
	}

	public String getBack() {
		return back;
	}

	public String getSauce() {
		return sauce;
	}

	public String getSauces() {
		return sauces;
	}

	public String getUpdate() {
		return update;
	}

	public String getOptionsSizeUpdate() {
		return optionsSizeUpdate;
	}

	public String getOptionsSizeAdd() {
		return optionsSizeAdd;
	}

	public String getAddCompensation() {
		return addCompensation;
	}

	public String getMenuPressToChange() {
		return menuPressToChange;
	}

	public String getMenuNutritionPress() {
		return menuNutritionPress;
	}

	public String getAmountTitle() {
		return amountTitle;
	}

}
