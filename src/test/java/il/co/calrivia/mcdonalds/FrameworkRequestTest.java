/*
 * Exercises the request path shared by the app's server calls by putting request objects straight
 * onto the app's request manager and recording the listener's callback in Outcome. One test checks
 * a parsed success, one an error answer parsed into the failure response, and one a stopped server
 * whose silence ends in a failure after the configured re-sends. Each test signs in silently
 * first, so requests go out as that user.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import il.co.calrivia.interfaces.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.server_request_data.GetBenefitFromMcFriendCodeRequestData;
import il.co.calrivia.mcdonalds.server_requests.GetBenefitFromMcFriendCodeRequest;
import il.co.calrivia.mcdonalds.server_requests.GetMcFriendsCodeRequest;
import il.co.calrivia.mcdonalds.server_responses.GetBenefitFromMcFriendCodeResponse;
import il.co.calrivia.mcdonalds.server_responses.GetMcFriendsCodeResponse;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

/**
 * The framework's request path (BaseRequestManager, BaseServerRequest, BaseServerRequestResponse)
 * that every job rests on: a request class sends its method to the stand-in server, its answer is
 * parsed into the response class or into ServerRequestFailureResponse, and a request that gets no
 * answer is sent again before it fails.
 */
public class FrameworkRequestTest extends AppTestBase {

    /** Records what a request's listener heard. */
    private static final class Outcome<Q extends BaseServerRequest, P extends BaseServerRequestResponse>
            implements OnServerRequestDoneListener<Q, P> {
        /**
         * Each reference is set by one callback and read by the test through done(); only one of
         * the two is expected to be set.
         */
        final AtomicReference<P> success = new AtomicReference<>();
        final AtomicReference<ServerRequestFailureResponse> failure = new AtomicReference<>();

        @Override
        public void onSuccess(String requestName, Q request, P response) {
            success.set(response);
        }

        @Override
        public void onFailure(String requestName, Q request, ServerRequestFailureResponse serverRequestFailure) {
            failure.set(serverRequestFailure);
        }

        boolean done() {
            return success.get() != null || failure.get() != null;
        }
    }

    /**
     * Starts the app as a cached signed-in user and returns that user's id once the user manager
     * holds the user, so requests that need a user can be sent.
     */
    private String signedInInMainMode() throws Exception {
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        startApp();
        waitForMainMode();
        waitFor("the silent login", () -> app().getUserManager().getUser() != null);
        return userId;
    }

    @Test
    public void aRequestSendsItsMethodAndItsAnswerIsParsedIntoItsResponseClass() throws Exception {
        String userId = signedInInMainMode();
        Outcome<GetMcFriendsCodeRequest, GetMcFriendsCodeResponse> outcome = new Outcome<>();
        app().getRequestManager().addToRequestQueue(new GetMcFriendsCodeRequest(outcome));
        waitFor("the answer", outcome::done);

        assertNull(outcome.failure.get());
        assertTrue(outcome.success.get().isSuccess());
        // The code in the parsed response must equal the friends code of that user's loyalty
        // account on the server.
        assertEquals(server.state().loyalty.account(userId).friendsCode, outcome.success.get().getCode());
        assertTrue(server.state().calls.contains("getMcFriendsCode"));
    }

    @Test
    public void anErrorAnswerIsParsedIntoTheFailureResponse() throws Exception {
        signedInInMainMode();
        Outcome<GetBenefitFromMcFriendCodeRequest, GetBenefitFromMcFriendCodeResponse> outcome = new Outcome<>();
        app().getRequestManager().addToRequestQueue(
                new GetBenefitFromMcFriendCodeRequest(new GetBenefitFromMcFriendCodeRequestData("NOSUCH1"), outcome));
        waitFor("the answer", outcome::done);

        assertNull(outcome.success.get());
        ServerRequestFailureResponse failure = outcome.failure.get();
        // The server's error id and its message text must both come through into the failure
        // response.
        assertEquals(7201, failure.getErrorId());
        assertEquals(serverText("server_error_friends_code_wrong"), failure.getContent());
    }

    @Test
    public void aRequestWithoutAnAnswerIsSentAgainThenFailsInGeneral() throws Exception {
        // retries after 50 ms instead of the data's 5 s
        server.state().general.addProperty("server_recall", 50);
        signedInInMainMode();
        assertEquals(50, app().getSessionData().getGeneralDeclarationResponse().getServerRecall());
        // With the server stopped, every send goes unanswered.
        server.stop();
        Outcome<GetMcFriendsCodeRequest, GetMcFriendsCodeResponse> outcome = new Outcome<>();
        long start = System.currentTimeMillis();
        app().getRequestManager().addToRequestQueue(new GetMcFriendsCodeRequest(outcome));
        waitFor("the general failure", outcome::done);

        assertNull(outcome.success.get());
        // The failure reports error id -1.
        assertEquals(-1, outcome.failure.get().getErrorId());
        // the first send and method_attempts (3) more, each after server_recall
        assertTrue(System.currentTimeMillis() - start >= 3 * 50);
        server = null;
    }
}
