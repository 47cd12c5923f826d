/*
 * Immutable holder for one page, made of an ordered list of shelves.
 */
package il.co.calrivia.mcdonalds.server_responses

data class Page(
    val shelves: List<Shelf>
)
