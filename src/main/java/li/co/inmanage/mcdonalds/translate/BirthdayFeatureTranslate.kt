/*
 * Holds the birthday-registration texts, looked up from a JSON object at construction. Each
 * property starts out as its lookup key. The init block then replaces it with what
 * Translators.getTranslte returns for that key, so after construction the properties hold the
 * lookup results rather than the keys. The properties stay mutable, so callers can change them
 * later.
 */
package li.co.inmanage.mcdonalds.translate

import il.co.calrivia.parser.Parser
import org.json.JSONException
import org.json.JSONObject

class BirthdayFeatureTranslate @Throws(JSONException::class) constructor(jsonObject: JSONObject) {
    /**
     * Property initializers and init blocks run in source order, so the init block must stay below
     * these declarations for each key to be set before init reads it back.
     */
    var registrationTitle = "bday_registration_title"
    var registrationSubTitle = "bday_registration_subtitle"
    var registrationDay = "bday_registration_day"
    var registrationMonth = "bday_registration_month"
    var registrationYear = "bday_registration_year"
    var registrationBtnSend = "bday_registration_button"
    var registrationApprovedTitle = "bday_registration_approved_title"
    var registrationApprovedSubtitle = "bday_registration_approved_subtitle"
    var registrationApprovedSettings = "bday_registration_approved_settings"
    var registrationApprovedNo = "bday_registration_approved_no"
    var registrationApprovedAllowPush = "bday_registration_approved_allow_push"
    var registrationApprovedOkButton = "bday_registration_approved_ok_thanks"
    var registrationDisclaimerText = "bday_registration_disclaimer_text"

        init {
            // Unlike the other calls, this one passes the key as a literal rather than the
            // property. Both give the same key, since the property still holds its initial value
            // here.
            registrationTitle = Translators.getTranslte(
                    jsonObject,
                    "bday_registration_title", Parser.createTempString()
            )
            // Each remaining call passes the property's current value, which is still its key, as
            // the lookup key and overwrites the property with the result.
            registrationSubTitle = Translators.getTranslte(
                    jsonObject,
                            registrationSubTitle, Parser.createTempString()
                            )
            registrationDay = Translators.getTranslte(
                    jsonObject,
                            registrationDay, Parser.createTempString()
                            )
            registrationMonth = Translators.getTranslte(
                    jsonObject,
                            registrationMonth, Parser.createTempString()
                            )
            registrationYear = Translators.getTranslte(
                    jsonObject,
                            registrationYear, Parser.createTempString()
                            )
            registrationBtnSend = Translators.getTranslte(
                    jsonObject,
                            registrationBtnSend, Parser.createTempString()
                            )

            // The approved-screen texts follow the same pattern, keyed by the
            // bday_registration_approved prefix.
            registrationApprovedTitle = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedTitle, Parser.createTempString()
                            )
            registrationApprovedSubtitle = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedSubtitle, Parser.createTempString()
                            )
            registrationApprovedSettings = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedSettings, Parser.createTempString()
                            )
            registrationApprovedNo = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedNo, Parser.createTempString()
                            )
            registrationApprovedAllowPush = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedAllowPush, Parser.createTempString()
                            )
            registrationApprovedOkButton = Translators.getTranslte(
                    jsonObject,
                            registrationApprovedOkButton, Parser.createTempString()
                            )

            // This is the last lookup. The constructor declares JSONException for Java callers,
            // and any exception thrown by these lookups propagates out of the constructor.
            registrationDisclaimerText = Translators.getTranslte(
                    jsonObject,
                            registrationDisclaimerText, Parser.createTempString()
                            )

        }
        }
