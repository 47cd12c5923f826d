/*
 * Keeps the app's chosen language, caching it in memory and persisting its title in shared
 * preferences under one file name and key. The applicationLanguage getter resolves the cache
 * lazily from disk and falls back to migrateOldLanguage when the stored value is missing or
 * unrecognised. The setter pushes the new locale into timeManager, recalculates its offset and
 * writes the title back. The direction properties derive from the resolved language and treat only
 * EN as left-to-right, while LanguageEnum maps between stored titles, locales and ids.
 */
package il.co.calrivia.managers

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum.AR
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum.Companion.getLanguageByTitle
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum.DEFAULT
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum.EN
import il.co.calrivia.managers.BaseLanguageManager.LanguageEnum.HE
import il.co.calrivia.server_request_data.Language
import il.co.calrivia.singleton_holders.SingletonHolder
import java.util.Locale

class BaseLanguageManager : BaseManager() {

    // Attributes
    private var languageEnum: LanguageEnum? = null

    var applicationLanguage: LanguageEnum
        get() {
            val current = languageEnum
            if (current == null || current == DEFAULT) {
                val rawLang = app().sharedPreferences?.readFromDisk(FILE_NAME, KEY_LANGUAGE)
                // An empty stored value goes to migration, which reads the same key again and
                // returns DEFAULT for it without writing anything.
                languageEnum = if (rawLang.isNullOrEmpty())//migrate old data
                    migrateOldLanguage()
                else {
                    getLanguageByTitle(rawLang).let {
                        // A stored value that isn't a plain title, such as a JSON object, maps to
                        // DEFAULT here and is handed to migration to be parsed.
                        if (it == DEFAULT) //migrate old data
                            migrateOldLanguage()
                        else it
                    }
                }
            }
            return languageEnum ?: DEFAULT
        }
        set(value) {
            languageEnum = value
            // The locale is set before calculateOffsetTime so the recalculation sees it. The value
            // persisted is value.title, so setting DEFAULT stores "he", which a later fresh read
            // turns into HE.
            app().timeManager.locale = value.getLocale()
            app().timeManager.calculateOffsetTime()
            app().sharedPreferences?.writeToDisk(FILE_NAME, KEY_LANGUAGE, value.title)
        }

    private fun migrateOldLanguage(): LanguageEnum {
        val rawLang = app().sharedPreferences?.readFromDisk(FILE_NAME, KEY_LANGUAGE)
        return if (!(rawLang.isNullOrEmpty())) {
            try {
                // Parses the stored string as a Language object. On success the mapped title is
                // written back, so later reads take the plain-title path; for example, a stored
                // object with title "ar" is rewritten as "ar". Any parse failure is printed and
                // yields DEFAULT, leaving the stored value unchanged.
                val oldLanguage = Gson().fromJson(rawLang, Language::class.java)
                val newLanguage: LanguageEnum = when (oldLanguage.title) {
                    "he" -> HE
                    "en" -> EN
                    "ar" -> AR
                    else -> DEFAULT
                }
                app().sharedPreferences?.writeToDisk(FILE_NAME, KEY_LANGUAGE, newLanguage.title)
                newLanguage
            } catch (e: Exception) {
                e.printStackTrace()
                DEFAULT
            }
        } else {
            DEFAULT
        }
    }

    /**
     * True for HE, AR and DEFAULT alike, since only EN counts as left-to-right.
     */
    val isRTL: Boolean
        get() = applicationLanguage != EN

    val appTextDirection: Int
        get() = if (applicationLanguage == EN)
            TextView.TEXT_DIRECTION_LTR
        else
            TextView.TEXT_DIRECTION_RTL

    val appLayoutDirection: Int
        get() = if (applicationLanguage == EN)
            View.LAYOUT_DIRECTION_LTR
        else
            View.LAYOUT_DIRECTION_RTL

    override fun reset() {
        resetInstance()
        super.reset()
    }

    /**
     * DEFAULT shares id "1" with HE and also yields the he_IL locale and the "he" title, so it
     * acts as Hebrew everywhere except in equality checks.
     */
    enum class LanguageEnum(private val rawTitle: String, val id: String) {
        DEFAULT("default", "1"),
        HE("he", "1"),
        EN("en", "2"),
        AR("ar", "3");

        /**
         * Convert application language to locale
         *
         * @return locale
         */
        fun getLocale(): Locale =
                when (rawTitle) {
                    EN.rawTitle -> Locale("en", "US")
                    HE.rawTitle -> Locale("he", "IL")
                    AR.rawTitle -> Locale("ar", "SA")
                    else -> Locale("he", "IL")
                }

        /**
         * Getter for title
         *
         * @return default language or specific if we know
         */
        val title: String
            get() = if (rawTitle == "default") {
                "he"
            } else {
                rawTitle
            }

        /**
         * Matching is exact and case-sensitive, so "default", "HE" or any other text gives
         * DEFAULT.
         */
        companion object {
            /**
             * Get language by title
             *
             * @param title language title
             * @return new language enum or default if we don't know
             */
            fun getLanguageByTitle(title: String): LanguageEnum =
                    when (title) {
                        EN.rawTitle -> EN
                        HE.rawTitle -> HE
                        AR.rawTitle -> AR
                        else -> DEFAULT
                    }
        }
    }

    companion object : SingletonHolder<BaseLanguageManager>(::BaseLanguageManager) {
        private const val FILE_NAME = "TimeManager"
        private const val KEY_LANGUAGE = "language"
    }
}
