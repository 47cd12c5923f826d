/*
 * Builds a sorted list of Compensation objects from the "compensationArr" object of a reply.
 * parseData hands the whole reply to getUserCompenstions, which descends into that key, creates
 * one Compensation per nested entry and sorts the result. setCompensations lets callers replace
 * the list afterwards.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Compensation;
import il.co.calrivia.mcdonalds.parse.Parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetUserCompnstionsResponse extends BaseServerRequestResponse
        implements Serializable {

    private  List<Compensation> compensations ;

    /**
     * get ConpnstionList from the given jsonObject
     * 
     * @param jsonObject
     *            jsonObject
     * @return conpnstionList
     */
    private List<Compensation> getUserCompenstions(JSONObject jsonObject) {
        List<Compensation> compensationList = new ArrayList<Compensation>();
        // json object for the compensationArr key
        jsonObject =  Parser.jsonParse(jsonObject, "compensationArr", new JSONObject());
        // get an object for each compensation
        Compensation compensation;
        // Keys are used only to reach each entry; their names are not kept, and the final order
        // comes from the sort below.
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
            String key = iter.next();
            JSONObject jsonCompensation =  Parser.jsonParse(jsonObject, key, new JSONObject());
            compensation = new Compensation( jsonCompensation);
            compensationList.add(compensation);
        }
        // Uses Compensation's natural ordering. An absent compensationArr yields an empty list,
        // not null.
        Collections.sort(compensationList);
        return compensationList;
    }

    public List<Compensation> getCompensations() {
        return compensations;
    }

    public void setCompensations(List<Compensation> compensations) {
        this.compensations = compensations;
    }

    @Override
    protected void parseData(JSONObject response) {
        this.compensations = getUserCompenstions(response);
    }

}
