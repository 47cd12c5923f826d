/*
 * Builds the password change request, sending the old password and the new one entered twice.
 * Unlike the other requests here, it extends BaseServerRequest from the il.co.calrivia package.
 * Because of that, the listener is wrapped in a ServerRequestListenerAdapter, and that adapter's
 * static helpers pack the parameters and progress-dialog option before they reach the base
 * constructor. Replies are turned into ChangePasswordResponse objects.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.ChangePasswordResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ChangePasswordServerRequest extends BaseServerRequest {

    private static final String apiMethod = "changePassword";
    private static final boolean showProgressDialog   = true;
    private static final Class<?> classForGson = null;
    public static final String NAME = "ChangePasswordServerRequest";


    public ChangePasswordServerRequest(BaseApplication app, String oldPassword,
                                       String newPassword, String confirmNewPassword, OnServerRequestDoneListener serverRequestDoneListener) {
        // Defaults to showing a progress dialog.
        this(app, oldPassword, newPassword, confirmNewPassword, showProgressDialog, serverRequestDoneListener);
    }

    public ChangePasswordServerRequest(BaseApplication app, String oldPassword,
                                       String newPassword, String confirmNewPassword, boolean showProgressDialog, OnServerRequestDoneListener serverRequestDoneListener) {
        // getParam is evaluated before the base constructor runs, so it is static and cannot use
        // instance state.
        super(apiMethod, ServerRequestListenerAdapter.params(getParam(oldPassword, newPassword, confirmNewPassword)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));

    }

    private static String[] getParam(String oldPassword, String newPassword, String confirmNewPassword) {

        // All three entries are always sent in this order, even when a value is null or empty; a
        // null confirmation becomes "pass2=null". Nothing here checks that the two new passwords
        // match.
        return new String[]{
                "old_pass=" + oldPassword,
                "pass1=" + newPassword,
                "pass2=" + confirmNewPassword
        };

    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new ChangePasswordResponse().createResponse(response);
    }

    @Override
    protected Type getType() {
        return new TypeToken<ChangePasswordResponse>() {
        }.getType();
    }

}
