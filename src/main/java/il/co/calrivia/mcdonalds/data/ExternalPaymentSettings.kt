/*
 * Builds external payment settings from JSON: a total session time and a schedule mapping start
 * offsets to sampling intervals. createResponse returns a new instance and prefers the
 * status_sampling_schedule array, falling back to a map key when that array is missing.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse

import org.json.JSONArray
import org.json.JSONObject

class ExternalPaymentSettings : BaseResponse() {
    var totalSessionTime = 0
    var statusSamplingScheduleMap: Map<Int, Int> = mutableMapOf()

    override fun createResponse(jsonObject: JSONObject?): BaseResponse {
        return ExternalPaymentSettings().apply {
            totalSessionTime =
                Parser.jsonParse(jsonObject, "total_session_time", 0)
            val statusSamplingScheduleArray = jsonObject?.optJSONArray("status_sampling_schedule")
            if (statusSamplingScheduleArray != null) {
                statusSamplingScheduleMap = parseScheduleArray(statusSamplingScheduleArray)
            } else {
                statusSamplingScheduleMap = Parser.jsonParse(
                    jsonObject,
                    "status_sampling_schedule_map",
                    mutableMapOf<Int, Int>()
                )
            }
        }
    }

    /**
     * Entries that are not objects are skipped. A missing or non-numeric start_offset_sec becomes
     * 0 and interval_sec becomes 5, and a repeated offset keeps the last interval, so
     * [{"start_offset_sec":"10","interval_sec":"3"},{"interval_sec":"x"}] gives {10=3, 0=5}.
     */
    private fun parseScheduleArray(scheduleArray: JSONArray): MutableMap<Int, Int> {
        val map = mutableMapOf<Int, Int>()
        for (i in 0 until scheduleArray.length()) {
            val obj = scheduleArray.optJSONObject(i)
            if (obj != null) {
                val key = obj.optString("start_offset_sec", "0").toIntOrNull() ?: 0
                val value = obj.optString("interval_sec", "5").toIntOrNull() ?: 5
                map[key] = value
            }
        }
        return map
    }
}
