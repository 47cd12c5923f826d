/*
 * Contract for text looked up by string key, with an Int resource argument and, in some variants,
 * vararg replacement strings. The default arguments declared here apply to every implementation,
 * because Kotlin overrides cannot redeclare them: resTranslation is 0, every span option is null,
 * isUnderline is false and isBold is true. The spannable variants return a CharSequence rather
 * than a String.
 */
package il.co.calrivia.interfaces

import android.text.style.ClickableSpan

interface ITranslations {

    fun getTranslation(key: String, resTranslation: Int = 0): String

    fun getTranslationWithReplacement(key: String, vararg replaces: String): String

    fun getTranslationWithReplace(key: String, resTranslation: Int,
                                  vararg replaces: String): String

    fun getSpannableTranslation(key: String, resTranslation: Int, fullString: String? = null,
                                color: Int? = null, startRegex: String? = null,
                                endRegex: String? = null, clickableSpan: ClickableSpan? = null,
                                clickOutSpan: ClickableSpan? = null,
                                isUnderline: Boolean = false, isBold: Boolean = true): CharSequence

    fun getSpannableFromString(realString: String, color: Int,
                               clickableSpan: ClickableSpan?, isUnderline: Boolean,
                               isBold: Boolean = true): CharSequence

    fun getTranslationColor(colorKey: String, defaultColor: Int): Int

}
