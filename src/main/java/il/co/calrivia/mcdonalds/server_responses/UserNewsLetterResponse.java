/*
 * Serializable answer to a newsletter request; parseData ignores the payload, so nothing beyond
 * the base class is exposed.
 */
package il.co.calrivia.mcdonalds.server_responses;

import java.io.Serializable;

import org.json.JSONObject;

public class UserNewsLetterResponse extends BaseServerRequestResponse implements Serializable {


    private static final long serialVersionUID = 4870421292026798987L;


    @Override
    protected void parseData(JSONObject jsonObject) {

    }

}
