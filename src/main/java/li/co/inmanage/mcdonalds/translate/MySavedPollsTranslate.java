/*
 * Holds four strings for the saved polls screen. The constructor passes each field's initial key
 * to Translators.getTranslte with a JSON translations object and keeps the result in that field,
 * which its getter then returns.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class MySavedPollsTranslate {
	private String title = "mobile_my_saved_polls_title";
	private String subTitle = "mobile_my_saved_polls_subTitle";
	private String notes = "mobile_my_saved_polls_notes";
	private String myPollsButton = "mobile_my_saved_polls_my_polls_button";
	
	/**
	 * A JSONException from any lookup propagates out of the constructor, so no instance is
	 * returned.
	 */
	public MySavedPollsTranslate(JSONObject translate) throws JSONException {
		title = Translators.getTranslte(translate, title, title);
		subTitle = Translators.getTranslte(translate, subTitle, subTitle);
		notes = Translators.getTranslte(translate, notes, notes);
		myPollsButton = Translators.getTranslte(translate, myPollsButton, myPollsButton);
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
	
	public String getMyPollsButton() {
		return myPollsButton;
	}

}
