/*
 * Serializable answer to setting an order's table; parseData keeps nothing from the payload.
 */
package il.co.calrivia.mcdonalds.server_responses;

import java.io.Serializable;

import org.json.JSONObject;

public class SetOrderTableResponse extends BaseServerRequestResponse implements Serializable
{

    @Override
    protected void parseData(JSONObject jsonObject)
    {

    }
}
