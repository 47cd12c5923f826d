/*
 * Checks form input strings against fixed rules for phone numbers, names, email addresses,
 * passwords and numeric ids, and filters typed text. Most functions first clean the raw string by
 * trimming it or removing spaces and dashes, then return true or false. The only shared state is
 * two constants, so the functions can be called in any order. The two nested InputFilter classes
 * act while the user types and drop characters that are not allowed, while the functions judge the
 * finished value.
 */
package il.co.calrivia.validation

import android.text.InputFilter
import android.text.Spanned
import org.apache.commons.lang3.StringUtils
import java.util.regex.Pattern

object Validation {
    private const val NUMBERS_REGEX = "[0-9]+"
    private const val MIN_CHARS_TO_PASSWORD_VALID = 6

    @JvmStatic
    fun containsLetter(input: String): Boolean {
        return input.trim { it <= ' ' }.any { Character.isLetter(it) }
    }

    @JvmStatic
    fun isRtlLanguage(input: String): Boolean {
        if (input.isBlank()) return false
        // The class includes \s, so whitespace-only text would match; the blank check above is
        // what makes such input return false. One Latin letter or digit makes the result false.
        val regex = Regex("^[\\u0590-\\u05FF\\u0600-\\u06FF\\s]+$") // Hebrew & Arabic chars
        return regex.matches(input)
    }

    /**
     * Any unknown code falls back to Latin letters. The class has no space, so input with more
     * than one word never matches.
     */
    fun getLanguageSpecificRegex(languageTitle: String): Regex = Regex("^[${
        when (languageTitle) {
            "he" -> "\\u0590-\\u05FF"
            "ar" -> "\\u0621-\\u064A"
            "en" -> "a-zA-Z"
            else -> "a-zA-Z"
        }
    }]+$")

    @JvmStatic
    fun isPhoneNumberValid(phoneNumber: String, regex: String? = null): Boolean {
        // Spaces and dashes are removed first, so "050-123 4567" becomes "0501234567".
        var input = phoneNumber.replace("[\\s-]".toRegex(), "").trim()
        // A regex passed by the caller replaces the digits-only check. With the default, a leading
        // '+' fails here, so only the "00" prefix reaches the international branch.
        if (!input.matches(regex?.let { Regex(it) } ?: Regex(NUMBERS_REGEX)))
            return false

        // Local format
        if (input.startsWith("05") && input.length == 10) {
            return true
        }

        // International format
        if (input.startsWith("+")) {
            input = input.substring(1)
        } else if (input.startsWith("00")) {
            input = input.substring(2)
        }

        // For example, "00972501234567" becomes "972501234567", which leaves "501234567": nine
        // characters starting with 5, so it passes. Any other country code returns false.
        if (input.startsWith("972")) {
            val afterCountry = input.substring(3)
            if (afterCountry.startsWith("5") && afterCountry.length == 9) {
                return true
            }
        }

        return false
    }

    @JvmStatic
    fun isNameValid(name: String): Boolean {
        val trimmedName = name.trim()
        // Length is measured after trimming, so " a " is rejected.
        if (trimmedName.length <= 1) return false  // Minimum length

        var letterCount = 0
        for (i in trimmedName.indices) {
            val char = trimmedName[i]

            // Skip whitespace
            if (char.isWhitespace()) continue

            // Allow specific special chars
            if (char == '\'' || char == '"' || char == '-') {
                if (i == 0) return false  // Can't start with special chars
                continue
            }

            // Must be a valid letter
            if (!char.isLetter()) return false

            // Check if the character is in allowed Unicode blocks
            val block = Character.UnicodeBlock.of(char)
            // BASIC_LATIN holds only A-Z and a-z among letters, so accented Latin letters are
            // rejected.
            if (block !in listOf(
                    Character.UnicodeBlock.BASIC_LATIN,
                    Character.UnicodeBlock.HEBREW,
                    Character.UnicodeBlock.ARABIC
                )
            ) {
                return false
            }

            letterCount++
        }

        // Must have at least one letter
        return letterCount >= 1
    }

    @JvmStatic
    fun isFullNameValid(name: String): Boolean {
        // This length check runs on the untrimmed name.
        if (name.length < 5) return false
        if (!name.contains(" ")) return false
        // Letters from any script pass here, unlike in isNameValid.
        for (char in name.trim { it <= ' ' }) {
            if (!char.isLetter() && char != ' ' && char != '\'' && char != '-') {
                return false
            }
        }

        if (!name.contains(" ")) return false

        // Handle multiple spaces
        val firstName = name.split(" ").firstOrNull() ?: return false
        val lastName = StringUtils.substringAfter(name, " ")

        // Check length after trimming (just in case)
        if (firstName.trim { it <= ' ' }.length <= 1) return false
        if (lastName.trim { it <= ' ' }.length <= 1) return false

        return true
    }

    @JvmStatic
    fun isLicensePlateValid(licensePlate: String, min: Int, max: Int): Boolean {
        val licPlate = licensePlate.trim { it <= ' ' }
        // Both bounds are inclusive. With min 5 and max 8, "1234567" passes and "123" fails.
        return licPlate.isNotEmpty() && (licensePlate.matches(Regex(NUMBERS_REGEX))) && licensePlate.length in min..max

    }

    @JvmStatic
    fun isUserIdValid(userId: String, min: Int, max: Int): Boolean {
        val userIdTrimmed = userId.trim { it <= ' ' }
        return userIdTrimmed.isNotEmpty() && (userId.matches(Regex(NUMBERS_REGEX))) && userId.length in min..max

    }

    @JvmStatic
    fun isEmailValid(eMail: String): Boolean {
        val email = eMail.replace("\\s".toRegex(), "")
        if (email.isEmpty()) return false
        // The final label must be 2 to 4 letters, so ".info" passes and ".museum" fails.
        val expression = "[-a-zA-Z0-9_.]+@(?:[-a-zA-Z0-9]+[.])+[a-zA-Z]{2,4}"
        val pattern = Pattern.compile(expression)
        return pattern.matcher(email).matches()
    }

    @JvmStatic
    fun isFieldValid(field: String): Boolean {
        val fieldTrimmed = field.trim { it <= ' ' }
        return fieldTrimmed.isNotEmpty()
    }

    @JvmStatic
    fun isPasswordValid(newPassword: String): Boolean {
        val newPasswordTrimmed = newPassword.trim { it <= ' ' }
        // Only the ' ' character is rejected. Other whitespace at the ends is trimmed off before
        // the length is counted.
        val whiteSpaceValid = !newPassword.contains(" ")
        return newPasswordTrimmed.length >= MIN_CHARS_TO_PASSWORD_VALID && whiteSpaceValid
    }

    @JvmStatic
    fun isSignUpPasswordValid(newPassword: String): Boolean {
        // The input needs at least one ASCII letter and one digit, and at least 8 characters drawn
        // only from letters, digits and $@!%*#?&.
        val emailRegex = Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d$@!%*#?&]{8,}\$")
        return emailRegex.matches(newPassword)
    }

    @JvmStatic
    fun isPasswordValid(newPassword: String, passwordAgain: String): Boolean {
        val newPasswordTrimmed = newPassword.trim { it <= ' ' }
        val newPasswordAgainTrimmed = passwordAgain.trim { it <= ' ' }
        // Input where both values are empty is rejected, so two blank fields never count as
        // matching. The comparison runs after trimming, so "abc " equals "abc".
        if (newPasswordTrimmed.isEmpty() || newPasswordAgainTrimmed.isEmpty())
            return false
        return newPasswordAgainTrimmed == newPasswordTrimmed
    }

    /**
     * Keeps only the digits of the inserted range. Returning null accepts the insertion unchanged,
     * and a returned string replaces it, so pasting "12a3" inserts "123".
     */
    class NumericInputFilter : InputFilter {
        override fun filter(
            charSequence: CharSequence,
            start: Int,
            end: Int,
            spanned: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val filteredStringBuilder = StringBuilder()
            for (i in start until end) {
                val char = charSequence[i]
                if (Character.isDigit(char)) {
                    filteredStringBuilder.append(char)
                }
            }
            return if (filteredStringBuilder.length == end - start) {
                null  // No need to filter anything
            } else {
                filteredStringBuilder.toString()  // Return only digits (shorter than original)
            }
        }
    }

    /**
     * Keeps letters of any script, whitespace, apostrophes, hyphens and double quotes. Null is
     * returned when nothing was removed.
     */
    class AlphaInputFilter : InputFilter {
        override fun filter(
            charSequence: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val filteredStringBuilder = StringBuilder()
            for (i in start until end) {
                val char = charSequence[i]
                if (Character.isLetter(char) || Character.isWhitespace(char) ||
                    char == '\'' || char == '-' || char == '"'
                ) {
                    filteredStringBuilder.append(char)
                }
            }
            return if (filteredStringBuilder.length == end - start) {
                null  // No need to filter anything
            } else {
                filteredStringBuilder.toString()  // Return only allowed letters (shorter than original)
            }
        }
    }
}
