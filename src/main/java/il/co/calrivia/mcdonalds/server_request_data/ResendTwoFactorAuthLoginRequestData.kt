/*
 * Sends the verification token under the key "token" when a resend of two-factor login is
 * requested.
 */
package il.co.calrivia.mcdonalds.server_request_data

class ResendTwoFactorAuthLoginRequestData(var verificationToken: String) :
    ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("token", verificationToken)
        }
    }
}
