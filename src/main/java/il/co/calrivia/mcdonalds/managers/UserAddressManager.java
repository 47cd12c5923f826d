/*
 * Drives the add-address screens. It pushes an address-entry fragment, optionally a map-picking
 * fragment, and then either saves the address on the server or hands it to the delivery-store
 * selection flow. One AddAddressFlowCallback from getAddAddressFlowCallback is given to every
 * fragment it pushes, so the entry and map screens report through the same object and end in the
 * same listener. Server responses replace the session user's saved-address list, and the update
 * path also re-selects the current order's address by its returned id. The screen to return to is
 * captured before the first push so the back stack can later be cleared down to it.
 */
package il.co.calrivia.mcdonalds.managers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.NewAddressInput;
import il.co.calrivia.mcdonalds.data.Order;
import il.co.calrivia.mcdonalds.data.SavedAddress;
import il.co.calrivia.mcdonalds.data.User;
import il.co.calrivia.mcdonalds.fragments.AddNewAddressFragment;
import il.co.calrivia.mcdonalds.fragments.ExtraAddressDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.SavedAddressesFragment;
import il.co.calrivia.mcdonalds.fragments.SelectLocationOnMapFragment;
import il.co.calrivia.mcdonalds.server_request_data.GetStoresByAddressRequestData;
import il.co.calrivia.mcdonalds.server_requests.SetUserAddressServerRequest;
import il.co.calrivia.mcdonalds.server_requests.UpdateUserAddressServerRequest;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUserAddressResponse;
import il.co.calrivia.mcdonalds.server_responses.UpdateUserAddressResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

import java.util.List;

public class UserAddressManager extends BaseManager {

    /**
     * The three outcomes an address-entry or map screen can report: a usable address, an address
     * whose location needs confirming on the map, or a request to pick a point on the map from
     * scratch.
     */
    public interface AddAddressFlowCallback {

        void onAddressSelected(NewAddressInput newAddressInput);
        void onInaccurateAddressSelected(NewAddressInput newAddressInput);
        void onPickFromMap();
    }

    public interface OnAddressSelectedListener {
        void OnAddressSelected(NewAddressInput newAddressInput);
    }

    /**
     * Created lazily by getInstance; the App given on the first call is the one kept, and
     * arguments on later calls are ignored.
     */
    private static UserAddressManager userAddressManager;
    /**
     * Returned by getSortOrder.
     */
    private static final int SORT_ORDER = 1031;

    private UserAddressManager(App app) {
        super(app);
    }

    public static UserAddressManager getInstance(App app) {
        if (userAddressManager == null) {
            userAddressManager = new UserAddressManager(app);
        }
        return userAddressManager;
    }

    /**
     * The return point is read before anything is pushed, because afterwards the showing fragment
     * would be the add-address screen itself. When the flow starts from the account screen the
     * address is saved on the server with comingFrom "user_account"; otherwise no save happens
     * here and the address goes straight into delivery-store selection.
     */
    public void startNewAddressFlow(boolean isComingFromKosherFlow, boolean isComingFromMyAccount, OrderTypeManager.OnStoreSelectedListener onStoreSelectedListener) {

        Fragment fragmentToReturnTo = getFragmentToReturnTo();

        pushAddNewAddressFragment(getAddAddressFlowCallback(new OnAddressSelectedListener() {
            @Override
            public void OnAddressSelected(NewAddressInput newAddressInput) {
                if (isComingFromMyAccount) {
                    sendSetUserAddressServerRequest(newAddressInput, isComingFromKosherFlow, "user_account", isComingFromMyAccount, fragmentToReturnTo);
                } else {
                    app.getChooseDeliveryStoreFlowManager().startDeliveryStoreSelectionFlow(new GetStoresByAddressRequestData(newAddressInput), onStoreSelectedListener, fragmentToReturnTo);
                }
            }
        }));
    }

    private void pushAddNewAddressFragment(AddAddressFlowCallback addAddressFlowCallback) {
        AddNewAddressFragment addNewAddressFragment = new AddNewAddressFragment();
        addNewAddressFragment.setOnAddressSelectedListener(addAddressFlowCallback);
        app.getCurrentActivity().pushFragments(addNewAddressFragment, true, true);
    }

    /**
     * A non-null position is passed as the "inaccurate_address_coords" argument; a null one, as
     * from onPickFromMap, leaves the bundle empty.
     */
    private void pushSelectLocationOnMapFragment(LatLng inaccurateAddressCoords, AddAddressFlowCallback addAddressFlowCallback) {
        Bundle bundle = new Bundle();
        if (inaccurateAddressCoords != null) {
            bundle.putParcelable("inaccurate_address_coords", inaccurateAddressCoords);
        }
        SelectLocationOnMapFragment selectLocationOnMapFragment = new SelectLocationOnMapFragment();
        selectLocationOnMapFragment.setOnAddressSelectedListener(addAddressFlowCallback);
        selectLocationOnMapFragment.setArguments(bundle);
        app.getCurrentActivity().pushFragments(selectLocationOnMapFragment, true, true);
    }

    /**
     * Nothing is pushed when the current order has no selected saved address. On submit the edited
     * address goes to the server, and extraAddressDetailsCallback fires only after a successful
     * response that carries a saved-address list.
     */
    public void pushExtraAddressDetailsFragment(final ExtraAddressDetailsCallback extraAddressDetailsCallback) {
        if (app.getCurrentSessionData().getCurrentOrder().getSelectedSavedAddress() == null) {
            return;
        }

        ExtraAddressDetailsFragment extraAddressDetailsFragment = new ExtraAddressDetailsFragment();
        extraAddressDetailsFragment.setOnExtraAddressDetailsResultListener(new ExtraAddressDetailsFragment.OnExtraAddressDetailsResultListener() {
            @Override
            public void onSubmit(SavedAddress savedAddress) {
                sendUpdateUserAddressRequest(savedAddress, extraAddressDetailsCallback);
            }
        });
        app.getCurrentActivity().pushFragments(extraAddressDetailsFragment, true, false);
    }

    /**
     * A null listener makes onAddressSelected a no-op. The two map cases pass this same callback
     * to the map fragment, so a point chosen there reaches the same listener, and another
     * inaccurate pick there pushes a further map screen.
     */
    private AddAddressFlowCallback getAddAddressFlowCallback(final OnAddressSelectedListener onAddressSelectedListener) {
        return new AddAddressFlowCallback() {
            @Override
            public void onAddressSelected(NewAddressInput newAddressInput) {
                if (onAddressSelectedListener != null) {
                    onAddressSelectedListener.OnAddressSelected(newAddressInput);
                }
            }

            @Override
            public void onInaccurateAddressSelected(NewAddressInput newAddressInput) {
                pushSelectLocationOnMapFragment(newAddressInput.getLatLng(), this);
            }

            @Override
            public void onPickFromMap() {
                pushSelectLocationOnMapFragment(null, this);
            }
        };
    }

    /**
     * On success the user's saved addresses are replaced from the response, and a
     * SavedAddressesFragment is built carrying whether the flow came from the account screen. The
     * back stack is cleared to fragmentToReturnTo first, when there is one, so the new list is
     * pushed above the return point instead of above the add-address and map screens.
     */
    private void sendSetUserAddressServerRequest(NewAddressInput newAddressInput, boolean isComingFromKosherFlow, String comingFrom, final boolean isComingFromMyAccount, final Fragment fragmentToReturnTo) {
        SetUserAddressServerRequest setUserAddressServerRequest = new SetUserAddressServerRequest(app, newAddressInput, isComingFromKosherFlow, comingFrom, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object data) {

                SetUserAddressResponse setUserAddressResponse = (SetUserAddressResponse) data;

                User user = app.getCurrentSessionData().getUser();
                user.setSavedAddresses(setUserAddressResponse.getSavedAddresses());

                SavedAddressesFragment savedAddressesFragment = new SavedAddressesFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isComingFromMyAccountFragment", isComingFromMyAccount);
                savedAddressesFragment.setArguments(bundle);

                if (fragmentToReturnTo != null) {
                    app.getCurrentActivity().clearBackstackToFragment(fragmentToReturnTo);
                }
                app.getCurrentActivity().pushFragments(savedAddressesFragment, true, false);
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse serverRequestFailureResponse) {

            }
        });

        app.sendRequest(setUserAddressServerRequest);
    }

    /**
     * Only a response with a non-null saved-address list changes anything. In that case the list
     * is replaced before the order's selection is set, because the selection is looked up by id in
     * the new list, and only then is the caller told.
     */
    private void sendUpdateUserAddressRequest(SavedAddress savedAddressToSend, final ExtraAddressDetailsCallback extraAddressDetailsCallback) {
        UpdateUserAddressServerRequest updateUserAddressServerRequest = new UpdateUserAddressServerRequest(app, savedAddressToSend, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, Object data) {
                UpdateUserAddressResponse updateUserAddressResponse = (UpdateUserAddressResponse) data;

                if (updateUserAddressResponse.getSavedAddresses() != null) {
                    User user = app.getCurrentSessionData().getUser();

                    user.setSavedAddresses(updateUserAddressResponse.getSavedAddresses());
                    setSelectedAddressToCurrentOrder(updateUserAddressResponse.getAddressId());

                    if (extraAddressDetailsCallback != null) {
                        extraAddressDetailsCallback.onExtraDetailsAdded();
                    }
                }
            }

            @Override
            public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse serverRequestFailureResponse) {
            }
        });

        app.sendRequest(updateUserAddressServerRequest);
    }

    /**
     * If no saved address has the given id, the order's selection becomes null. Nothing happens
     * when either the order or the user is missing, and any exception from the lookup or setter is
     * printed and swallowed.
     */
    public void setSelectedAddressToCurrentOrder(int addressId) {
        Order currentOrder = app.getCurrentSessionData().getCurrentOrder();
        User user = app.getCurrentSessionData().getUser();
        if (currentOrder != null && user != null) {
            try {
                currentOrder.setSelectedSavedAddress(getSavedAddressById(user.getSavedAddresses(), addressId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan that returns the first address whose id matches; a null list or no match gives
     * null.
     */
    private SavedAddress getSavedAddressById(List<SavedAddress> savedAddresses, int addressId) {

        if (savedAddresses == null) {
            return null;
        }

        for (SavedAddress savedAddress : savedAddresses) {
            if (savedAddress.getId() == addressId) {
                return savedAddress;
            }
        }
        return null;
    }

    /**
     * When the saved-addresses list is showing, the fragment at stack size minus two is returned
     * instead (position 2 in a stack of 4). That makes the return point a screen other than the
     * list that is showing.
     */
    private Fragment getFragmentToReturnTo() {
        Fragment fragmentShowing = app.getCurrentActivity().getFragmentShowing();
        if (fragmentShowing instanceof SavedAddressesFragment) {

            return app.getCurrentActivity().getFragmentFromBackstack(app.getCurrentActivity().getFragmentsStackSize() - 2);
        }

        return fragmentShowing;
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    /**
     * Called after extra address details have been saved and the order's address re-selected.
     */
    public interface ExtraAddressDetailsCallback {
        void onExtraDetailsAdded();
    }
}
