/*
 * Builds the "userNewsletter" request, which sends a single "newsletter" flag of "1" or "0" to the
 * server. The caller's optional listener is wrapped in an anonymous listener, and the wrapper is
 * what the base request gets. On success the wrapper writes the new flag onto the cached user and
 * posts that user to userLiveData, then forwards the callback. Failures are forwarded unchanged.
 */
package il.co.calrivia.mcdonalds.server_requests

import android.util.Log

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.server_responses.EmptyRequestResponse

import java.lang.reflect.Type

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

/**
 * The listener defaults to null, but the wrapper is still passed to the base request, so the local
 * user update runs even when no caller listens.
 */
class UserNewsLetterServerRequest(getUpdates: Boolean, onServerRequestDoneListener: OnServerRequestDoneListener<UserNewsLetterServerRequest, EmptyRequestResponse>? = null) :
    BaseServerRequest("userNewsletter", getParams(getUpdates), RequestOptions(), object : OnServerRequestDoneListener<UserNewsLetterServerRequest, EmptyRequestResponse>{
        override fun onSuccess(
            requestName: String,
            baseServerRequest: UserNewsLetterServerRequest,
            baseResponse: EmptyRequestResponse
        ) {
            val updatedUser = McApplication.app.userManager.user
            // When no user is cached, the safe call skips the assignment, but the user is still
            // posted below.
            updatedUser?.newsLetter = getUpdates
            Log.d("REQUESTDEBUG", "updatedUser -> ${getUpdates}")

            // This posts whatever userManager.user holds after the flag change, so observers are
            // notified even if that is null.
            McApplication.app.userManager.userLiveData.postValue(McApplication.app.userManager.user)

            onServerRequestDoneListener?.onSuccess(requestName, baseServerRequest, baseResponse)
        }

        override fun onFailure(
            requestName: String,
            baseServerRequest: UserNewsLetterServerRequest,
            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
        ) {
            onServerRequestDoneListener?.onFailure(requestName, baseServerRequest, serverRequestFailure)
        }

    }) {

    companion object{
        /**
         * This is in the companion because it runs inside the superclass constructor call, where
         * instance members cannot be used. For example, true gives {"newsletter": "1"}.
         */
        private fun getParams(getUpdates: Boolean): HashMap<String, String>{
            val hashMap = HashMap<String, String>()
            hashMap["newsletter"] = (if(getUpdates) 1 else 0).toString()

            return hashMap
        }
    }

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse
    {
        return EmptyRequestResponse().createResponse(jsonObject)

    }

    override fun getType(): Type
    {
        // The anonymous TypeToken subclass keeps the generic type at runtime for Gson.
        return object : TypeToken<BlankResponse>()
        {
        }.type
    }
}
