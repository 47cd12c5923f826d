/*
 * Holds the three strings for the missing camera permission prompt. During construction each
 * key-valued field is replaced with the result of Translators.getTranslte on a JSON translations
 * object, and the getters return those results.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingCameraPermissionTranslate {
	
	private String iphoneCameraPermissionText = "android_camera_permission_text";
	private String iphoneCameraPermissionOk = "iphone_camera_permission_ok";
	private String iphoneCameraPermissionSettings = "iphone_camera_permission_settings";
	
	/**
	 * Each call reads the field's initializer as its key before overwriting it, and a
	 * JSONException from any call leaves the constructor.
	 */
	public MissingCameraPermissionTranslate(JSONObject translate) throws JSONException{
		iphoneCameraPermissionText= Translators.getTranslte(translate, iphoneCameraPermissionText, iphoneCameraPermissionText);
		iphoneCameraPermissionOk= Translators.getTranslte(translate, iphoneCameraPermissionOk, iphoneCameraPermissionOk);
		iphoneCameraPermissionSettings= Translators.getTranslte(translate, iphoneCameraPermissionSettings, iphoneCameraPermissionSettings);
	}

	public String getIphoneCameraPermissionText() {
		return iphoneCameraPermissionText;
	}

	public String getIphoneCameraPermissionOk() {
		return iphoneCameraPermissionOk;
	}

	public String getIphoneCameraPermissionSettings() {
		return iphoneCameraPermissionSettings;
	}

}
