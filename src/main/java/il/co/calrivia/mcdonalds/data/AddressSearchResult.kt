package il.co.calrivia.mcdonalds.data

/**
 * One address suggestion of the autocomplete search. distance is in meters from the search
 * origin, null when the search had none.
 */
class AddressSearchResult(
    var formattedSuggestionAddress: String = "",
    var street: String = "",
    var city: String = "",
    var streetNum: String = "",
    var distance: Int? = null,
    var placeId: String = "",
    var placeTypes: List<String> = listOf()
) {
    /**
     * A null list, or one that is not a MutableList at runtime, is left as it is. The sort is
     * stable, so equal distances keep their order.
     */
    companion object {
        /**
         * Sorts the given list in place, nearest first; results without a distance go last.
         */
        @JvmStatic
        fun sortByDistanceAsc(results: List<AddressSearchResult>?) {
            (results as? MutableList<AddressSearchResult>)?.sortBy { it.distance ?: Int.MAX_VALUE }
        }
    }
}
