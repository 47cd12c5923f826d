/*
 * Resolves a polls-list title and a button label by passing each field's initial key to
 * Translators.getTranslte in the constructor, then exposes the stored results through getters.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PollsTranslate {
  private String  implementsButton = "mobile_my_polls_to_implements_button";
  private String  title = "mobile_my_polls_title";



  public PollsTranslate(JSONObject obj) throws JSONException {
    title = Translators.getTranslte(obj, title, title);
    implementsButton = Translators.getTranslte(obj, implementsButton, implementsButton);


   }


  public String getImplementsButton() {
    return implementsButton;
  }

  public String getTitle() {
    return title;
  }
}
