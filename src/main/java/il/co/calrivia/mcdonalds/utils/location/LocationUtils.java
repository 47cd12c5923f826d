package il.co.calrivia.mcdonalds.utils.location;

import android.content.Context;
import android.location.Location;

import il.co.calrivia.mcdonalds.R;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

	// Debug tag for the application
	public static final String APPTAG = "il.co.calrivia.mcdonalds";

	// Shared preferences file name
	public static final String SHARED_PREFERENCES = "il.co.calrivia.mcdonalds.location.SHARED_PREFERENCES";

	// Key in the shared preferences for the "updates requested" flag
	public static final String KEY_UPDATES_REQUESTED =  "il.co.calrivia.mcdonalds.location.KEY_UPDATES_REQUESTED";

	// An empty string
	public static final String EMPTY_STRING = new String();

	// Update frequency in seconds
	public static final int UPDATE_INTERVAL_IN_SECONDS = 60;

	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000L;

	// A fast frequency ceiling in milliseconds
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000L;

	// The fastest update frequency, in seconds
	public static final int FAST_CEILING_IN_SECONDS = 1;

	// Decode a Location Client result
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Get the latitude and longitude from the Location object returned by
	 * Location Services.
	 *
	 * @param currentLocation
	 *            A Location object containing the current location
	 * @return The latitude and longitude of the current location, or an empty
	 *         string if no location is available.
	 */
	public static String getLatLng(Context context, Location currentLocation) {
		// If the location is valid
		if (currentLocation != null) {
			// Return the latitude and longitude as strings
			return context.getString(R.string.latitude_longitude,
					currentLocation.getLatitude(),
					currentLocation.getLongitude());
		} else {
			// Callers get an empty string rather than null when there is no fix, so the result can
			// go straight into a view or a concatenation.
			return EMPTY_STRING;
		}
	}

}
