package il.co.calrivia.mcdonalds.server_request_data

/**
 * Uses the same "item_id" key as adding and removing a favorite.
 */
class LoadFromFavoritesServerRequestData(private val favoriteItemId: String) : ServerRequestData {

    /**
     * The single parameter; the id is sent unchanged, even when it is empty.
     */
    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("item_id", favoriteItemId)
        }
    }
}
