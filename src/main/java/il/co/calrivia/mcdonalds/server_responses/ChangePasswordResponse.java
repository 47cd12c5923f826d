/*
 * Response for a password change. parseData reads nothing, so only what the library base class
 * handles is kept.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.server_responses.BaseServerRequestResponse;
import java.io.Serializable;

import org.json.JSONObject;

public class ChangePasswordResponse extends BaseServerRequestResponse implements Serializable{

    private static final long serialVersionUID = 4870421292026798987L;

    public ChangePasswordResponse(){

    }

    @Override
    protected void parseData(JSONObject jsonObject) {

    }
}
