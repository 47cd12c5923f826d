/*
 * Updates a user's first name, last name and phone number through
 * "editUserInformationByCellPhone". The three strings are packed into a map by the companion's
 * getParams and passed up with flags true, false, true. Unlike the other requests, this one also
 * overrides getType and accepts a null listener by default.
 */
package il.co.calrivia.mcdonalds.server_requests

import com.google.gson.reflect.TypeToken
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.server_responses.EditUserInformationResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class EditUserInformationServerRequest(firstName: String, lastName: String, phoneNumber: String, onServerRequestDoneListener: OnServerRequestDoneListener<EditUserInformationServerRequest, EditUserInformationResponse>? = null) : BaseServerRequest("editUserInformationByCellPhone", getParams(firstName, lastName, phoneNumber), RequestOptions(true, false, true), onServerRequestDoneListener) {
    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime, so Gson-based code
     * receives EditUserInformationResponse instead of an erased class.
     */
    override fun getType(): Type
        = object : TypeToken<EditUserInformationResponse>() {}.type

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return EditUserInformationResponse().createResponse(jsonObject)
    }

    companion object {
        /**
         * This method lives in the companion because it runs inside the superclass constructor
         * call, before any instance exists.
         */
        private fun getParams(firstName: String, lastName: String, phoneNumber: String): HashMap<String, String> {
            val params: HashMap<String, String> = HashMap<String, String>()
            // The key names are what the server receives. For example, the inputs ("A", "B",
            // "123") give first_name=A, last_name=B and phone=123. All three keys are always sent,
            // even when a value is empty.
            params.put("first_name", firstName)
            params.put("last_name", lastName)
            params.put("phone", phoneNumber)
            return params
        }
    }
}
