/*
 * Builds the user authentication request. It flattens an AuthUserData into "key=value" strings,
 * most of them nested as servicePayload[...], and sends them through the shared base request with
 * a progress dialog. Only non-empty fields are sent, so one request serves several sign-in styles:
 * email, cellphone, code and token, or third-party identifiers. Replies become AuthUserResponse
 * objects. shouldShowErrorMessage answers false for a fixed set of server error ids and leaves
 * every other id to the base rule.
 */
package il.co.calrivia.mcdonalds.server_requests;

import com.google.gson.reflect.TypeToken;

import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.server_request_data.AuthUserData;
import il.co.calrivia.mcdonalds.server_responses.AuthUserResponse;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GeneralResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class AuthUserServerRequest extends ServerRequest {


    private static final String apiMethod = "authUser";
    private static final boolean showProgressDialog   = true;

    public static final String PROPERTY = "property";
    public static final String EMAIL = "email";
    public static final String CELLPHONE = "cellphone";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String TERMS = "terms";

    private static final Class<?> classForGson = null;

    /**
     * Server error codes. All of them except CASE_VERIFY_VIA_VALIDATION_CODE appear as strings in
     * shouldShowErrorMessage, so error 122 still goes to the base decision.
     */
    public static final int CASE_FIRST_NAME_VALIDATION_FAILED   = 111;
    public static final int CASE_LAST_NAME_VALIDATION_FAILED    = 112;
    public static final int CASE_VERIFY_VIA_VALIDATION_CODE     = 122;
    public static final int CASE_USER_EXISTS                    = 4000;
    public static final int CASE_MISSING_FIELDS                 = 4001;
    public static final int CASE_LOGIN_CONFLICT                 = 4003;

    private OnServerRequestDoneListener serverRequestDoneListener;


    public AuthUserServerRequest(BaseApplication app, AuthUserData data, OnServerRequestDoneListener serverRequestDoneListener) {
        // getParams runs inside the super(...) argument list, before this instance exists, so it
        // must be static.
        super(app, apiMethod, getParams(data), showProgressDialog, classForGson, serverRequestDoneListener);

    }

    private static String[] getParams(AuthUserData data) {
        ArrayList<String> params = new ArrayList<String>();
        if (data != null) {
            params.add("loginType=" + data.getLoginType());

            if (data.getEmail() != null && !data.getEmail().isEmpty()) {
                params.add("servicePayload[" + EMAIL + "]=" + data.getEmail());
            }
            if (data.getCellphone() != null && !data.getCellphone().isEmpty()) {
                params.add("servicePayload[" + CELLPHONE + "]=" + data.getCellphone());
            }
            if (data.getFirstName() != null && !data.getFirstName().isEmpty()) {
                params.add("servicePayload[" + FIRST_NAME + "]=" + data.getFirstName());
            }
            if (data.getLastName() != null && !data.getLastName().isEmpty()) {
                params.add("servicePayload[" + LAST_NAME + "]=" + data.getLastName());
            }
            if (data.getIdentityToken() != null && !data.getIdentityToken().isEmpty()) {
                params.add("servicePayload[IdentityToken]=" + data.getIdentityToken());
            }
            if (data.getAppleId() != null && !data.getAppleId().isEmpty()) {
                params.add("servicePayload[appleId]=" + data.getAppleId());
            }
            if (data.getGoogleId() != null && !data.getGoogleId().isEmpty()) {
                params.add("servicePayload[googleId]=" + data.getGoogleId());
            }
            if (data.getGoogleIdentityToken() != null && !data.getGoogleIdentityToken().isEmpty()) {
                params.add("servicePayload[googleIdentityToken]=" + data.getGoogleIdentityToken());
            }
            if (data.getGoogleServerAuthCode() != null && !data.getGoogleServerAuthCode().isEmpty()) {
                params.add("servicePayload[googleAuthCode]=" + data.getGoogleServerAuthCode());
            }
            if (data.getFacebookAccessToken() != null && !data.getFacebookAccessToken().isEmpty()) {
                params.add("servicePayload[accessToken]=" + data.getFacebookAccessToken());
            }
            if (data.getFacebookId() != null && !data.getFacebookId().isEmpty()) {
                params.add("servicePayload[facebookId]=" + data.getFacebookId());
            }
            if (data.getCode() != null && !data.getCode().isEmpty()) {
                params.add("servicePayload[code]=" + data.getCode());
            }
            if (data.getToken() != null && !data.getToken().isEmpty()) {
                params.add("servicePayload[token]=" + data.getToken());
            }
            // code and token are also sent as top-level parameters. A non-empty code X therefore
            // yields both "servicePayload[code]=X" and "code=X", and the same holds for token.
            if (data.getCode() != null && !data.getCode().isEmpty()) {
                params.add("code=" + data.getCode());
            }
            if (data.getToken() != null && !data.getToken().isEmpty()) {
                params.add("token=" + data.getToken());
            }
            if (data.getTerms() != null && !data.getTerms().isEmpty()) {
                params.add("servicePayload[" + TERMS + "]=" + data.getTerms());
            }
            if (data.getNewsletter() != null && !data.getNewsletter().isEmpty()) {
                params.add("servicePayload[newsletter]=" + data.getNewsletter());
            }
            if (data.getApprovedContinuation() != null && !data.getApprovedContinuation().isEmpty()) {
                params.add("servicePayload[approved_continuation]=" + data.getApprovedContinuation());
            }
        }
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(JSONObject response) {
        return new AuthUserResponse().createResponse(response);
    }

    @Override
    protected boolean shouldShowErrorMessage(GeneralResponse response){
        // The id is matched as exact text, so "4003" matches but " 4003" does not. A null id would
        // throw NullPointerException from the string switch. Ids 4003, 112, 111, 4000 and 4001
        // return false; any other id, 122 included, uses the base rule.
        switch(response.getErrorId()){
            case "4003":
            case "112":
            case "111":
            case "4000":
            case "4001":    return false;
            default:        return super.shouldShowErrorMessage(response);
        }
    }


    @Override
    protected Type getType() {
        return new TypeToken<AuthUserResponse>() {
        }.getType();
    }

}
