/*
 * Sends a contact or feedback form to the server through "sendContact". getParams turns up to
 * seven optional fields into key=value pairs, and the result goes to the BaseServerRequest base
 * wrapped by ServerRequestListenerAdapter along with the dialog option and an adapter around the
 * listener. The application is kept in a field of its own. Both buildResponse and getType return
 * null, so no typed response is built from the reply.
 */
package il.co.calrivia.mcdonalds.server_requests;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequestListenerAdapter;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendContactServerRequest extends BaseServerRequest {
    public static final String NAME = "SendContactServerRequest";

    private static final String apiMethod = "sendContact";
    private static final boolean showProgressDialog = true;
    private static final Class<?> classForGson = null;
    private OnServerRequestDoneListener serverRequestDoneListener;
    /**
     * Set once in the long constructor. It is the only request class here that keeps the
     * application reference.
     */
    private BaseApplication app;

    public SendContactServerRequest(final BaseApplication app, final String firstName,
                                    final String phone, final String storeID, final String subject,
                                    final String subjectDetails, final String feedbackText,
                                    final String imageEncoded, final OnServerRequestDoneListener serverRequestDoneListener) {
        // Delegates with the constant, so the dialog is shown by default.
        this(app, firstName, phone, storeID, subject, subjectDetails, feedbackText, imageEncoded, showProgressDialog, serverRequestDoneListener);
    }

    public SendContactServerRequest(final BaseApplication app, final String firstName,
                                    final String phone, final String storeID, final String subject,
                                    final String subjectDetails, final String feedbackText,
                                    final String imageEncoded,
                                    final boolean showProgressDialog, final OnServerRequestDoneListener serverRequestDoneListener) {
        // The image, if present, travels as one more string parameter alongside the form fields.
        super(apiMethod, ServerRequestListenerAdapter.params(getParams(firstName, phone, storeID, subject, subjectDetails, feedbackText, imageEncoded)), ServerRequestListenerAdapter.options(showProgressDialog), new ServerRequestListenerAdapter(serverRequestDoneListener));
        this.serverRequestDoneListener = serverRequestDoneListener;
        this.app = app;
    }

    /**
     * The parameter names on the wire differ from the Java names: firstName is sent as full_name,
     * storeID as branch_id, subject as subject_id and subjectDetails as sub_subject_id.
     */
    private static String[] getParams(final String firstName, final String phone, final String storeID,
                                      final String subject, final String subjectDetails, final String feedbackText,
                                      final String imageEncoded) {
        // Entries are added in a fixed order, and any null field is left out entirely instead of
        // being sent as "null".
        final List<String> params = new ArrayList<>();
        // Only null is filtered for the text fields, so an empty name still goes out as
        // "full_name=".
        if (firstName != null)
            params.add("full_name=" + firstName);
        if (phone != null)
            params.add("phone=" + phone);
        if (storeID != null)
            params.add("branch_id=" + storeID);
        if (subject != null)
            params.add("subject_id=" + subject);
        if (subjectDetails != null)
            params.add("sub_subject_id=" + subjectDetails);
        if (feedbackText != null)
            params.add("content=" + feedbackText);
        // The image alone must also be non-empty. For phone "050", image "" and every other field
        // null, the result is just ["phone=050"].
        if (imageEncoded != null && !imageEncoded.isEmpty())
            params.add("attachmentImage=" + imageEncoded);
        return params.toArray(new String[params.size()]);
    }

    @Override
    protected BaseServerRequestResponse buildResponse(final JSONObject responseJson) {
        // No response object is built. The listener gets no parsed result from this method.
        return null;
    }

    @Override
    protected Type getType() {
        // No result type is declared, which is consistent with the null from buildResponse.
        return null;
    }
}
