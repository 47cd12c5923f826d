/*
 * Resolves a single title string through Translators.getTranslte in the constructor and returns it
 * from getTitle.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsAndAnswersTranslate {
  private String  title = "mobile_faq_title";



  public QuestionsAndAnswersTranslate(JSONObject obj) throws JSONException {
    title = Translators.getTranslte(obj, title, title);
   }

  public String getTitle() {
    return title;
  }
}
