/*
 * Lets the user pick an address by panning a map under a fixed center pin, then hands the chosen
 * point to a host callback. Once the map is ready, the camera moves to the first location fix, to
 * coordinates passed in the arguments, or to a default view. From then on, camera listeners lift
 * the pin while the map moves and, one second after it stops, reverse-geocode the map center on a
 * background thread. Results come back on the UI thread, where a generation counter drops stale
 * ones, then fill the subtitle and enable the continue button. Continue may first show an
 * explanation popup, then opens a title dialog and passes the built NewAddressInput to the
 * callback set through setOnAddressSelectedListener.
 */
package il.co.calrivia.mcdonalds.fragments;

import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseDialog;
import il.co.calrivia.mcdonalds.base.McdonaldsBaseFragment;
import il.co.calrivia.mcdonalds.custom_views.ContinueButtonView;
import il.co.calrivia.mcdonalds.custom_views.InmanageTextView;
import il.co.calrivia.mcdonalds.data.NewAddressInput;
import il.co.calrivia.mcdonalds.dialogs.InputAddressTitleDialog;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.MyLocationManager;
import il.co.calrivia.mcdonalds.managers.UserAddressManager;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import li.co.inmanage.mcdonalds.translate.AddressTranslate;

public class SelectLocationOnMapFragment extends McdonaldsBaseFragment {

    /**
     * Debounce delay in milliseconds between the camera going idle and the reverse-geocode search
     * starting.
     */
    private static final long TIME_BETWEEN_SAMPLES = 1000;

    /**
     * Argument key for a parcelable LatLng; when present the map opens there instead of at the
     * user's fix, the pinpoint title is shown and the explanation popup is suppressed.
     */
    public static final String KEY_INACCURATE_ADDRESS_COORDS = "inaccurate_address_coords";

    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * True between the first camera-move event and the next idle event, so the pin is lifted only
     * once per gesture rather than on every move callback.
     */
    private boolean isMoving;
    private ImageView ivMarker, ivShadow;
    private CardView btnMyLocation;
    private ImageView btnMyLocationAlternate;

    private InmanageTextView tvTitle, tvInputDescription, tvSubtitle;
    private ContinueButtonView btnContinue;

    /**
     * Stays null unless the arguments carry KEY_INACCURATE_ADDRESS_COORDS; several branches below
     * test it to tell the pinpoint flow from the normal one.
     */
    private LatLng inaccurateAddressMapCoords;

    private UserAddressManager.AddAddressFlowCallback addAddressFlowCallback;

    /**
     * Last geocoding result accepted on the UI thread, or null after a failed lookup;
     * buildNewAddressInput falls back to empty strings when it is null.
     */
    private Address selectedAddress;
    private Handler delayedSearchHandler;
    /**
     * The most recently posted search task, kept so the next idle event can cancel it before it
     * runs.
     */
    private Runnable runnable;
    /**
     * Incremented for each search started; a result is applied only if its captured value still
     * equals this field, so only the newest search can update the UI.
     */
    private int searchGeneration;

    /**
     * Most recent fix from the location manager; the my-location buttons do nothing while it is
     * still null.
     */
    private Location currentLocation;

    private boolean shouldShowExplanationPopup = false;

    /**
     * Marks the next camera-idle event as the end of the programmatic opening move, which usually
     * must not trigger a search; set just before each opening animateCamera and cleared on idle.
     */
    private boolean isInitialMove = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingHelper.entering();
        // Arguments are read first because initTexts chooses the title from
        // inaccurateAddressMapCoords.
        if (getArguments() != null && getArguments().containsKey(KEY_INACCURATE_ADDRESS_COORDS)) {
            inaccurateAddressMapCoords = getArguments().getParcelable(KEY_INACCURATE_ADDRESS_COORDS);
        }
        View view = initLayout(inflater, container);
        initViews(view);
        initMap(view, savedInstanceState);
        initTexts();
        initListeners();

        // The handler is bound to the main looper, so the debounced search tasks start on the UI
        // thread and can read the camera position.
        delayedSearchHandler = new Handler(Looper.getMainLooper());
        // The popup is offered only in the normal flow; with pinpoint coordinates this stays false
        // regardless of the server flag.
        shouldShowExplanationPopup = app().getCurrentSessionData().getGeneralDeclarationResponse().shouldShowChooseFromMapExplanationPopup() && inaccurateAddressMapCoords == null;
        return view;
    }

    @Override
    public View initLayout(LayoutInflater inflater, ViewGroup container) {
        // Picks the LTR layout variant when the time manager reports left-to-right; otherwise the
        // default layout is used.
        if (app().getTimeManager().isLTR()) {
            return inflater.inflate(R.layout.fragment_select_location_on_map_ltr, container, false);
        }
        return inflater.inflate(R.layout.fragment_select_location_on_map, container, false);
    }

    private void initViews(View view) {
        tvTitle = (InmanageTextView) view.findViewById(R.id.tvTitle);
        tvSubtitle = (InmanageTextView) view.findViewById(R.id.tvSubtitle);
        btnContinue = (ContinueButtonView) view.findViewById(R.id.btnContinue);
        ivMarker = (ImageView) view.findViewById(R.id.ivMarker);
        ivShadow = (ImageView) view.findViewById(R.id.ivShadow);
        btnMyLocation = (CardView) view.findViewById(R.id.btnMyLocation);
        btnMyLocationAlternate = view.findViewById(R.id.btnMyLocationAlternate);
        tvInputDescription = view.findViewById(R.id.tvInputDescription);
        // Continue starts disabled and stays so until a search returns a non-empty address.
        btnContinue.setDisabled(true);
    }

    private void initTexts() {
        AddressTranslate addressTranslate = getTranslators().getAddressTranslate();

        if (inaccurateAddressMapCoords != null) {
            tvTitle.setText(addressTranslate.getMobile_new_address_pinpoint_location_map_title());
        } else {
            tvTitle.setText(addressTranslate.getMobile_new_map_address_main_title());
        }
        // This error text starts hidden in the layout and is shown by tapping continue while it is
        // disabled.
        tvInputDescription.setText(addressTranslate.getWeb_mobile_new_map_address_button_error());
        btnContinue.setText(addressTranslate.getMobile_new_map_address_confirm_button());
    }

    private void initListeners() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: disabled shows the hint; without location permission or GPS, and
                // with the popup flag set, the user confirms through a popup first; otherwise the
                // address is submitted at once.
                if (btnContinue.isDisabled()) {
                    tvInputDescription.setVisibility(View.VISIBLE);
                } else if (!(app().getLocationManager().haveLocationPermissionsGranted() && app().getLocationManager().isGpsAvailble()) && shouldShowExplanationPopup) {
                    showExplanationPopup();
                } else {
                    onAddressSubmitted(buildNewAddressInput());
                }
            }
        });

        btnMyLocation.setOnClickListener(view -> {
            if (currentLocation != null) {
                // Zooms to level 18 on the latest fix; the two buttons do the same and only one is
                // visible, chosen by API level in onMapReady.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 18f);
                googleMap.animateCamera(cameraUpdate);
            }
        });

        btnMyLocationAlternate.setOnClickListener(view -> {
            if (currentLocation != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 18f);
                googleMap.animateCamera(cameraUpdate);
            }
        });
    }

    /**
     * Takes the coordinates from the current camera target, not from the geocoded address, so they
     * match the pin even if the address text is stale. The subtitle text becomes the proposed
     * title.
     */
    private NewAddressInput buildNewAddressInput() {
        return new NewAddressInput.Builder()
                .setLatLng(googleMap.getCameraPosition().target)
                .setTitle(tvSubtitle.getText().toString())
                .setStreet(selectedAddress != null ? selectedAddress.getThoroughfare() : "")
                .setStreetNum(selectedAddress != null ? selectedAddress.getSubThoroughfare() : "")
                .setCity(selectedAddress != null ? selectedAddress.getLocality() : "")
                .setIsFreeTextInputTitle(true)
                .build();
    }

    private void showExplanationPopup() {
        // Confirm submits the same address as the direct path; cancel simply dismisses and leaves
        // the user on the map.
        DialogHelper.showTwoChoiceTitleDialog(app(), "",
                getTranslators().getAddressTranslate().getFree_text_input_warning_popup(),
                new DialogButton(getTranslators().getAlertsTranslate().getBtnConfirm(),
                        getTranslators().getAlertsTranslate().getBtnCancel(),
                        false, new OnDialogClickListener() {
                    @Override
                    public void onDialogConfirmClicked(BaseDialog baseDialog) {
                        onAddressSubmitted(buildNewAddressInput());
                    }

                    @Override
                    public void onDialogCancelClicked(BaseDialog baseDialog) {
                    }
                }));
    }

    @Override
    public String getFragmentSimpleName() {
        return getClass().getSimpleName();
    }

    /**
     * MapView needs the host's lifecycle events forwarded to it; resume, destroy and low-memory
     * are passed through here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void initMap(View view, Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.mapView);
        // Must be called with the saved state before getMapAsync so the MapView can restore its
        // own state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                SelectLocationOnMapFragment.this.googleMap = googleMap;
                // Initializes the Maps SDK with the current activity before camera factories are
                // used.
                MapsInitializer.initialize(App.getInstance().getCurrentActivity());

                // With permission and GPS, the camera waits for the first fix; otherwise it moves
                // at once, either to the pinpoint coordinates or to the default view.
                if (app().getLocationManager().haveLocationPermissionsGranted() && app().getLocationManager().isGpsAvailble()) {
                    app().getLocationManager().fetchUserLocation(new MyLocationManager.OnLocationChangedListener() {

                        // Per-listener flag, so only the first fix moves the camera; later fixes
                        // only refresh currentLocation.
                        boolean isInitialSample = true;

                        @Override
                        public void onLocationChanged(Location location) {
                            if (isInitialSample) {
                                isInitialMove = true;
                                // In the pinpoint flow the fix is still used, to enable the blue
                                // dot and the my-location button, but the camera goes to the
                                // passed coordinates.
                                CameraUpdate cameraUpdate = inaccurateAddressMapCoords == null ?
                                        CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18f)
                                        : CameraUpdateFactory.newLatLngZoom(inaccurateAddressMapCoords, 18f);
                                SelectLocationOnMapFragment.this.googleMap.animateCamera(cameraUpdate);
                                // On API levels above Nougat the card button is shown; on Nougat
                                // and below the plain image button is used instead.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                    btnMyLocation.setVisibility(View.VISIBLE);
                                    btnMyLocationAlternate.setVisibility(View.GONE);
                                } else {
                                    btnMyLocation.setVisibility(View.GONE);
                                    btnMyLocationAlternate.setVisibility(View.VISIBLE);
                                }
                                googleMap.setMyLocationEnabled(true);
                                // The map's own my-location button is hidden because the layout
                                // supplies its own.
                                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                isInitialSample = false;
                            }

                            currentLocation = location;
                        }

                        @Override
                        public void onProviderStatusChanged(MyLocationManager.LocationProvider provider, boolean isEnabled) {

                        }

                        @Override
                        public void onLocationCancelled(int errorCode) {

                        }
                    });
                } else {
                    if (inaccurateAddressMapCoords != null) {
                        isInitialMove = true;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(inaccurateAddressMapCoords, 18f);
                        SelectLocationOnMapFragment.this.googleMap.animateCamera(cameraUpdate);
                    } else {
                        isInitialMove = true;
                        // Default camera position when no location is available
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(31.767056, 35.213588), 8f);
                        SelectLocationOnMapFragment.this.googleMap.animateCamera(cameraUpdate);
                    }

                }

                // Listeners are attached only after the map exists, because they call into
                // googleMap.
                initMapListeners();
            }
        });
    }

    private void initMapListeners() {
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Lifts the pin only on the first move event of a gesture; later events just keep
                // isMoving true.
                if (!isMoving) {
                    animatePin(true);
                }
                isMoving = true;
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMoving = false;
                animatePin(false);

                // Cancels a search that is still waiting, so rapid pan-and-stop sequences produce
                // one search, one second after the last stop.
                if (runnable != null) {
                    delayedSearchHandler.removeCallbacks(runnable);
                }
                // The initial camera move only triggers a search when it was centered on the user's own location
                if (!isInitialMove || app().getLocationManager().haveLocationPermissionsGranted() && app().getLocationManager().isGpsAvailble() && inaccurateAddressMapCoords == null) {
                    delayedSearchHandler.postDelayed(runnable = () -> searchLocation(), TIME_BETWEEN_SAMPLES);
                }
                // Cleared after every idle, so only the first idle after the opening move is
                // treated specially.
                isInitialMove = false;
            }
        });
    }

    /**
     * Reverse-geocodes the camera center off the main thread, because getLocationInfo may block.
     */
    private void searchLocation() {
        Thread thread = new Thread(new Runnable() {

            // The field initializers run when the Runnable is built, on the calling UI thread, so
            // the target and the generation are captured before the worker starts.
            LatLng latLng = googleMap.getCameraPosition().target;
            int generation = ++searchGeneration;

            @Override
            public void run() {

                Address result = app().getLocationManager().getLocationInfo(latLng);

                if (result != null) {
                    app().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops stale results. Example: searches get generations 1 and 2; if 1
                            // finishes after 2, then 1 != 2 and it is ignored.
                            if (generation != searchGeneration) return;
                            selectedAddress = result;
                            // Joins the parts that are present. Example: street "Main", number
                            // "5", city "Town" gives "Main 5, Town"; with only the city it gives
                            // "Town" with no comma.
                            String address = "";
                            if (selectedAddress.getThoroughfare() != null) {
                                address += selectedAddress.getThoroughfare();
                            }
                            if (selectedAddress.getSubThoroughfare() != null) {
                                address += " " + selectedAddress.getSubThoroughfare();
                            }
                            if (selectedAddress.getLocality() != null) {
                                if (address.isEmpty()) {
                                    address += selectedAddress.getLocality();
                                } else {
                                    address += ", " + selectedAddress.getLocality();
                                }
                            }
                            tvSubtitle.setText(address);
                            // A result whose parts are all null yields an empty string, which
                            // keeps continue disabled.
                            btnContinue.setDisabled(address.isEmpty());
                            if (!address.isEmpty())
                                tvInputDescription.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    app().getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != searchGeneration) return;
                            // A failed lookup clears the previous address so continue cannot
                            // submit a stale one.
                            selectedAddress = null;
                            tvSubtitle.setText("");
                            btnContinue.setDisabled(true);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void animatePin(final boolean animateUp) {
        // Moves the pin 80 px up when lifting and back down when dropping over 100 ms; fillAfter
        // keeps it raised between the two animations.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, animateUp ? 0 : -80 ,
                animateUp ? -80 : 0);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The shadow swaps to its faded image while the pin is up and back to the solid
                // one when it drops.
                ivShadow.setImageResource(animateUp ?
                        R.drawable.marker_shadow_faded : R.drawable.marker_shadow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ivMarker.startAnimation(translateAnimation);
    }

    public void setOnAddressSelectedListener(UserAddressManager.AddAddressFlowCallback addAddressFlowCallback) {
        this.addAddressFlowCallback = addAddressFlowCallback;
    }

    /**
     * Lets the user edit the proposed title first; the callback gets the input only after the
     * dialog submits, and nothing is delivered if no callback was set.
     */
    private void onAddressSubmitted(NewAddressInput newAddressInput) {
        showInputAddressDialog(newAddressInput.getTitle(), new InputAddressTitleDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String title) {
                newAddressInput.setTitle(title);
                if (addAddressFlowCallback != null)
                    addAddressFlowCallback.onAddressSelected(newAddressInput);
            }
        });
    }

    private void showInputAddressDialog(String initialTitle, InputAddressTitleDialog.OnSubmitListener onSubmitListener) {
        new InputAddressTitleDialog(app().getCurrentActivity(),
                initialTitle,
                onSubmitListener).show();
    }
}
