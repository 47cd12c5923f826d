/*
 * Converts the "itemsArr" object of an FAQ reply into a Question list through Parser.createList,
 * passing a fresh Question as the item template. If the key is missing, a new empty JSONObject is
 * used instead.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Question;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.util.List;

import org.json.JSONObject;

public class GetFaqResponse extends BaseServerRequestResponse {

    List<Question> questionsList;

    @Override
    protected void parseData(JSONObject response) {
        JSONObject questionsObj = Parser.jsonParse(response, "itemsArr", new JSONObject());
        questionsList = (List<Question>)Parser.createList(questionsObj, new Question());
    }

    public List<Question> getQuestionsList() {
        return questionsList;
    }
}
