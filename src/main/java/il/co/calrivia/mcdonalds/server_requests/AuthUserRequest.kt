/*
 * Sends the "authUser" server call. A companion helper copies each non-empty field of
 * UserAuthenticationData into a map whose keys have the form servicePayload[...], and it
 * AES-encrypts the email and the code first. The request attaches the user and order ids. It also
 * overrides shouldShowErrorMessage so that six known error ids report false. Replies are parsed
 * into an AuthUserResponse.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.base.BaseEncryption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.UserAuthenticationData
import il.co.calrivia.mcdonalds.server_responses.AuthUserResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

class AuthUserRequest(userAuthenticationData : UserAuthenticationData,
                      onServerRequestDoneListener : OnServerRequestDoneListener<AuthUserRequest, AuthUserResponse>) : BaseServerRequest("authUser",
		                                                                                                    getParams(userAuthenticationData),
		                                                                                                    RequestOptions(addUserId = true,
                                                                                                                           setOrderId = true,
                                                                                                                           checkOrderTimeout = false),
		                                                                                                    onServerRequestDoneListener)
{
	companion object
	{
		// This must live in the companion because it runs while the superclass constructor
		// arguments are evaluated, before the instance exists. Fields that are null or "" are left
		// out entirely, so the map holds only supplied values. For example, with only phone and
		// firstName set, the result has just servicePayload[cellphone] and
		// servicePayload[first_name].
		private fun getParams(data : UserAuthenticationData) : HashMap<String, String>
		{
			val params : HashMap<String, String> = HashMap()

			if(!data.email.isNullOrEmpty())
				// The email is AES-encrypted through the shared BaseEncryption instance before it
				// is sent, while the name, phone and social-login fields go as plain text.
				params["servicePayload[email]"] = BaseEncryption.getInstance().encryptAes(data.email!!)

			if(!data.phone.isNullOrEmpty())
				params["servicePayload[cellphone]"] = data.phone!!

			if(!data.firstName.isNullOrEmpty())
				params["servicePayload[first_name]"] = data.firstName!!

			if(!data.lastName.isNullOrEmpty())
				params["servicePayload[last_name]"] = data.lastName!!

			if(!data.googleId.isNullOrEmpty())
				params["servicePayload[googleId]"] = data.googleId!!

			if(!data.googleIdToken.isNullOrEmpty())
				params["servicePayload[googleIdentityToken]"] = data.googleIdToken!!

			if(!data.googleServerAuthCode.isNullOrEmpty())
				params["servicePayload[googleAuthCode]"] = data.googleServerAuthCode!!

			if(!data.facebookAccessToken.isNullOrEmpty())
                params["servicePayload[accessToken]"] = data.facebookAccessToken!!

            if(!data.facebookID.isNullOrEmpty())
                params["servicePayload[facebookId]"] = data.facebookID!!

			if(!data.code.isNullOrEmpty())
			{
				// The same code is encrypted twice and placed both inside servicePayload and under
				// a top-level "code" key.
				params["servicePayload[code]"] = BaseEncryption.getInstance().encryptAes(data.code!!)
				params["code"] = BaseEncryption.getInstance().encryptAes(data.code!!)
			}

			if(!data.verificationToken.isNullOrEmpty())
			{
				// The verification token is likewise sent under two keys, but without encryption.
				params["servicePayload[token]"] = data.verificationToken!!
				params["token"] = data.verificationToken!!
			}

			if(!data.terms.isNullOrEmpty())
				params["servicePayload[terms]"] = data.terms!!

			if(!data.newsletter.isNullOrEmpty())
				params["servicePayload[newsletter]"] = data.newsletter!!

            if(!data.approvedContinuation.isNullOrEmpty())
                params["servicePayload[approved_continuation]"] = data.approvedContinuation!!

			return params
		}
	}

	enum class AuthUserErrorCodes(val errorId : Int)
	{
		LOGIN_CONFLICT(4003),
		MISSING_FIELDS(4001),
		USER_ALREADY_EXISTS(4000),
		FIRST_NAME_VALIDATION_FAILED(111),
		LAST_NAME_VALIDATION_FAILED(112),
    VERIFY_VIA_VALIDATION_CODE(122)
	}

	/**
	 * Returns false for each of the six ids listed in AuthUserErrorCodes and true for any other
	 * id: 4003 gives false, 4002 gives true. Adding a value to the enum does not change this
	 * check, so a new id must be added here as well.
	 */
	override fun shouldShowErrorMessage(errorId: Int): Boolean
	{
		return (errorId != AuthUserErrorCodes.LOGIN_CONFLICT.errorId &&
		        errorId != AuthUserErrorCodes.MISSING_FIELDS.errorId &&
		        errorId != AuthUserErrorCodes.USER_ALREADY_EXISTS.errorId &&
		        errorId != AuthUserErrorCodes.FIRST_NAME_VALIDATION_FAILED.errorId &&
		        errorId != AuthUserErrorCodes.LAST_NAME_VALIDATION_FAILED.errorId &&
            errorId != AuthUserErrorCodes.VERIFY_VIA_VALIDATION_CODE.errorId
        )
	}

	override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse = AuthUserResponse().createResponse(jsonObject)
}
