/*
 * Builds a single-entry parameter map carrying meitNumber under the same key name.
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddMcMoneyRequestData(var meitNumber : String) : ServerRequestData {


    override fun getParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("meitNumber", meitNumber)
        }
    }
}
