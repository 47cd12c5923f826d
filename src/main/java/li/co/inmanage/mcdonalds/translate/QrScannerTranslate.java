/*
 * Holds eight texts for the code-scanning screen and its help dialog. Each field starts as a
 * lookup key, and the constructor replaces it with what Translators.getTranslte returns for that
 * key and the JSON object. The getters then return the replaced values without any further lookup.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class QrScannerTranslate {
	private String howTo = "mobile_scan_code_how_to";
	private String cancel = "mobile_scan_code_cancel";
	private String whereIsCode = "mobile_scan_code_where_is_code";
	private String enterCodeCupon = "mobile_scan_code_enter_code_coupon";
	private String helpDialogTitle = "mobile_scan_code_help_dialog_title";
 	private String helpDialogNotes = "mobile_scan_code_help_dialog_notes";
	private String enterSummeryDealCodeCupon = "mobile_scan_code_enter_summery_sale_code_coupon";
	private String mobileMealCardScanHelp = "mobile_mealcard_scan_help";

	/**
	 * Each call uses only its own field and obj, so these lines can be reordered without changing
	 * any result. A JSONException from any of the eight lookups propagates out, and no instance is
	 * created.
	 */
	public QrScannerTranslate(JSONObject obj) throws JSONException {
	  howTo = Translators.getTranslte(obj, howTo, howTo);
	  cancel = Translators.getTranslte(obj, cancel, cancel);
	  whereIsCode = Translators.getTranslte(obj, whereIsCode, whereIsCode);
	  enterCodeCupon = Translators.getTranslte(obj, enterCodeCupon, enterCodeCupon);
		helpDialogTitle = Translators.getTranslte(obj, helpDialogTitle, helpDialogTitle);
		helpDialogNotes = Translators.getTranslte(obj, helpDialogNotes, helpDialogNotes);
		enterSummeryDealCodeCupon = Translators.getTranslte(obj, enterSummeryDealCodeCupon, enterSummeryDealCodeCupon);
		mobileMealCardScanHelp = Translators.getTranslte(obj, mobileMealCardScanHelp, mobileMealCardScanHelp);


	}

  public String getHowTo() {
  	return howTo;
  }

  public String getCancel() {
  	return cancel;
  }

  public String getWhereIsCode() {
  	return whereIsCode;
  }

  public String getEnterCodeCupon() {
  	return enterCodeCupon;
  }

	public String getHelpDialogTitle() {
  	return helpDialogTitle;
	}

	public String getHelpDialogNotes() {
		return helpDialogNotes;
	}

	public String getEnterSummeryDealCodeCupon() {
  	return enterSummeryDealCodeCupon;
	}

	public String getMobileMealCardScanHelp() {
		return mobileMealCardScanHelp;
	}
}
