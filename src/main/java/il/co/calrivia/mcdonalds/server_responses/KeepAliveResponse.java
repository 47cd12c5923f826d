/*
 * Reply to a keep-alive call; parseData extracts no fields from it.
 */
package il.co.calrivia.mcdonalds.server_responses;

import org.json.JSONObject;

public class KeepAliveResponse extends BaseServerRequestResponse
{

	@Override
	protected void parseData(JSONObject response) {}

}
