/*
 * Sends a user address to the setUserAddress API method in several shapes. These are a
 * NewAddressInput, a saved address ID, a full delivery address with apartment, entrance, floor,
 * comment and phone, or a short city, street and number form. Each constructor picks a static
 * getParams overload by its argument types, stores the application and listener, and passes the
 * result to ServerRequest. The address-ID and full-address shapes also fix from to order_process
 * and append a setStore flag built by getSetStoreParam. buildResponse and getType map the reply to
 * SetUserAddressResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.NewAddressInput;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetUserAddressResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetUserAddressServerRequest extends ServerRequest {

    private static final String apiMethod = "setUserAddress";

    private BaseApplication baseApplication;

    private OnServerRequestDoneListener serverRequestDoneListener;

    private static final boolean showProgressDialog = true;

    private static final Class<?> classForGson = null;

    /**
     * Passes literal true in the extra boolean slot of ServerRequest. This is the slot
     * SetStoreServerRequest fills with its showGeneralErrorMessage flag. The progress dialog comes
     * from the class constant, which is true.
     */
    public SetUserAddressServerRequest(BaseApplication baseApplication, NewAddressInput addressInput,
                                       boolean isKosher, final String from, OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                getParams(addressInput,isKosher,from),
                showProgressDialog,
                true,
                classForGson,
                serverRequestDoneListener);

        this.baseApplication = baseApplication;

        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Produces ten entries. Compared with the NewAddressInput form in
     * SetStoreByAddressServerRequest, it sends the caller's from in place of validateKosher and
     * adds no setStore flag. getLatLng() must be non-null, and a null from is sent as from=null.
     */
    private static String[] getParams(NewAddressInput addressInput, boolean isKosher, final String from) {

        String[] parameters = new String[10];

        parameters[0] = "address" + "=" + addressInput.getTitle();
        parameters[1] = "free_text_address_input" + "=" + (addressInput.isFreeTextInputTitle()?"1": "0");
        parameters[2] = "lat" + "=" + addressInput.getLatLng().latitude;
        parameters[3] = "lng" + "=" + addressInput.getLatLng().longitude;
        parameters[4] = "google_place_id" + "=" + addressInput.getPlaceId();
        parameters[5] = "cityName" + "=" + addressInput.getCity();
        parameters[6] = "street" + "=" + addressInput.getStreet();
        parameters[7] = "streetNum" + "=" + addressInput.getStreetNum();
        parameters[8] = "kosher" + "=" + (isKosher?"1":"0");

        parameters[9] = "from" + "=" + from;

        return parameters;

    }

    /**
     * The argument types select the four-argument getParams. That overload sends the address ID,
     * kosher and validateKosher as 1 or 0, from fixed to order_process, and the setStore flag. It
     * also passes true in the same extra boolean slot as the first constructor.
     */
    public SetUserAddressServerRequest(BaseApplication baseApplication,String addressID, boolean isKosher, boolean validateKosher, boolean checkStoreStatus, OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                getParams(addressID,isKosher,validateKosher, checkStoreStatus),
                showProgressDialog,
                true,
                classForGson,
                serverRequestDoneListener);

        this.baseApplication = baseApplication;

        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * This constructor takes apartmentNum, floor, enterNum in that order, while the delegate
     * expects apartmentNum, enterNum, floor. The call therefore swaps the last two so each value
     * lands on its own key. The progress dialog is forced on.
     */
    public SetUserAddressServerRequest(BaseApplication baseApplication,
                                       String cityID, String street, String streetNumber,
                                       String isKosher, String apartmentNum,
                                       String floor, String enterNum, String comment,
                                       String phone, boolean checkStoreStatus, OnServerRequestDoneListener serverRequestDoneListener) {

        this(baseApplication, cityID, street, streetNumber, isKosher, apartmentNum,
                enterNum, floor, comment, phone, checkStoreStatus, true, serverRequestDoneListener);
    }


    /**
     * Because isKosher is a String here, overload resolution picks the String version of
     * getParams. kosher is sent unchanged and from is fixed to order_process.
     */
    public SetUserAddressServerRequest(BaseApplication baseApplication,
                                       String cityID, String street, String streetNumber,
                                       String isKosher, String apartmentNum,
                                       String enterNum, String floor, String comment,
                                       String phone, boolean checkStoreStatus,boolean showProgressDialog ,
                                       OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                getParams(cityID,street,streetNumber,isKosher,apartmentNum,enterNum,floor,comment,phone, checkStoreStatus),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener);

        this.baseApplication = baseApplication;

        this.serverRequestDoneListener = serverRequestDoneListener;
    }




    /**
     * The progress dialog is forced on. The boolean isKosher selects the five-argument getParams,
     * which sends kosher as 1 or 0 together with the caller's from.
     */
    public SetUserAddressServerRequest(BaseApplication baseApplication, String cityID, String street, String streetNumber, boolean isKosher, String from, OnServerRequestDoneListener onServerRequestDoneListener) {
        super(baseApplication,
                apiMethod,
                getParams(cityID,street,streetNumber,isKosher,from),
                true,
                classForGson,
                onServerRequestDoneListener);

        this.serverRequestDoneListener = onServerRequestDoneListener;
        this.baseApplication = baseApplication;
    }


    /**
     * Five fixed entries with no setStore flag. A null from becomes from=null.
     */
    private static String[] getParams(String cityID, String street, String streetNumber, boolean isKosher, String from) {
        String[] parameters = new String[5];

        parameters[0] = "cityId" + "=" + cityID;
        parameters[1] = "street" + "=" + street;
        parameters[2] = "streetNum" + "=" + streetNumber;
        parameters[3] = "kosher" + "=" + (isKosher?"1":"0");
        parameters[4] = "from" + "=" + from;

        return parameters;
    }


    /**
     * Here kosher is concatenated from a boolean, so it goes out as true or false rather than 1 or
     * 0. Otherwise the keys match the String overload below.
     */
    private static String[] getParams(String cityID, String street, String streetNumber, boolean isKosher,  String apartmentNum,  String enterNum,  String floor, String comment, String phone, boolean checkStoreStatus) {


            String[] parameters = new String[11];

            parameters[0] = "cityId" + "=" + cityID;
            parameters[1] = "street" + "=" + street;
            parameters[2] = "streetNum" + "=" + streetNumber;
            parameters[3] = "kosher" + "=" + isKosher;
            parameters[4] = "apartmentNum" + "=" + apartmentNum;
            parameters[5] = "enterNum" + "=" + enterNum;
            parameters[6] = "floorNum" + "=" + floor;
            parameters[7] = "comments" + "=" + comment;
            parameters[8] = "phone" + "=" + phone;
            // In this shape from is always order_process, whatever the caller passed elsewhere.
            parameters[9] = "from" + "=" + "order_process";
        // The eleventh entry is setStore=1 or setStore=0, depending on checkStoreStatus.
        parameters[10] = getSetStoreParam(checkStoreStatus);

        return parameters;

    }

    /**
     * Same eleven keys as the boolean overload, but kosher is sent exactly as the caller's string.
     * A null string becomes kosher=null.
     */
    private static String[] getParams(String cityID, String street, String streetNumber, String isKosher,  String apartmentNum,  String enterNum,  String floor, String comment, String phone, boolean checkStoreStatus) {


            String[] parameters = new String[11];

            parameters[0] = "cityId" + "=" + cityID;
            parameters[1] = "street" + "=" + street;
            parameters[2] = "streetNum" + "=" + streetNumber;
            parameters[3] = "kosher" + "=" + isKosher;
            parameters[4] = "apartmentNum" + "=" + apartmentNum;
            parameters[5] = "enterNum" + "=" + enterNum;
            parameters[6] = "floorNum" + "=" + floor;
            parameters[7] = "comments" + "=" + comment;
            parameters[8] = "phone" + "=" + phone;
            parameters[9] = "from" + "=" + "order_process";
        parameters[10] = getSetStoreParam(checkStoreStatus);

        return parameters;

    }

    /**
     * Five entries for a saved address: kosher and validateKosher become 1 or 0, from is fixed to
     * order_process, and setStore comes last.
     */
    private static String[] getParams(String addressId, boolean isKosher, boolean validateKosher, boolean checkStoreStatus) {
            String[] parameters = new String[5];

            parameters[0] = "addressId" + "=" + addressId;
            parameters[1] = "kosher" + "=" + (isKosher?"1":"0");
            parameters[2] = "validateKosher" + "=" + (validateKosher?"1":"0");
            parameters[3] = "from" + "=" + "order_process";
            parameters[4] = getSetStoreParam(checkStoreStatus);


        return parameters;

    }

    /**
     * Same as the previous overload without validateKosher, giving four entries, with setStore
     * last.
     */
    private static String[] getParams(String addressId, boolean isKosher, boolean checkStoreStatus) {
            String[] parameters = new String[4];

            parameters[0] = "addressId" + "=" + addressId;
            parameters[1] = "kosher" + "=" + (isKosher?"1":"0");
            parameters[2] = "from" + "=" + "order_process";
            parameters[3] = getSetStoreParam(checkStoreStatus);

        return parameters;

    }

    /**
     * Maps true to setStore=1 and false to setStore=0.
     */
    private static String getSetStoreParam(boolean checkStoreStatus) {
        int doCheck = 0;
        if(checkStoreStatus)
            doCheck = 1;

        return "setStore" + "=" + doCheck;
    }


    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new SetUserAddressResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<SetUserAddressResponse>(){}.getType();
    }
}
