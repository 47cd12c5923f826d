/*
 * Contract for one selectable option with id, title, image and extra money.
 */
package il.co.calrivia.mcdonalds.interfaces

interface AdditionalItemOption{
    val id: String?
    val extraMoney: Double
    val title: String?
    val imageUrl: String?
}
