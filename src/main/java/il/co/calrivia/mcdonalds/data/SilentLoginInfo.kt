/*
 * Holds a user's identifiers for a silent login; every field has a default, with loginType
 * defaulting to "1".
 */
package il.co.calrivia.mcdonalds.data

data class SilentLoginInfo(
    var userID: String = "",
    var email: String = "",
    var loginType: String = "1",
    var facebookId: String = "",
    var facebookAccessToken: String = "",
    var googleId: String = ""
)
