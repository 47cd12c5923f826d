/*
 * Builds the two-factor validation parameters from a code and a token, and adds a device
 * identifier that DeviceUtils derives from the application context.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.utils.DeviceUtils

class ValidateTwoFactorRequestData(private val code: String, private val token: String): ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["token"] = token
        requestParams["code"] = code
        // The udid is not stored in the object; it is read from the global application instance on
        // every getParams call.
        requestParams["udid"] = DeviceUtils.getUuid(McApplication.app)

        return requestParams
    }
}
