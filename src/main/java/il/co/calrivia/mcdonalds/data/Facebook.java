/*
 * Builds a user profile object from a JSON object of user fields. Each key is read through
 * Parser.jsonParse, with Parser.createTempString() passed as the default. The picture address is
 * nested under picture, then data, then url. The access token is not part of that JSON; callers
 * store it afterwards with setAccessToken.
 */
package il.co.calrivia.mcdonalds.data;

import il.co.calrivia.parser.Parser;

import java.io.Serializable;

import org.json.JSONObject;

public class Facebook implements Serializable {

	private final String userId, firstName, lastName, email, birthday, picture;

	/**
	 * Not final because these fields can be assigned after the constructor: accessToken through
	 * setAccessToken, while gender is only ever set in the constructor.
	 */
	private String gender, accessToken;

	/**
	 * Month/day/year pattern string for birthday text; this class never parses birthday with it
	 * itself.
	 */
	public static final String FACEBOOK_BIRTHDAY_FORMAT = "MM/dd/yyyy";

	private static final long serialVersionUID = 4931606282534104596L;

	public Facebook(JSONObject json) {
		userId = Parser.jsonParse(json, "id", Parser.createTempString());
		firstName = Parser.jsonParse(json, "first_name", Parser.createTempString());
		lastName = Parser.jsonParse(json, "last_name", Parser.createTempString());
		email = Parser.jsonParse(json, "email", Parser.createTempString());
		gender = Parser.jsonParse(json, "gender", Parser.createTempString());
		birthday = Parser.jsonParse(json, "birthday", Parser.createTempString());

		// An empty JSONObject is the default at each nested level, so the next lookup still has an
		// object to read from.
		JSONObject picture = Parser.jsonParse(json, "picture", new JSONObject());
		JSONObject pictureData = Parser.jsonParse(picture, "data", new JSONObject());
		this.picture = Parser.jsonParse(pictureData, "url", Parser.createTempString());
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * A null birthday becomes an empty string, so callers can call string methods on the result
	 * without a null check.
	 */
	public String getBirthday() {
		return birthday == null ? "" : birthday;
	}

	public String getPicture() {
		return picture;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
