/*
 * Sends a punch code under "punch_code" and the qr integer as a decimal string under "qr".
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddPunchCodeRequestData(var punchCode: String,
                              var qr : Int): ServerRequestData {

    override fun getParams(): HashMap<String, String> {

        return HashMap<String, String>().apply {
            put("punch_code", punchCode)
            put("qr", qr.toString())
        }
    }

}
