/*
 * Turns the "itemsArr" object of an order-items reply into a list of SavedOrderItem, sorted by
 * their natural ordering. parseData fetches the object, falling back to
 * Parser.createTempJsonObject, and getOrderItemsFromJson builds one item from each key's nested
 * object.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.SavedOrderItem;
import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class GetOrderItemsServerResponse extends BaseServerRequestResponse implements Serializable
{
	private ArrayList<SavedOrderItem> orderItems;

	@Override
	protected void parseData(JSONObject response)
	{
		JSONObject jsonObject = Parser.jsonParse(response, "itemsArr", Parser.createTempJsonObject());
		orderItems = getOrderItemsFromJson(jsonObject);
	}

	private ArrayList<SavedOrderItem> getOrderItemsFromJson(JSONObject jsonObject)
	{
		ArrayList<SavedOrderItem> savedItems = new ArrayList<>();
		Iterator<?> keys = jsonObject.keys();

		while( keys.hasNext() )
		{
			String key = (String) keys.next();
			try
			{
				JSONObject savedOrderItemObject = jsonObject.getJSONObject(key);
				LoggingHelper.d(savedOrderItemObject.toString());
				if ( savedOrderItemObject != null )
				{
					SavedOrderItem savedOrderItem = new SavedOrderItem( savedOrderItemObject );
					savedItems.add(savedOrderItem);
				}
			}
			catch (Exception e)
			{
				// A failure for one key, whether a non-object value or a throwing SavedOrderItem
				// constructor, is written to a file through FileUtils.saveException. That key is
				// skipped and the remaining keys still load.
				FileUtils.saveException(App.getInstance(), e, LoggingHelper.getMethodName());
			}
		}

		// Sorting makes the result independent of the order in which the JSON keys are visited.
		Collections.sort(savedItems);

		return savedItems;
	}

	public ArrayList<SavedOrderItem> getOrderItems()
    {
        return orderItems;
    }
}
