/*
 * Request payloads follow this contract: each implementation turns its fields into a
 * string-to-string parameter map.
 */
package il.co.calrivia.mcdonalds.server_request_data

interface ServerRequestData {

    fun getParams(): HashMap<String, String>
}
