/*
 * Builds the request that finishes a payment. It sends the payment id, an optional token id,
 * optional card data and the useMcMoney flag, and builds replies as FinishBitPaymentResponse
 * objects. The only constructor takes both showMessage and showProgressDialog explicitly and
 * passes them to the base request.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.server_responses.FinishBitPaymentResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class FinishBitPayment extends ServerRequest {

    private static final String apiMethod = "finishBitPayment";
    private static final boolean showProgressDialog = true;
    private static final String CLASS_NAME = GetCartServerRequest.class.getSimpleName();
    private static final Class<?> classForGson = null;


    private OnServerRequestDoneListener serverRequestDoneListener;


    public FinishBitPayment(BaseApplication app, String paymentId, String tokenId, String data, boolean isUseMcMoney, boolean showMessage, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        // The constructor takes data before isUseMcMoney, but getParams expects them the other way
        // round, so this call reorders the two arguments.
        super(app, apiMethod, getParams(paymentId, tokenId, isUseMcMoney, data), showProgressDialog, showMessage, classForGson, serverRequestDoneListener);
        this.serverRequestDoneListener = serverRequestDoneListener;
    }

    private static String[] getParams(String paymentId, String tokenId, boolean isUseMcMoney, String userCardData) {

        // paymentId and useMcMoney are always sent, first and last; tokenId and data are sent only
        // when non-null and non-empty. For example, "p1", a null token, "d9" and true give
        // ["paymentId=p1", "data=d9", "useMcMoney=1"]. A null paymentId is still sent, as
        // "paymentId=null".
        ArrayList<String> params = new ArrayList<>();
        params.add("paymentId=" + paymentId);
        if (tokenId != null && !tokenId.isEmpty()) {
            params.add("tokenId=" + tokenId);
        }
        if (userCardData != null && !userCardData.isEmpty()) {
            params.add("data=" + userCardData);
        }
        params.add("useMcMoney=" + (isUseMcMoney ? "1" : "0"));
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new FinishBitPaymentResponse().createResponse(response);
    }


    @Override
    protected Type getType() {
        return new TypeToken<DoPaymentResponse>() {
        }.getType();
    }


}
