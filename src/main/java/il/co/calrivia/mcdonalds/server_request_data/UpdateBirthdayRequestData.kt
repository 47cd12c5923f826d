/*
 * Wraps a birth date string, passed through unchanged, under the key birth_date in a new parameter
 * map for a server request.
 */
package il.co.calrivia.mcdonalds.server_request_data

class UpdateBirthdayRequestData (private val birthDate: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val requestParams = HashMap<String, String>()

        requestParams["birth_date"] = birthDate

        return requestParams
    }
}
