/*
 * Contract for resolving a color integer from a string key, given a fallback.
 */
package il.co.calrivia.interfaces

interface IColorsTemplate {
    fun getColor(colorKey: String, defaultValue: Int): Int
}
