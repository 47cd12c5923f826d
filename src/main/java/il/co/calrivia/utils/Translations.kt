/*
 * Resolves display text and colors from a key-to-string map that is cached in memory and stored
 * through BaseApplication's disk storage. It also turns marked parts of that text into styled
 * spans. getTranslation is the hub: it prefers a map entry over an Android string resource and
 * passes the result through getTextByGender, which keeps the first option of a "[a|b]" choice. The
 * replacement methods then fill "[...]" placeholders, and the span methods find start and end
 * markers, attach spans over the marked range and delete the markers. setTranslationsMap and
 * addToBaseTranslation write the map back to disk so later lazy loads see it.
 */
package il.co.calrivia.utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.widgets.DelayClick
import java.util.HashMap
import java.util.LinkedHashMap

class Translations(private val baseApplication: BaseApplication) : ITranslations {
    /**
     * Cached map. Null or empty means it has not been loaded, and getTranslation and
     * addToBaseTranslation then read it from disk before using it.
     */
    private var translationsMap: HashMap<String?, String?>? = null
    /**
     * Gson deserializes into a LinkedHashMap, which is a HashMap subclass, so the result can be
     * assigned to translationsMap.
     */
    private val TRANSLATION_MAP_TYPE = object : TypeToken<LinkedHashMap<String?, String?>?>() {
    }.type

    /**
     * Scratch field written by getTextByGender and getTranslationWithReplace. Each writes it and
     * reads it back within the same call, so it only holds the inner text of the last bracket
     * processed.
     */
    private var requiredString: String? = null


    override fun getTranslationColor(colorKey: String, defaultColor: Int): Int {
        var color: Int

        val colorsHashMap = baseApplication.sessionData?.generalDeclarationResponse?.colorsHashMap

        if (colorsHashMap != null && colorsHashMap.containsKey(colorKey)) {
            color = NumberUtils.getIntegerFromString(colorsHashMap[colorKey]!!)
        } else {
            // Without a matching key, defaultColor is treated as a color resource ID, not a color
            // value, and is resolved through the application resources.
            color = baseApplication.resources.getColor(defaultColor)
        }

        return color
    }

    /**
     * For "pre[a|b]post" this yields "preapost": the first option between the first "[" and "]"
     * replaces the bracketed part. When nothing follows "]", the prefix before "[" followed by the
     * option is returned. Text without "|" is returned as it is, so placeholders such as "[X]" stay
     * for the replacement methods.
     */
    private fun getTextByGender(string: String?): String {
        var string = string
        if (string != null && string.contains(START_REGEX) && string.contains(END_REGEX) && string.contains("|")) {
            val startDialPosition = string.indexOf(START_REGEX)
            val endDialPosition = string.indexOf(END_REGEX)

            val splitFirstArray =
                string.split("\\[".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val firstPart = splitFirstArray[0]
            val splitArray =
                splitFirstArray[1].split("\\]".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // When nothing follows the "]", splitArray has one element and endPart repeats the
            // option text, but the branch below ignores endPart.
            val endPart = if (splitArray.size > 1) splitArray[1] else splitArray[0]

            requiredString = string.substring(startDialPosition + 1, endDialPosition)
            // Options are split on "|" and only trailing empty options are dropped. So "[|b]"
            // yields an empty first option and the bracket vanishes, while "[a|]" still yields
            // "a".
            val textArray =
                requiredString!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var text = textArray[0]

            // For "x[a|b]", splitting "a|b]" on "]" leaves ["a|b"] once the trailing empty piece
            // is dropped, so this branch gives "xa".
            if (splitArray.size == 1) {
                string = firstPart + text
            } else {
                text = firstPart + text + endPart

                string = text
            }
        }

        return string ?: ""
    }


    /**
     * Returns "" only when there is neither a key nor a positive resource ID. A positive
     * resTranslation supplies fallback text, and a map entry for key replaces it.
     */
    override fun getTranslation(key: String, resTranslation: Int): String {
        if (key.isEmpty() && resTranslation <= 0) {
            return ""
        }

        var translation = ""
        try {
            if (resTranslation > 0) {
                translation = baseApplication.resources.getString(resTranslation)
            }

            // The map is loaded lazily from disk the first time it is null or empty; lookups from
            // either path run the result through getTextByGender.
            if (translationsMap?.isEmpty() != false) {
                val baseAppManagerRead =
                    baseApplication.readFromDisk(FILENAME, TRANSLATION_MAP)

                // If the stored JSON is absent or parses to null, the map stays null and the next
                // call reads the disk again.
                translationsMap = Gson().fromJson(baseAppManagerRead, TRANSLATION_MAP_TYPE)

                if (translationsMap != null) {
                    val translationFromKey = translationsMap!![key]
                    if (translationFromKey != null) {
                        translation = translationFromKey
                    }
                }
            } else {
                val translationFromKey = translationsMap!![key]
                if (translationFromKey != null) {
                    translation = translationFromKey
                }
            }

            // Runs on either the map value or the resource fallback, so a "[a|b]" choice inside a
            // string resource is resolved too.
            translation = getTextByGender(translation)
        } catch (e: Exception) {
            e.printStackTrace()
            return translationsMap!![key]!!
        }

        return translation
    }


    /**
     * Each replacement fills the first "[...]" still in the text, and String.replace swaps every
     * copy of that exact token. So "[a] of [b], [a]" with "1" and "2" becomes "1 of 2, 1".
     * Replacements beyond the distinct placeholders leave the text unchanged.
     */
    override fun getTranslationWithReplacement(
        key: String,
        vararg replaces: String
    ): String {
        var translation = getTranslation(key)

        for (i in replaces.indices) {
            if (translation.contains("[") && translation.contains("]")) {
                val startDialPosition = translation.indexOf("[")
                val endDialPosition = translation.indexOf("]")

                val stringToReplace = translation.substring(startDialPosition + 1, endDialPosition)

                val stringToCheck = "[$stringToReplace]"
                translation =
                    translation.replace(stringToCheck, if (replaces[i].isEmpty()) "" else replaces[i])
            }
        }

        return translation
    }


    /**
     * Works like getTranslationWithReplacement but on getTranslation(key, resTranslation). An
     * empty replacement keeps the placeholder's inner text without its brackets, so "Pay [sum]"
     * with "" gives "Pay sum".
     */
    override fun getTranslationWithReplace(
        key: String,
        resTranslation: Int,
        vararg replaces: String
    ): String {
        var stringTranslation = getTranslation(key, resTranslation)

        try {
            for (replace in replaces) {
                if (stringTranslation.contains("[") && stringTranslation.contains("]")) {
                    val startDialPosition = stringTranslation.indexOf("[")
                    val endDialPosition = stringTranslation.indexOf("]")

                    requiredString = stringTranslation.substring(startDialPosition + 1, endDialPosition)

                    stringTranslation =
                        if (replace.isEmpty()) stringTranslation.replace(
                            "[$requiredString]",
                            requiredString!!
                        ) else
                            stringTranslation.replace("[" + requiredString + "]", replace)
                }
            }
        } catch (e: Exception) {
            // Any exception stops the loop, and the text as replaced so far is returned.
            e.printStackTrace()
        }

        return stringTranslation
    }


    /**
     *
     * Returns the translation of [key] with the part between start and end regex underlined.
     *
     * @param startRegex param<br></br>
     * - "" uses "<" as start regex
     * - String getting string as start regex for underline span
     *
     * @param endRegex param<br></br>
     * - "" uses ">" as end regex
     * - String getting string as end regex for underline span
     *
     * On any failure the plain translation is returned.
     */
    fun getUnderlineTranslation(
        key: String,
        startRegex: String,
        endRegex: String
    ): CharSequence {
        var spannableString: CharSequence = getTranslation(key)

        try {
            val builder = SpannableStringBuilder(spannableString)

            val realStartRegex = if (startRegex.isEmpty()) "<" else startRegex
            val realEndRegex = if (endRegex.isEmpty()) ">" else endRegex

            // A missing marker gives -1, delete then throws, and the catch returns the plain
            // translation because spannableString is only reassigned at the end.
            val startIndex = builder.toString().indexOf(realStartRegex)
            // Exactly one character is deleted at each marker, and the end marker is searched
            // after the first deletion. For "Read <terms> now", startIndex is 5, endIndex is 10 in
            // "Read terms> now", and the underline covers "terms".
            builder.delete(startIndex, startIndex + 1)
            val endIndex = builder.toString().indexOf(realEndRegex)
            builder.delete(endIndex, endIndex + 1)

            builder.setSpan(
                UnderlineSpan(),
                startIndex,
                endIndex,
                0
            )

            spannableString = builder

        } catch (ex: Exception) {
            return spannableString
        }
        return spannableString
    }


    /**
     * Null markers fall back to START_REGEX and END_REGEX. A null fullString yields "", and an
     * empty fullString is replaced by getTranslation(key, resTranslation). Text lacking either
     * marker is returned unstyled in a builder.
     */
    override fun getSpannableTranslation(
        key: String,
        resTranslation: Int,
        fullString: String?,
        color: Int?,
        startRegex: String?,
        endRegex: String?,
        clickableSpan: ClickableSpan?,
        clickOutSpan: ClickableSpan?,
        isUnderline: Boolean,
        isBold: Boolean
    ): CharSequence {
        val realStartRegex = startRegex ?: START_REGEX
        val realEndRegex = endRegex ?: END_REGEX

        if (fullString != null) {
            val value = if (fullString.isEmpty()) getTranslation(key, resTranslation) else fullString

            if (value != null) {
                val builder = SpannableStringBuilder(value)
                // Markers are found by first occurrence. Spans are set in the original indices,
                // from the start marker up to but excluding the end marker, before either marker
                // is deleted.
                if (value.contains(realStartRegex) && value.contains(realEndRegex)) {
                    val indexOfStart = value.indexOf(realStartRegex)
                    val endIndex = value.indexOf(realEndRegex)

                    if (clickableSpan != null) {
                        builder.setSpan(
                            DelayClick(clickableSpan, isUnderline),
                            indexOfStart,
                            endIndex,
                            0
                        )
                    }

                    // The outside span runs from just after the end marker up to, but not
                    // including, the last character, in original indices. It is skipped only when
                    // the end marker is the last character.
                    if (clickOutSpan != null && endIndex < value.length - 1) {
                        builder.setSpan(
                            DelayClick(clickOutSpan, false),
                            endIndex + 1,
                            value.length - 1,
                            0
                        )
                    }

                    if (color != null) {
                        // A color of 0 is drawn as Color.BLACK, and a null color adds no color
                        // span.
                        builder.setSpan(
                            ForegroundColorSpan(if (color == 0) Color.BLACK else color),
                            indexOfStart,
                            endIndex,
                            0
                        )
                    }

                    if (isUnderline) {
                        builder.setSpan(
                            UnderlineSpan(),
                            indexOfStart,
                            endIndex,
                            0
                        )
                    }

                    // Only the bold span uses SPAN_INCLUSIVE_INCLUSIVE, so text later inserted at
                    // its edges also turns bold.
                    if (isBold) {
                        builder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            indexOfStart,
                            endIndex,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }

                    // The builder shifts spans on delete. In "Tap [here] now", spans start at
                    // [4,9); removing "[" leaves them on "here" at [4,8). The "]" has moved to
                    // endIndex - 1, which is why the second delete uses that index.
                    builder.delete(indexOfStart, indexOfStart + 1)
                    builder.delete(endIndex - 1, endIndex)
                }

                return builder

            } else {
                return fullString
            }
        } else {
            return fullString ?: ""
        }
    }


    /**
     * Passes color as non-null, so a color span is always set, and leaves the markers null so "["
     * and "]" apply. An empty realString falls back to getTranslation("", 0), which returns "".
     */
    override fun getSpannableFromString(realString: String, color: Int, clickableSpan: ClickableSpan?,
                               isUnderline: Boolean, isBold: Boolean): CharSequence {
        return getSpannableTranslation("", 0, realString, color,
            clickableSpan = clickableSpan, isUnderline = isUnderline, isBold = isBold)
    }


    /**
     * Replaces the cache and stores it. Gson writes a null map as "null", which reads back as
     * null.
     */
    fun setTranslationsMap(translationMap: HashMap<String?, String?>?) {
        this.translationsMap = translationMap

        val json: String = Gson().toJson(translationsMap)

        baseApplication.writeToDisk(FILENAME, TRANSLATION_MAP, json)
    }

    fun addToBaseTranslation(translationMap: HashMap<String?, String?>) {
        // If the map was never loaded, it is read from disk before the entries are merged.
        if (this.translationsMap?.isEmpty() != false) {
            this.translationsMap = Gson().fromJson(baseApplication.readFromDisk(FILENAME, TRANSLATION_MAP), TRANSLATION_MAP_TYPE)
        }
        if (this.translationsMap == null) {
            this.translationsMap = HashMap()
        }
        // putAll lets entries in translationMap override existing keys, and the whole merged map,
        // not just the new entries, is written to disk.
        this.translationsMap?.putAll(translationMap)

        val json: String = Gson().toJson(translationsMap)
        baseApplication.writeToDisk(FILENAME, TRANSLATION_MAP, json)
    }

    /**
     * Styles two marked ranges in order. The second pair is searched after the first markers are
     * removed, so both pairs can use the same markers: "Tap [a] or [b]" becomes "Tap a or b", with
     * the second spans on "b" at [9,10). Each found range gets a color span. A clickable span
     * takes the underline flag; otherwise a plain UnderlineSpan is added only when underline is
     * requested.
     */
    fun getSpannableTranslationWithDial(
        fullString: String,
        firstStartRegex: String,
        firstEndRegex: String,
        secondStartRegex: String,
        secondEndRegex: String,
        color: Int,
        firstClickableSpan: ClickableSpan?,
        secondClickableSpan: ClickableSpan?,
        firstIsUnderline: Boolean, secondIsUnderline: Boolean,
        firstIsBold: Boolean, secondIsBold: Boolean
    ): CharSequence {
        val builder = SpannableStringBuilder(fullString)
        if (fullString.contains(firstStartRegex) && fullString.contains(firstEndRegex)) {
            val indexOfStart = fullString.indexOf(firstStartRegex)
            val endIndex = fullString.indexOf(firstEndRegex)

            if (firstClickableSpan != null) {
                builder.setSpan(DelayClick(firstClickableSpan, firstIsUnderline), indexOfStart, endIndex, 0)
            } else if (firstIsUnderline) {
                builder.setSpan(UnderlineSpan(), indexOfStart, endIndex, 0)
            }


            builder.setSpan(
                ForegroundColorSpan(if (color == 0) Color.BLACK else color), indexOfStart,
                endIndex, 0
            )

            if (firstIsBold) {
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOfStart,
                    endIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            builder.delete(indexOfStart, indexOfStart + 1)
            builder.delete(endIndex - 1, endIndex)
        }

        val afterFirst = builder.toString()
        if (afterFirst.contains(secondStartRegex) && afterFirst.contains(secondEndRegex)) {
            val indexOfStart = afterFirst.indexOf(secondStartRegex)
            val endIndex = afterFirst.indexOf(secondEndRegex)

            if (secondClickableSpan != null) {
                builder.setSpan(
                    DelayClick(secondClickableSpan, secondIsUnderline), indexOfStart,
                    endIndex, 0
                )
            } else if (secondIsUnderline) {
                builder.setSpan(
                    UnderlineSpan(), indexOfStart,
                    endIndex, 0
                )
            }

            builder.setSpan(
                ForegroundColorSpan(if (color == 0) Color.BLACK else color), indexOfStart,
                endIndex, 0
            )

            if (secondIsBold) {
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOfStart,
                    endIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            builder.delete(indexOfStart, indexOfStart + 1)
            builder.delete(endIndex - 1, endIndex)
        }

        return builder
    }

    companion object {
        /**
         * Storage file and key passed to readFromDisk and writeToDisk; both loaders and both
         * writers use this same pair.
         */
        private const val FILENAME = "BaseAppManager"
        private const val TRANSLATION_MAP = "translation_map"

        /**
         * Used as literal text with contains and indexOf, and escaped where split needs a regex.
         */
        const val START_REGEX: String = "["
        const val END_REGEX: String = "]"
    }
}
