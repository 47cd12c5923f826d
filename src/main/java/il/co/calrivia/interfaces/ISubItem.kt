/*
 * A titled item with optional nested sub-items, an HTML subtitle and an extra title.
 */
package il.co.calrivia.interfaces

interface ISubItem {

    val iSubItems: List<ISubItem>?

    val subTitleAsHTML: String?

    val title: String

    val extraTitle: String?
}
