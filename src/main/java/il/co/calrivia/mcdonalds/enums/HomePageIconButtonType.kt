/*
 * Lists the kinds of home page icon buttons, each paired with the string key it is known by.
 */
package il.co.calrivia.mcdonalds.enums

enum class HomePageIconButtonType(val key: String) {
    FAVORITES(key = "favorite"),
    LAST_ORDER(key = "lastOrder"),
    COUPON(key = "coupon"),
    BENEFIT(key = "benefit"),
    SOLDIER(key = "soldier"),
    NONE(key = "")
}
