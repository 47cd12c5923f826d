/*
 * Wraps a transfer code under the key transfer_code in a new parameter map, built again on each
 * getParams call.
 */
package il.co.calrivia.mcdonalds.server_request_data

class TransferPunchRequestData(val transferCode: String = "") : ServerRequestData {
    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["transfer_code"] = transferCode

        return requestParams
    }
}
