/*
 * Requests "generalDeclaration" and parses the reply into BaseGeneralDeclarationResponse. The
 * class is open, and the listener uses out projections, so a subclass can pass a listener typed to
 * its own request and a narrower response type.
 */
package il.co.calrivia.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

open class GeneralDeclarationServerRequest(onServerRequestDone: OnServerRequestDoneListener<out GeneralDeclarationServerRequest, out BaseGeneralDeclarationResponse>)
    : BaseServerRequest("generalDeclaration", getParams(BaseApplication.app.sessionData?.cacheHash), RequestOptions(false, true), onServerRequestDone) {

    init {
        // Every instance, including subclass instances, gets the COMPLEX storage type during
        // construction.
        storageTypeEnum = StorageTypeEnum.COMPLEX
    }

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return BaseGeneralDeclarationResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<BaseGeneralDeclarationResponse>() {}.type
    }

    companion object {
        private fun getParams(requestCacheHash: String?): HashMap<String, String> {
            val params = HashMap<String, String>()
            // isNullOrEmpty also smart-casts the hash to non-null, so an empty string is skipped
            // just like null.
            if (!requestCacheHash.isNullOrEmpty()) {
                params["cache_hash"] = requestCacheHash
            }
            return params
        }
    }
}
