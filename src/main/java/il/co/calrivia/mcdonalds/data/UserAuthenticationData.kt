/*
 * Holds the sign-in and registration fields for one user as a mutable data class, so callers can
 * fill in the email, phone, Facebook or Google values that match the chosen login type.
 */
package il.co.calrivia.mcdonalds.data

data class UserAuthenticationData(var loginType: LoginType = LoginType.EMAIL, var email: String? = null, var phone: String? = null
                                  , var firstName: String? = null, var lastName: String? = null
                                  , var verificationToken: String? = null, var deviceToken: String? = null, var code: String? = null
                                  , var udid: String? = null
                                  , var facebookID: String? = null, var facebookAccessToken: String? = null
                                  , var googleId: String? = null, var googleIdToken: String? = null, var googleServerAuthCode: String? = null
                                  , var terms: String? = null, var newsletter: String? = "1", var approvedContinuation: String? = null
                                  , var missingFields: List<String>? = null) {

    /**
     * Each login type carries a fixed numeric id: EMAIL is 0, FACEBOOK is 1 and GOOGLE is 2.
     */
    enum class LoginType(val id: Int) {
        EMAIL(0),
        FACEBOOK(1),
        GOOGLE(2)
    }
}
