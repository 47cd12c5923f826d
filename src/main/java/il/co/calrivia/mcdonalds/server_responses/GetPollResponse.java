/*
 * Parses a poll reply into PollQuestion objects held two ways: a list sorted by PollQuestion's
 * natural order, and a map keyed by question type. setQuestion does the work for both parseData
 * overloads. The Bundle overload also runs the base parsing and takes the poll id from the
 * bundle's "poll_id" entry.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import android.os.Bundle;

import il.co.calrivia.mcdonalds.data.PollQuestion;
import il.co.calrivia.parser.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetPollResponse extends BaseServerRequestResponse implements Serializable {

    private static final long serialVersionUID = 5283046672408553855L;

    private List<PollQuestion> questions;
    /**
     * Holds one question per type. If two questions share a type, the one visited last replaces
     * the earlier one in the map, while the list keeps both.
     */
    private HashMap<PollQuestion.QuestionTypeEnum, PollQuestion> questionsMap;
    private String pollId;

    private void setQuestion(JSONObject response) {
        // New collections are created on each call, so repeated parsing replaces the earlier
        // results rather than appending to them.
        questions = new ArrayList<>();
        questionsMap = new HashMap<>();
        PollQuestion question;
        JSONObject pollArr =  Parser.jsonParse(response, "pollArr", new JSONObject());
        for (Iterator<String> iter = pollArr.keys(); iter.hasNext(); ) {
            String jsonKey = iter.next();
            JSONObject jsonQuestion = Parser.jsonParse(pollArr, jsonKey, new JSONObject());
            question = new PollQuestion(jsonQuestion);
            questions.add(question);
            questionsMap.put(question.getQuestionTypeEnum(),question);
        }
        Collections.sort(questions);
    }



    public List<PollQuestion> getQuestions() {
        return questions;
    }

    public HashMap<PollQuestion.QuestionTypeEnum, PollQuestion> getQuestionsMap() {
        return questionsMap;
    }

    public String getPollId(){
        return pollId;
    }

    @Override
    protected void parseData(JSONObject response, Bundle bundle) {
        super.parseData(response, bundle);
        // pollId is set only here, so after the plain overload it stays null.
        pollId =  bundle.getString("poll_id");
        setQuestion(response);
    }

    @Override
    protected void parseData(JSONObject response) {
        setQuestion(response);
    }
}
