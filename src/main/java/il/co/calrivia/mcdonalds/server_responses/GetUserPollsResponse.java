/*
 * Builds a sorted list of Poll objects from the "pollsArr" object of a user-polls reply. parseData
 * passes the whole reply to getUserPolls, which creates one Poll per nested entry and sorts them.
 * setPolls can later replace the list.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.data.Poll;
import il.co.calrivia.parser.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetUserPollsResponse extends BaseServerRequestResponse {

    private List<Poll> polls ;

    /**
     * get poll list from the given jsonObject
     * 
     * @param jsonObject
     *            jsonObject
     * @return the sorted poll list
     */
    private List<Poll> getUserPolls(JSONObject jsonObject) {
        List<Poll> poolList = new ArrayList<Poll>();
        Poll poll;
        // json object for the pollsArr key
        JSONObject pollJsonObject; 
        jsonObject =  Parser.jsonParse(jsonObject, "pollsArr", new JSONObject());
        // get an object for each poll
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
            // Key names only locate each entry and are not kept.
            String key = iter.next();
            pollJsonObject =  Parser.jsonParse(jsonObject, key, new JSONObject());
            poll = new Poll(pollJsonObject);
            poolList.add(poll);
        }
        // Sorted by Poll's natural ordering. An absent pollsArr gives an empty list, not null.
        Collections.sort(poolList);
        return poolList;
    }

    @Override
    protected void parseData(JSONObject response) {
        this.polls = getUserPolls(response);
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public void setPolls(List<Poll> Polls) {
        this.polls = Polls;
    }
}
