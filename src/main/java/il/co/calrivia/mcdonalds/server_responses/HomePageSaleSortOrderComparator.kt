/*
 * Sorts home page sales by ascending sortOrder through compareValues, so the smaller value comes
 * first.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.HomePageSale

class HomePageSaleSortOrderComparator : Comparator<HomePageSale>{
    override fun compare(o1: HomePageSale, o2: HomePageSale): Int {
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}
