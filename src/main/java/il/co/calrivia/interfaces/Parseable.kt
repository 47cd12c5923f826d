/*
 * Serializable factory that turns a JSONObject, JSONArray or Cursor, with or without a Bundle,
 * into a BaseResponse. All six overloads are abstract and take nullable sources, so each
 * implementer must handle null input.
 */
package il.co.calrivia.interfaces

import android.database.Cursor
import android.os.Bundle
import il.co.calrivia.server_responses.BaseResponse
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

interface Parseable : Serializable {

    fun createResponse(jsonObject: JSONObject?): BaseResponse

    fun createResponse(jsonArray: JSONArray?): BaseResponse

    fun createResponse(jsonObject: JSONObject?, bundle: Bundle?): BaseResponse

    fun createResponse(jsonArray: JSONArray?, bundle: Bundle?): BaseResponse

    fun createResponse(cursor: Cursor?): BaseResponse

    fun createResponse(cursor: Cursor?, bundle: Bundle?): BaseResponse
}
