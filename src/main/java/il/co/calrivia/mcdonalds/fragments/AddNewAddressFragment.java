/*
 * Lets the user build a new address in one of three ways: typed text sent to Google Places
 * autocomplete, the device's current location turned into a street address, or a map picker
 * reached through the flow callback. Text of two or more characters fills a results list. Tapping
 * a result fetches that place's details and builds a NewAddressInput from its address components.
 * The chosen address is held in selectedAddress and reaches the callback only when the search
 * field's arrow is tapped, as either an accurate or an inaccurate address. currentLatLng is
 * fetched when the view is created and is passed along with each autocomplete query.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.graphics.Paint;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.adapters.AddressSearchResultsAdapter;
import il.co.calrivia.mcdonalds.adapters.BaseRecyclerAdapter;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.custom_views.RectangleEditTextSearch;
import il.co.calrivia.mcdonalds.data.AddressSearchResult;
import il.co.calrivia.mcdonalds.data.NewAddressInput;
import il.co.calrivia.mcdonalds.managers.MyLocationManager;
import il.co.calrivia.mcdonalds.managers.UserAddressManager;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.util.ArrayList;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.AddressTranslate;

public class AddNewAddressFragment extends McdonaldsBaseFragment {

    private InmanageTextView tvTitle, tvCurrentLocation, tvChooseFromMap, tvYourLocationRow, tvChooseFromMapRow;
    private RectangleEditTextSearch retSearch;
    private RecyclerView rvSearchResults;
    private RelativeLayout rlSearchResults, rlButtonRows, rlYourLocationRow, rlChooseOnMapRow;

    private AddressSearchResultsAdapter adapter;
    /**
     * Set by a tapped search result or by the current location, and reset to null whenever the
     * user edits the text while the field has focus; the arrow does nothing while it is null.
     */
    private NewAddressInput selectedAddress;

    /**
     * Stays null until a location fix arrives, so early queries are sent without a location.
     */
    private LatLng currentLatLng;

    /**
     * Decided when a result or the current location is chosen; it picks which callback method the
     * arrow calls.
     */
    private boolean inaccurateAddressSelected = false;

    /**
     * Must be set through setOnAddressSelectedListener, or the map and arrow taps have no effect.
     */
    private UserAddressManager.AddAddressFlowCallback addAddressFlowCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();

        // Views must be found before texts, listeners and the adapter use them; the location fetch
        // comes last because it answers later.
        View view = initLayout(inflater, container);
        initViews(view);
        initTexts();
        initListeners();
        initAdapters();
        initCurrentLatLng();

        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // The left-to-right flag from the time manager picks between the two layouts.
        if (app().getTimeManager().isLTR()) return inflater.inflate(R.layout.fragment_add_new_address_ltr, container, false);
        return inflater.inflate(R.layout.fragment_add_new_address, container, false);
    }

    private void initViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvCurrentLocation = view.findViewById(R.id.tvCurrentLocation);
        tvChooseFromMap = view.findViewById(R.id.tvChooseFromMap);
        retSearch = view.findViewById(R.id.retSearch);
        rvSearchResults = view.findViewById(R.id.rvSearchResults);
        rlSearchResults = view.findViewById(R.id.rlSearchResults);
        rlButtonRows = view.findViewById(R.id.rlButtonRows);
        rlYourLocationRow = view.findViewById(R.id.rlYourLocationRow);
        rlChooseOnMapRow = view.findViewById(R.id.rlChooseOnMapRow);
        tvYourLocationRow = view.findViewById(R.id.tvYourLocationRow);
        tvChooseFromMapRow = view.findViewById(R.id.tvChooseOnMapRow);

        // If the view is rebuilt while a selection is still held, the arrow is shown again so the
        // selection can be confirmed.
        if (selectedAddress != null) {
            retSearch.showArrow(true);
        }

        // Below Android O (API 26) the two link texts get their size set in code from a dimension
        // resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tvCurrentLocation.setTextSize(app().getCurrentActivity().getResources().getDimension(R.dimen.text_size_mcdonalds_regular_medium));
            tvChooseFromMap.setTextSize(app().getCurrentActivity().getResources().getDimension(R.dimen.text_size_mcdonalds_regular_medium));
        }
    }

    private void initTexts() {
        AddressTranslate translates = getTranslators().getAddressTranslate();

        tvTitle.setText(translates.getMobile_last_address_new_address());
        tvCurrentLocation.setText(translates.getMobile_new_address_current_location());
        // OR-ing in the underline flag keeps the paint flags the view already has.
        tvCurrentLocation.setPaintFlags(tvCurrentLocation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvChooseFromMap.setText(translates.getMobile_new_address_choose_new_address_from_map());
        tvChooseFromMap.setPaintFlags(tvChooseFromMap.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        retSearch.setHint(translates.getMobile_new_address_place_holder_text_field());
        retSearch.setErrorText(translates.getMobile_new_address_error_address());

        tvYourLocationRow.setText(translates.getMobile_new_address_current_location());
        tvChooseFromMapRow.setText(translates.getMobile_new_address_didnt_find_choose_from_map());
    }

    private void initListeners() {
        // The link text and the row both lead to the same current-location flow.
        tvCurrentLocation.setOnClickListener(v -> selectCurrentLocation());
        rlYourLocationRow.setOnClickListener(v -> selectCurrentLocation());

        tvChooseFromMap.setOnClickListener(v -> {
            if (addAddressFlowCallback != null) {
                addAddressFlowCallback.onPickFromMap();
            }
        });
        rlChooseOnMapRow.setOnClickListener(v -> {
            if (addAddressFlowCallback != null) {
                addAddressFlowCallback.onPickFromMap();
            }
        });

        retSearch.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cancelable only while it has text (set in afterTextChanged), so an
                // empty field ignores the cancel tap.
                if (retSearch.isCancelable()) {
                    retSearch.setText("");
                    retSearch.showError(false);
                    retSearch.showRedBorder(false);
                    retSearch.showArrow(false);
                }
            }
        });

        // An inaccurate address goes to onInaccurateAddressSelected with the keyboard left open.
        // An accurate one hides the keyboard and goes to onAddressSelected. Both paths need a
        // callback and a selection.
        retSearch.getIvArrow().setOnClickListener(v -> {
            if (inaccurateAddressSelected) {
                if (addAddressFlowCallback != null && selectedAddress != null) {
                    addAddressFlowCallback.onInaccurateAddressSelected(selectedAddress);
                }
            } else {
                if (addAddressFlowCallback != null && selectedAddress != null) {
                    app().hideKeyboard();
                    addAddressFlowCallback.onAddressSelected(selectedAddress);
                }
            }
        });

        retSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs for every change to the text, including setText calls made in code.
                boolean isInputNotEmpty = s.length() > 0;
                retSearch.setIsCancelable(isInputNotEmpty);
                // The focus check keeps code-driven setText calls made after clearFocus (see
                // selectCurrentLocation) from wiping the selection or starting a new query.
                if (retSearch.hasFocus()) {
                    retSearch.showArrow(false);
                    selectedAddress = null;
                    // One character hides the results; two or more, for example "ma", show the
                    // panel and start a query.
                    if (s.length() > 1) {
                        rlSearchResults.setVisibility(View.VISIBLE);
                        queryGoogleAutocomplete(s.toString());
                    } else {
                        rlSearchResults.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initAdapters() {
        // Starts with an empty list that queryGoogleAutocomplete replaces with each set of
        // results.
        adapter = new AddressSearchResultsAdapter(App.getInstance(), getTranslators().getAddressTranslate(), new ArrayList<>());

        adapter.setOnItemSelectedListener(new BaseRecyclerAdapter.OnItemSelectedListener<AddressSearchResult>() {
            @Override
            public void onItemSelected(AddressSearchResult item, int pos, View view) {
                // Shows "street, city" and moves the cursor to the end.
                retSearch.setText(item.getStreet() + ", " + item.getCity());
                retSearch.getEditText().setSelection(retSearch.getEditText().getText().length());
                // Hiding the results must come after setText: if the field is focused, setText
                // runs afterTextChanged, which shows the results panel again and starts a query.
                rlSearchResults.setVisibility(View.GONE);

                // Only the success path is handled here. Until it returns a place, selectedAddress
                // stays null and the arrow stays hidden.
                app().getLocationManager().fetchPlaceById(item.getPlaceId(), new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                        if (fetchPlaceResponse != null && fetchPlaceResponse.getPlace() != null) {
                            NewAddressInput.Builder builder = new NewAddressInput.Builder()
                                    .setTitle(item.getStreet() + ", " + item.getCity())
                                    .setLatLng(fetchPlaceResponse.getPlace().getLatLng())
                                    .setPlaceId(item.getPlaceId())
                                    .setIsFreeTextInputTitle(false);

                            // Each component fills the first field that matches one of its types:
                            // street_number gives the number, route the street, locality the city.
                            // A later component of the same type overwrites an earlier one.
                            if (fetchPlaceResponse.getPlace().getAddressComponents() != null) {
                                List<AddressComponent> componentsList = fetchPlaceResponse.getPlace().getAddressComponents().asList();
                                for (AddressComponent component : componentsList) {
                                    if (component.getTypes().contains("street_number")) {
                                        builder.setStreetNum(component.getName());
                                    } else if (component.getTypes().contains("route")) {
                                        builder.setStreet(component.getName());
                                    } else if (component.getTypes().contains("locality")) {
                                        builder.setCity(component.getName());
                                    }
                                }
                            }

                            selectedAddress = builder.build();

                            retSearch.showArrow(true);

                            // A result counts as inaccurate when its street text has no digit, for
                            // example "Main Street". It is also inaccurate when its first place
                            // type is not STREET_ADDRESS. "Main Street 5" typed as STREET_ADDRESS
                            // is accurate. A null or empty type list leaves only the digit check.
                            if (!item.getStreet().matches(".*\\d.*") || (item.getPlaceTypes() != null && !item.getPlaceTypes().isEmpty() && !item.getPlaceTypes().get(0).equals(Place.Type.STREET_ADDRESS))) {
                                inaccurateAddressSelected = true;
                            } else {
                                inaccurateAddressSelected = false;
                            }
                        }
                    }
                });

            }
        });

        LinearLayoutManager searchResultsLayoutManager = new LinearLayoutManager(App.getInstance().getCurrentActivity());
        // Items are stacked from the bottom of the list.
        searchResultsLayoutManager.setStackFromEnd(true);

        rvSearchResults.setLayoutManager(searchResultsLayoutManager);
        rvSearchResults.setAdapter(adapter);
    }

    /**
     * Clearing focus first matters: the setText below then does not reset selectedAddress or start
     * a query in afterTextChanged.
     */
    private void selectCurrentLocation() {
        rlSearchResults.setVisibility(View.GONE);

        app().hideKeyboard();
        retSearch.clearFocus();

        app().getLocationManager().fetchUserLocation(new MyLocationManager.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The fix is reverse-geocoded into an Address; if none is found, nothing is
                // selected, but the listener is still removed.
                Address address = app().getLocationManager().getLocationInfo(latLng);

                if (address != null) {
                    NewAddressInput.Builder builder = new NewAddressInput.Builder();
                    // The title is built from the parts that are present. For example, "Main
                    // Street", "5" and "Springfield" give "Main Street 5, Springfield". Without a
                    // street, the title starts with a space.
                    String title = "";
                    if (address.getThoroughfare() != null) {
                        title = title + address.getThoroughfare();
                        builder.setStreet(address.getThoroughfare());
                    }
                    if (address.getSubThoroughfare() != null) {
                        title = title + " " + address.getSubThoroughfare();
                        builder.setStreetNum(address.getSubThoroughfare());
                    }
                    if (address.getLocality() != null) {
                        title = title + ", " + address.getLocality();
                        builder.setCity(address.getLocality());
                    }

                    retSearch.setText(title);
                    retSearch.getEditText().setSelection(retSearch.getEditText().getText().length());

                    selectedAddress = builder.setTitle(title)
                            .setLatLng(latLng)
                            .setIsFreeTextInputTitle(false)
                            .build();

                    // The bias point is taken from the geocoded address, not from the raw fix.
                    currentLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                    // The current location is always treated as accurate.
                    inaccurateAddressSelected = false;
                    retSearch.showArrow(true);
                }

                // Removing itself makes this a one-shot request for a single fix.
                app().getLocationManager().removeOnLocationChangedListener(this);
            }

            @Override
            public void onLocationCancelled(int errorReason) {
            }

            @Override
            public void onProviderStatusChanged(MyLocationManager.LocationProvider provider, boolean isEnabled) {
            }
        });
    }

    private void queryGoogleAutocomplete(String search) {
        // Results are sorted by ascending distance. An empty list hides the list and shows the
        // current-location and map rows instead.
        App.getInstance().getGooglePlacesManager().getAddresses(search, currentLatLng, resultList -> {
            AddressSearchResult.sortByDistanceAsc(resultList);
            if (!resultList.isEmpty()) {
                rvSearchResults.setVisibility(View.VISIBLE);
                rlButtonRows.setVisibility(View.GONE);
            } else {
                rvSearchResults.setVisibility(View.GONE);
                rlButtonRows.setVisibility(View.VISIBLE);
            }
            adapter.setNewData(resultList);
        });
    }

    private void initCurrentLatLng() {
        // Without location permission or GPS, currentLatLng stays null for every query.
        if (app().getLocationManager().haveLocationPermissionsGranted() && app().getLocationManager().isGpsAvailble()) {

            app().getLocationManager().fetchUserLocation(new MyLocationManager.OnLocationChangedListener() {

                @Override
                public void onLocationChanged(Location location) {

                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    // One-shot: the listener is removed after the first fix.
                    app().getLocationManager().removeOnLocationChangedListener(this);
                }

                @Override
                public void onLocationCancelled(int errorReason) {

                }

                @Override
                public void onProviderStatusChanged(MyLocationManager.LocationProvider provider, boolean isEnabled) {

                }
            });
        }
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    public void setOnAddressSelectedListener(UserAddressManager.AddAddressFlowCallback listener) {
        addAddressFlowCallback = listener;
    }
}
