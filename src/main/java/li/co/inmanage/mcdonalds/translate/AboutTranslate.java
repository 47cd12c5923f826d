/*
 * Holds eight display strings for an about screen. The constructor looks each one up once in the
 * given JSON object through Translators.getTranslte, passing the lookup key twice, and the getters
 * then return the stored results. There are no setters, so the values stay fixed after
 * construction.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutTranslate {

	// ABOUT TRANSLATE

	private String deviceVersion = "mobile_about_device_version";
	private String systemVersion = "mobile_about_system_version";
	private String userEmail = "mobile_about_user_email";
	private String versionApplication = "mobile_about_version_application";
	private String aboutTitle = "mobile_my_account_about";
	private String userId = "mobile_about_user_id";
	private String versionServer = "mobile_about_version_server";
	private String mobileAboutCellphone = "mobile_about_cellphone";

	/**
	 * Every field is reassigned here, so the key strings in the field initializers are never what
	 * a getter returns. Because the constructor declares JSONException, a lookup that throws
	 * aborts construction and no partly filled object escapes. The key "mobile_my_account_about"
	 * feeds aboutTitle, whose name does not follow the key.
	 */
	public AboutTranslate(JSONObject jsonTranslateFrom) throws JSONException {

		this.deviceVersion = Translators.getTranslte(jsonTranslateFrom, "mobile_about_device_version", "mobile_about_device_version");
		this.systemVersion = Translators.getTranslte(jsonTranslateFrom, "mobile_about_system_version", "mobile_about_system_version");
		this.userEmail = Translators.getTranslte(jsonTranslateFrom, "mobile_about_user_email", "mobile_about_user_email");
		this.versionApplication = Translators.getTranslte(jsonTranslateFrom, "mobile_about_version_application", "mobile_about_version_application");
		this.aboutTitle = Translators.getTranslte(jsonTranslateFrom, "mobile_my_account_about", "mobile_my_account_about");
		this.userId = Translators.getTranslte(jsonTranslateFrom, "mobile_about_user_id", "mobile_about_user_id");
		this.versionServer = Translators.getTranslte(jsonTranslateFrom, "mobile_about_version_server", "mobile_about_version_server");
		this.mobileAboutCellphone = Translators.getTranslte(jsonTranslateFrom, "mobile_about_cellphone", "mobile_about_cellphone");

	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getVersionApplication() {
		return versionApplication;
	}

	public String getAboutTitle() {
		return aboutTitle;
	}

	public String getUserId() {
		return userId;
	}

	public String getVersionServer() {
		return versionServer;
	}

	public String getMobileAboutCellphone() {
		return mobileAboutCellphone;
	}
}
