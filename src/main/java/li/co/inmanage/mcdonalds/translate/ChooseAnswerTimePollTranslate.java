/*
 * Reads five strings for the poll answer-time screen from a JSON object, with one getTranslte call
 * per field that gives the field's key as both the second and third argument. Fields are set only
 * in the constructor, so the getters return fixed values.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAnswerTimePollTranslate {

    /**
     * These keys mix capitals and underscores, and the constructor passes them to getTranslte
     * exactly as written.
     */
    private String hello = "mobile_answerTime_Hello" , compsationsText = "mobile_answerTime_UpperText",
            answerNow = "mobile_answerTime_Answer_Now", answerLatter = "mobile_answerTime_Answer_Later", notesText = "mobile_answerTime_BottomText";

    public ChooseAnswerTimePollTranslate(JSONObject jsonObject) throws JSONException {
        hello = Translators.getTranslte(jsonObject, hello, hello);
        compsationsText = Translators.getTranslte(jsonObject, compsationsText, compsationsText);
        answerNow = Translators.getTranslte(jsonObject, answerNow, answerNow);
        answerLatter = Translators.getTranslte(jsonObject, answerLatter, answerLatter);
        notesText = Translators.getTranslte(jsonObject, notesText,notesText);


    }

    public String getHello() {
        return hello;
    }

    public String getCompsationsText() {
        return compsationsText;
    }

    public String getAnswerNow() {
        return answerNow;
    }

    public String getAnswerLatter() {
        return answerLatter;
    }

    public String getNotesText() {
        return notesText;
    }
}
