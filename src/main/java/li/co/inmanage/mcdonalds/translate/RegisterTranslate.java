/*
 * Collects registration form texts from a JSON object. Each of the thirteen fields is initialized
 * to its lookup key. The constructor swaps every key for the result of Translators.getTranslte
 * called with that key and the object. The getters return those results unchanged.
 */
package li.co.inmanage.mcdonalds.translate;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTranslate {
   private String existingUser = "mobile_register_existing_user";
	private String	fastRegister = "mobile_register_fast_register";
	private String	name = "mobile_register_name";
	private String	family = "mobile_register_family_name";
	private String	phone = "mobile_register_phone";
	private String	email = "mobile_register_email";
	private String	password = "mobile_register_password";
	private String	passwordConfirm = "mobile_register_password_confirm";
	private String	continueButton = "mobile_register_continue_btn";
	/**
	 * This key uses the mobile_settings_ prefix rather than mobile_register_. The lookup uses the
	 * literal as written.
	 */
	private String	acceptNewsLetter = "mobile_settings_accept_news_letter";
  /**
   * The key mobile_terms_of_user is stored in tremsOfUse and read back through getTremsOfUse, both
   * spelled this way.
   */
  private String tremsOfUse = "mobile_terms_of_user";
  /**
   * Filled from the key mobile_alert_accept_terms and read back through getTm, not through a
   * getter matching the field name.
   */
  private String	te = "mobile_alert_accept_terms";
  private String propertiesTitle = "mobile_register_propreties_title";




	/**
	 * Initializers run before this body, so each field still holds its key when passed as the
	 * lookup argument. A JSONException from any of the thirteen lookups aborts construction.
	 */
	public RegisterTranslate(JSONObject obj) throws JSONException {
		existingUser = Translators.getTranslte(obj, existingUser, existingUser);
		fastRegister = Translators.getTranslte(obj, fastRegister, fastRegister);
		name = Translators.getTranslte(obj, name, name);
		family = Translators.getTranslte(obj, family, family);
		phone = Translators.getTranslte(obj, phone, phone);
		email = Translators.getTranslte(obj, email, email);
		password = Translators.getTranslte(obj, password, password);
		passwordConfirm = Translators.getTranslte(obj, passwordConfirm, passwordConfirm);
		continueButton = Translators.getTranslte(obj, continueButton, continueButton);
		acceptNewsLetter = Translators.getTranslte(obj, acceptNewsLetter, acceptNewsLetter);
    tremsOfUse = Translators.getTranslte(obj,tremsOfUse,tremsOfUse);
    te = Translators.getTranslte(obj,te,te);
    propertiesTitle = Translators.getTranslte(obj,propertiesTitle,propertiesTitle);
   }

		public String getExistingUser() {
			return existingUser;
		}

		public String getFastRegister() {
			return fastRegister;
		}

		public String getName() {
			return name;
		}

		public String getFamily() {
			return family;
		}

		public String getPhone() {
			return phone;
		}

		public String getEmail() {
			return email;
		}

		public String getPassword() {
			return password;
		}

		public String getPasswordConfirm() {
			return passwordConfirm;
		}

		public String getContinueButton() {
			return continueButton;
		}

		public String getAcceptNewsLetter() {
			return acceptNewsLetter;
		}

  public String getTremsOfUse(){
	  return tremsOfUse;
  }

  /**
   * Returns te. There is no getTe, so callers must use this name to read that value.
   */
  public String getTm() {
	  return te;
  }

  public String getPropertiesTitle() {
	  return propertiesTitle;
  }
}
