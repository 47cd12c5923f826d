/*
 * Sends the "addCoupon" call by appending the coupon id, coupon type and scanned QR text to the
 * order-field parameters the caller supplies. The shorter constructor defaults to showing a
 * progress dialog. When the parsing constructor of AddCuponResponse throws, buildResponse returns
 * an empty AddCuponResponse, so the caller gets a response object instead of an exception. getType
 * gives the same response type for Gson.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.AddCuponResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AddCuponServerRequest extends ServerRequest {

    //region Members

    private static final String CLASS_NAME = "AddCuponServerRequest";
    private static final String apiMethod = "addCoupon";
    private static final boolean showProgressDialog = true;

    //endregion

    //region ctor

    public AddCuponServerRequest(BaseApplication app,
                                 String couponType,
                                 String couponId,
                                 List<String> orderFieldsParams,
                                 String scannerResult,
                                 OnServerRequestDoneListener serRequestListener) {
        // Delegates with the class default of true for the progress dialog.
        this(app,
                couponType,
                couponId,
                orderFieldsParams,
                scannerResult,
                showProgressDialog,
                serRequestListener);
    }


    public AddCuponServerRequest(BaseApplication app,
                                 String couponType,
                                 String couponId,
                                 List<String> orderFieldsParams,
                                 String scannerResult,
                                 boolean showProgressDialog,
                                 OnServerRequestDoneListener serRequestListener) {
        // This request uses a wider super constructor than the other requests, passing true and
        // 2003 ahead of the null and the listener.
        super(app,
                apiMethod,
                getParams(couponType, couponId, orderFieldsParams, scannerResult),
                showProgressDialog,
                true,
                2003,
                null,
                serRequestListener);
    }

    //endregion

    //region Util

    private static String[] getParams(String couponType,
                                      String couponId,
                                      List<String> orderFieldsParams,
                                      String scannerResult) {

        // Appends to the list the caller passed in, so that list grows by three entries and must
        // be modifiable; an unmodifiable list throws UnsupportedOperationException. Passing the
        // same list twice would send two couponId entries.
        orderFieldsParams.add("couponId" + "=" + couponId);
        orderFieldsParams.add("couponType=" + couponType);
        orderFieldsParams.add("qr=" + scannerResult);
        return orderFieldsParams.toArray(new String[orderFieldsParams.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject jsonObject) {
        // Any exception raised while building the response from the JSON is swallowed here, and
        // the fallback below is returned instead.
        try {
            return new AddCuponResponse(jsonObject);
        } catch (Exception exp) {
            return new AddCuponResponse();
        }
    }

    //endregion

    //region Gson

    @Override
    protected Type getType() {
        return new TypeToken<AddCuponResponse>() {
        }.getType();
    }

    //endregion
}
