/*
 * Builds the parameters for checking an item by its key and count, always with the language "he".
 */
package il.co.calrivia.mcdonalds.server_request_data

class VerifyItemRequestData(var itemKey: String, var count: Int, var selectedSizeKey: String) : ServerRequestData{
    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["itemKey"] = itemKey
        // The server receives one less than count, so a count of 3 is sent as "2".
        requestParams["count"] = (count - 1).toString()
        requestParams["lang"] = "he"

        return requestParams
    }
}
