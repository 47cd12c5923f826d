/*
 * Holds five poll-screen strings resolved from a JSON object. Each field starts out as its lookup
 * key. The constructor passes that key, with the object, to Translators.getTranslte and stores the
 * returned string in the same field. The getters only return the stored values, and nothing
 * changes them after construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class PollQuestionsTranslate {
  private String  questionNumber = "mobile_pollScreen_QuestionNumber";
  private String  continueButton = "mobile_pollScreen_continue";
  private String  finishButton = "mobile_pollScreen_done";
  private String  chooseAnswer = "mobile_pollScreen_choose_answer";
  private String  doubleBackPressText = "mobile_android_pollScreen_double_back_press";





  /**
   * Field initializers run before this body, so each field still holds its key string when it is
   * read as a lookup argument. A JSONException from any lookup stops construction, so no
   * half-filled instance is returned.
   */
  public PollQuestionsTranslate(JSONObject obj) throws JSONException {
    questionNumber = Translators.getTranslte(obj, questionNumber, questionNumber);
    continueButton = Translators.getTranslte(obj, continueButton, continueButton);
    finishButton = Translators.getTranslte(obj, finishButton, finishButton);
    chooseAnswer = Translators.getTranslte(obj, chooseAnswer, chooseAnswer);
    doubleBackPressText = Translators.getTranslte(obj, doubleBackPressText, doubleBackPressText);



   }

  public String getQuestionNumber() {
    return questionNumber;
  }

  public String getContinueButton() {
    return continueButton;
  }

  public String getFinishButton() {
    return finishButton;
  }

  public String getChooseAnswer() {
    return chooseAnswer;
  }

  public String getDoubleBackPressText() {
    return doubleBackPressText;
  }
}
