package li.co.inmanage.mcdonalds.validation.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {

    private static final int MIN_CHARS_TO_PASSWORD_VALID = 4;

    /**
     * Validate Phone Number.
     *
     * @param phoneNumber phone-number.
     * @return boolean -> valid? true : false.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Dashes are dropped before the length check: "050-123-4567" becomes 10 digits and passes.
        phoneNumber = phoneNumber.replaceAll("-", "");
        if (phoneNumber.trim().isEmpty() || !phoneNumber.matches("[0-9]+") || ((phoneNumber.length() != 9) && (phoneNumber.length() != 10))) {
            return false;
        }
        return true;
    }

    /**
     * Validate Phone Number against a given RegEx.
     *
     * @param phoneNumberStr  String User Phone Number.
     * @param phoneRegExPatternStr String RegEx.
     * @return boolean -> valid? true : false.
     */
    public static boolean isPhoneNumberValidServer(String phoneNumberStr, String phoneRegExPatternStr) {
        String phoneNumber = phoneNumberStr.replaceAll("-", "");
        // The length rule of 9 or 10 digits still applies after the server regex, so a pattern
        // cannot widen it.
        if (phoneNumber.trim().isEmpty() || !phoneNumber.matches(phoneRegExPatternStr) || ((phoneNumber.length() != 9) && (phoneNumber.length() != 10))) {
            return false;
        }
        return true;
    }

    /**
     * Validate Name.
     *
     * @param name String.
     * @param nameRegExStr String RegEx.
     * @return boolean -> valid? true : false.
     */
    public static boolean isNameValid(String name, String nameRegExStr) {
        int countValidChars = 0;
        // Checks the untrimmed length, so " a" passes here and is rejected only by the letter
        // count below.
        if (name.length() <= 1)
            return false;

        if (nameRegExStr == null || nameRegExStr.isEmpty()) {
            nameRegExStr = "[a-zA-Z-\'\" ]+";
        }
        // Only characters outside the Arabic and Hebrew blocks are checked against the regex, so
        // those scripts always pass. The regex is matched one character at a time, so it must
        // describe a single character with its quantifier.
        for (Character character : name.trim().toCharArray()) {
            if (Character.UnicodeBlock.of(character) != Character.UnicodeBlock.ARABIC &&
                    Character.UnicodeBlock.of(character) != Character.UnicodeBlock.HEBREW &&
                    !character.toString().matches(nameRegExStr))
                return false;
            // At least two letters are needed: "a-" fails, "ab" passes.
            countValidChars += Character.isLetter(character) ? 1 : 0;
        }
        return countValidChars >= 2;
    }

    /**
     * Validate EMail.
     *
     * @param eMail email.
     * @return boolean -> valid? true : false.
     */
    public static boolean isEmailValid(String eMail) {
        if (eMail.trim().isEmpty()) {
            return false;
        }
        String regEx = "[-a-zA-Z0-9_.]+@(?:[-a-zA-Z0-9]+[.])+[a-zA-Z]{2,}";

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(eMail);
        return matcher.matches();
    }

    /**
     * Validate field not empty.
     *
     * @param field String.
     * @return boolean -> valid? true : false.
     */
    public static boolean isFieldValid(String field) {
        return !field.trim().isEmpty();
    }

    /**
     * Validate Password.
     *
     * @param newPassword password.
     * @return boolean -> valid? true : false.
     */
    public static boolean isPasswordValid(String newPassword) {
        // Length is counted after trimming, so "   abc " has 3 characters and fails.
        return newPassword.trim().length() >= MIN_CHARS_TO_PASSWORD_VALID;
    }

    /**
     * Validate Password Confirmation.
     *
     * @param newPassword password.
     * @param confirmPassword password confirmation
     * @return boolean -> valid? true : false.
     */
    public static boolean isConfirmPasswordValid(String newPassword, String confirmPassword) {
        // Both values are trimmed before comparing, so "abcd " confirms "abcd". A null argument
        // throws NullPointerException.
        return (newPassword.trim().length() >= MIN_CHARS_TO_PASSWORD_VALID) && newPassword.trim().equals(confirmPassword.trim());
    }

}
