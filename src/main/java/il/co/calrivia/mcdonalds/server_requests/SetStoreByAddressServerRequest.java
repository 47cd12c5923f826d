/*
 * Sends an address to the setStoreByAddress API method, always with a progress dialog. One
 * constructor takes a NewAddressInput and flattens it into ten key=value fields, including
 * coordinates and a Google place ID. The other takes separate city, street and number strings and
 * flattens them into five. Both paths send the kosher and validateKosher keys, and the reply is
 * parsed into a SetStoreByAddressResponse.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.data.NewAddressInput;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.SetStoreByAddressResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SetStoreByAddressServerRequest extends ServerRequest {

    private static final String apiMethod = "setStoreByAddress";

    private OnServerRequestDoneListener serverRequestDoneListener;

    private static final boolean showProgressDialog = true;

    private static final Class<?> classForGson = null;

    /**
     * getParams runs inside the super call, so it is static, and addressInput must be non-null or
     * construction fails with a NullPointerException.
     */
    public SetStoreByAddressServerRequest(BaseApplication baseApplication, NewAddressInput addressInput,
                                          boolean isKosher, boolean validateKosher, OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                getParams(addressInput,isKosher,validateKosher),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * Booleans go out as 1 or 0; for example, kosher true and validateKosher false yield kosher=1
     * and validateKosher=0. addressInput.getLatLng() must not return null, or the latitude read
     * throws NullPointerException. Null string fields are sent as the text null.
     */
    private static String[] getParams(NewAddressInput addressInput, boolean isKosher, boolean validateKosher) {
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
        parameters[9] = "validateKosher" + "=" + (validateKosher?"1":"0");

        return parameters;

    }
    /**
     * Unlike the first constructor, this one takes kosher as a ready-made string, and it reaches
     * the server unchanged.
     */
    public SetStoreByAddressServerRequest(BaseApplication baseApplication,String addressID, String streetText, String streetNumber, String isKosher, boolean validateKosher, OnServerRequestDoneListener serverRequestDoneListener){
        super(baseApplication,
                apiMethod,
                getParams(addressID, streetText, streetNumber, isKosher, validateKosher),
                showProgressDialog,
                classForGson,
                serverRequestDoneListener);

        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    /**
     * The addressID argument is sent under the key cityId. isKosher is passed through verbatim
     * with no 1/0 conversion. Only validateKosher is turned into 1 or 0.
     */
    private static String[] getParams(String addressID, String streetText, String streetNumber, String isKosher, boolean validateKosher) {

            String[] parameters = new String[5];

            parameters[0] = "cityId" + "=" + addressID;
            parameters[1] = "street" + "=" + streetText;
            parameters[2] = "streetNum" + "=" + streetNumber;
            parameters[3] = "kosher" + "=" + isKosher;
            parameters[4] = "validateKosher" + "=" + (validateKosher?"1":"0");

            return parameters;


    }



    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {

        SetStoreByAddressResponse setStoreByAddressResponse = new SetStoreByAddressResponse();
        setStoreByAddressResponse = setStoreByAddressResponse.createResponse(response);

        return setStoreByAddressResponse;
    }

    @Override
    protected Type getType() {

        Type type = new TypeToken<SetStoreByAddressResponse>(){}.getType();

        return type;

    }
}
