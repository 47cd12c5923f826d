/*
 * Holds the five strings for the end-of-scratch screen. Each field starts as a key, which the
 * constructor replaces with the result of Translators.getTranslte on a JSON translations object.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class MySavedCompesationsTranslate {
	private String title = "mobile_EndOfScratch_upper_text";
	private String subTitle = "mobile_EndOfScratch_middle_text";
	private String notes = "mobile_EndOfScratch_Lower_Text";
	private String validUntil = "mobile_EndOfScratch_valid_until_text";
	private String myCompesationsButton = "mobile_EndOfScratch_benefits_btn";
	
	public MySavedCompesationsTranslate(JSONObject translate) throws JSONException {
		title = Translators.getTranslte(translate, title, title);
		subTitle = Translators.getTranslte(translate, subTitle, subTitle);
		notes = Translators.getTranslte(translate, notes, notes);
		validUntil = Translators.getTranslte(translate, validUntil, validUntil);
		myCompesationsButton = Translators.getTranslte(translate, myCompesationsButton, myCompesationsButton);
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getNotes() {
		return notes;
	}
	
	public String getMyCompesationsButton() {
		return myCompesationsButton;
	}

	/**
	 * This accessor has no get prefix, so callers reach the validUntil text through validUntil()
	 * rather than through a get-style name.
	 */
	public String validUntil() {
		return validUntil;
	}

}
