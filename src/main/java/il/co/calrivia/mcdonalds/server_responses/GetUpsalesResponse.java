/*
 * Parses an upsale reply into a sorted list of Upsale items plus the "item_to_show" count, which
 * defaults to 0.
 */
package il.co.calrivia.mcdonalds.server_responses;

import il.co.calrivia.mcdonalds.data.Upsale;
import il.co.calrivia.mcdonalds.parse.Parser;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class GetUpsalesResponse extends BaseServerRequestResponse
{
	private ArrayList<Upsale> upsales;
	private int upsalesToShow;

	@Override
	protected void parseData(JSONObject response)
	{
		// The list is allocated before any check, so getUpsales returns an empty list rather than
		// null when there is nothing to show.
		upsales = new ArrayList<>();
		upsalesToShow =   Parser.jsonParse(response, "item_to_show", Integer.valueOf(0));

		// The comparison is on text: a "total_items" value of exactly "0" skips the item loop, and
		// any other string walks "itemsArr".
		if( ! Parser.jsonParse(response, "total_items", Parser.createTempString()).equals("0") )
		{
			JSONObject upsaleObject =  Parser.jsonParse(response, "itemsArr", new JSONObject());

			Iterator<?> keys = upsaleObject.keys();

			while( keys.hasNext() )
			{
				String key = (String) keys.next();
				JSONObject jsonUpsaleObject =  Parser.jsonParse(upsaleObject, key, new JSONObject());
				LoggingHelper.d(jsonUpsaleObject.toString());
				if ( jsonUpsaleObject != null )
				{
					Upsale upsale = new Upsale( jsonUpsaleObject );
					upsales.add(upsale);
				}
			}

			// The list is ordered by Upsale's natural ordering, not by JSON key order.
			Collections.sort(upsales);
		}
	}

    public ArrayList<Upsale> getUpsales()
    {
        return upsales;
    }

	public int getUpsalesToShow()
	{
		return upsalesToShow;
	}
}
