package il.co.calrivia.utils

import android.content.Context
import il.co.calrivia.base.BaseApplication
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

/**
 * Number parsing and price text. Text that is not a number parses as zero (or the given default).
 */
object NumberUtils {

    private const val CURRENCY_SYMBOL_KEY = "currency_symbol"

    /**
     * Commas are dropped as thousands separators before parsing, so "1,234.5" gives 1234.5. Null,
     * blank or other text gives null.
     */
    private fun toNumber(text: String?): Double? =
        text?.trim()?.replace(",", "")?.toDoubleOrNull()

    /**
     * Whole-number text is parsed directly. Otherwise the Double is cut toward zero, so "12.7"
     * gives 12, and a value past the Int range clamps to Int.MAX_VALUE or Int.MIN_VALUE. The
     * parsers below do the same.
     */
    @JvmStatic
    fun getIntegerFromString(text: String?): Int =
        text?.trim()?.toIntOrNull() ?: toNumber(text)?.toInt() ?: 0

    @JvmStatic
    fun getNumberFromStringInteger(text: String?): Int = getNumberFromStringInteger(text, 0)

    @JvmStatic
    fun getNumberFromStringInteger(text: String?, defaultValue: Int): Int =
        text?.trim()?.toIntOrNull() ?: toNumber(text)?.toInt() ?: defaultValue

    @JvmStatic
    fun getLongFromString(text: String?): Long =
        text?.trim()?.toLongOrNull() ?: toNumber(text)?.toLong() ?: 0L

    @JvmStatic
    fun getFloatFromString(text: String?): Float = toNumber(text)?.toFloat() ?: 0f

    @JvmStatic
    fun getDoubleFromString(text: String?): Double = toNumber(text) ?: 0.0

    /**
     * A whole number loses its fraction, e.g. "5.0" gives "5"; with shouldRound any other value
     * is rounded to two decimals without trailing zeros, e.g. "4.50" gives "4.5". Text that is not
     * a number is returned as is.
     */
    @JvmStatic
    fun deleteZeroAfterDecimalPoint(price: String?, shouldRound: Boolean): String {
        // A null price gives "".
        val value = toNumber(price) ?: return price ?: ""
        return when {
            // Whole values come back as plain digits, so "1,000.00" gives "1000".
            value % 1.0 == 0.0 -> value.toLong().toString()
            // BigDecimal(value) rounds the double's exact binary value, so 4.567 gives "4.57".
            // Without shouldRound the trimmed text is kept, so "4.50" stays "4.50". price is not
            // null there because toNumber parsed it.
            shouldRound -> BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            else -> price!!.trim()
        }
    }

    /**
     * Double.toString can give exponent form, such as 1.5E-5, which is not whole and so comes back
     * unchanged.
     */
    @JvmStatic
    fun getNumberWithoutZeroAfterDecimalPoint(number: Double): String =
        deleteZeroAfterDecimalPoint(number.toString(), false)

    /**
     * A price below one keeps two decimals, e.g. "0.5" gives "0.50"; other prices are kept as sent.
     */
    @JvmStatic
    fun getPriceTextSmallerThanOne(price: String?): String {
        val value = toNumber(price) ?: return price ?: ""
        // Locale.US keeps a dot as the decimal separator whatever the device locale. The range is
        // open, so -0.5 gives "-0.50" and 0 gives "0.00", while 1 is returned as sent. A null
        // price gives "".
        return if (value > -1 && value < 1) String.format(Locale.US, "%.2f", value) else price!!.trim()
    }

    @JvmStatic
    fun getPriceTextSmallerThanOne(price: String?, context: Context?): String = getPriceTextSmallerThanOne(price)

    /**
     * The price without its plus or minus sign, e.g. "-3.5" gives "3.5".
     */
    @JvmStatic
    fun removeSignFromPrice(price: String?, context: Context?): String =
        price?.trim()?.trimStart('+', '-')?.trim() ?: ""

    /**
     * The currency symbol from the translations followed by the price without a zero fraction.
     */
    @JvmStatic
    fun getPriceText(price: String?, context: Context?): String {
        // The symbol goes straight before the number with no space. A null price gives the symbol
        // alone.
        val currency = BaseApplication.app.appManager.translations.getTranslation(CURRENCY_SYMBOL_KEY)
        return currency + deleteZeroAfterDecimalPoint(price, true)
    }

    /**
     * Text that is not a number counts as zero, so it is neither plus nor non-zero.
     */
    @JvmStatic
    fun isPricePlus(price: String?): Boolean = (toNumber(price) ?: 0.0) > 0

    @JvmStatic
    fun priceIsNotZero(price: String?): Boolean = (toNumber(price) ?: 0.0) != 0.0

    /**
     * Groups thousands, e.g. "12500" gives "12,500".
     */
    @JvmStatic
    fun getWithCommas(number: String?): String {
        val value = toNumber(number) ?: return number ?: ""
        // Locale.US fixes commas as the grouping sign. The format keeps at most three decimals, so
        // "1234.5678" gives "1,234.568".
        return NumberFormat.getNumberInstance(Locale.US).format(value)
    }

    /**
     * Licence plate digits in their groups: seven digits as 12-345-67, eight as 123-45-678; any
     * other text is returned as is.
     */
    @JvmStatic
    fun formatCarNumber(carNumber: String?): String {
        // Non-digits are dropped before counting, so "12-345-67" and "1234567" both give
        // "12-345-67". Null gives "".
        val digits = carNumber?.filter { it.isDigit() } ?: return ""
        // Any other digit count returns the text untouched, separators included.
        return when (digits.length) {
            7 -> "${digits.substring(0, 2)}-${digits.substring(2, 5)}-${digits.substring(5)}"
            8 -> "${digits.substring(0, 3)}-${digits.substring(3, 5)}-${digits.substring(5)}"
            else -> carNumber
        }
    }
}
