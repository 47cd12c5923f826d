// Stand-in for the Places SDK's entry point (Places, and the PlacesClient it hands out): Google's places
// service can't be reached here. The client answers autocomplete and place look-ups from a small address
// list (the "addresses" of server-data/delivery.json on the class path, the stand-in server's data).
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initializeWithNewPlacesApiEnabled(Context context, String key) {
        initializeWithNewPlacesApiEnabled(context, key, Locale.getDefault());
    }

    /**
     * The locale and context are ignored here; the stub only keeps the key.
     */
    public static synchronized void initializeWithNewPlacesApiEnabled(Context context, String key, Locale locale) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static synchronized void deinitialize() {
        apiKey = null;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(), new Class<?>[] {PlacesClient.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "findAutocompletePredictions":
                            return autocomplete((FindAutocompletePredictionsRequest) args[0]);
                        case "fetchPlace":
                            return fetchPlace((FetchPlaceRequest) args[0]);
                        case "toString":
                            return "PlacesClient(stand-in)";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static List<JSONObject> addresses() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        try (InputStream in = Places.class.getClassLoader().getResourceAsStream("server-data/delivery.json")) {
            // Without the resource the list is empty, so every query finds nothing and every
            // look-up fails.
            if (in == null) {
                return list;
            }
            JSONArray arr = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray("addresses");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                list.add(arr.getJSONObject(i));
            }
        }
        return list;
    }

    /** The addresses whose text holds every word of the query, nearest to the origin first when there is one. */
    private static Task<FindAutocompletePredictionsResponse> autocomplete(FindAutocompletePredictionsRequest request) {
        try {
            // Only the query and origin are read; the request's location bias or restriction,
            // countries, type filter and session token are ignored, unlike the service.
            String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT).trim();
            LatLng origin = request.getOrigin();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (JSONObject a : addresses()) {
                String text = (a.optString("title") + " " + a.optString("city")).toLowerCase(Locale.ROOT);
                boolean matches = !query.isEmpty();
                for (String word : query.split("[\\s,]+")) {
                    matches &= text.contains(word);
                }
                if (!matches) {
                    continue;
                }
                AutocompletePrediction.Builder p = AutocompletePrediction.builder(a.optString("place_id"))
                        .setPrimaryText(a.optString("street") + " " + a.optString("number"))
                        .setSecondaryText(a.optString("city"))
                        .setFullText(a.optString("title"))
                        .setTypes(Arrays.asList("street_address", "geocode"));
                if (origin != null) {
                    p.setDistanceMeters((int) Math.round(distance(origin.latitude, origin.longitude, a.optDouble("lat"), a.optDouble("lng"))));
                }
                predictions.add(p.build());
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        try {
            for (JSONObject a : addresses()) {
                if (a.optString("place_id").equals(request.getPlaceId())) {
                    List<AddressComponent> components = Arrays.asList(
                            AddressComponent.builder(a.optString("number"), Arrays.asList("street_number")).build(),
                            AddressComponent.builder(a.optString("street"), Arrays.asList("route")).build(),
                            AddressComponent.builder(a.optString("city"), Arrays.asList("locality", "political")).build());
                    // Every field is filled whatever the request's field list names, where the
                    // service returns only the fields asked for.
                    Place place = Place.builder()
                            .setId(a.optString("place_id"))
                            .setFormattedAddress(a.optString("title"))
                            .setLocation(new LatLng(a.optDouble("lat"), a.optDouble("lng")))
                            .setAddressComponents(AddressComponents.newInstance(components))
                            .build();
                    return Tasks.forResult(FetchPlaceResponse.newInstance(place));
                }
            }
            // For an unknown id the service fails with an ApiException; this stub fails with an
            // IllegalArgumentException instead.
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: " + request.getPlaceId()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
