/*
 * Distinguishes favorited items from favorited stores by a string id.
 */
package il.co.calrivia.mcdonalds.enums

enum class FavoritesType(val id: String) {
    ITEM("1"),
    STORE("2")
}
