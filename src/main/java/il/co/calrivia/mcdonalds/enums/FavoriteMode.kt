/*
 * Maps integer code 1 to adding a favorite and 0 to removing one; any other code yields null.
 */
package il.co.calrivia.mcdonalds.enums

enum class FavoriteMode(val value: Int) {
    ADD_FAVORITE(1), REMOVE_FAVORITE(0);

    companion object {
        fun fromValue(value: Int): FavoriteMode? {
            return values().firstOrNull { it.value == value }
        }
    }
}
