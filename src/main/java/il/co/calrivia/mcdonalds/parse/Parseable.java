/*
 * Contract for building a BaseResponse from a JSON object, a JSON array or a database Cursor, each
 * with an optional Bundle of extra arguments; extending Serializable lets implementations travel
 * wherever a Serializable is accepted.
 */
package il.co.calrivia.mcdonalds.parse;

import android.database.Cursor;
import android.os.Bundle;

import il.co.calrivia.mcdonalds.server_responses.BaseResponse;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Parseable extends Serializable {

    BaseResponse createResponse(JSONObject jsonObject, Bundle bundle);
    BaseResponse createResponse(Cursor cursor, Bundle bundle);
    BaseResponse createResponse(JSONObject jsonObject);
    BaseResponse createResponse(JSONArray jsonArray, Bundle bundle);
    BaseResponse createResponse(JSONArray jsonArray);
    BaseResponse createResponse(Cursor cursor);

}
