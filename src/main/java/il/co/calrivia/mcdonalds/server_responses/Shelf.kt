/*
 * Groups a read-only list of book catalog items as one shelf.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.boosks.BookCatalogItem

data class Shelf(val books:List<BookCatalogItem>)
