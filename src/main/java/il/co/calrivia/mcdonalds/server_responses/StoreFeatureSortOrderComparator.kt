/*
 * Sorts store features by ascending storeFeatureOrder through compareValues, so the smaller value
 * comes first.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.StoreFeature

class StoreFeatureSortOrderComparator : Comparator<StoreFeature>{
    override fun compare(o1: StoreFeature, o2: StoreFeature): Int {
        return compareValues(o1.storeFeatureOrder, o2.storeFeatureOrder)
    }
}
