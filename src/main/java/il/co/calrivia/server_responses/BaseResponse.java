package il.co.calrivia.server_responses;

import android.database.Cursor;
import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every parsed server object. A subclass overrides the variant it reads from; the bundle
 * variants hand on to the plain ones, and a variant left alone returns this object unchanged.
 */
public abstract class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returning this means a subclass that overrides nothing yields the prototype itself.
     * createList would then add that same object once per item.
     */
    public BaseResponse createResponse(JSONObject jsonObject) {
        return this;
    }

    public BaseResponse createResponse(JSONArray jsonArray) {
        return this;
    }

    /**
     * The bundle variants forward to the plain ones, so overriding only the plain variant covers
     * both.
     */
    public BaseResponse createResponse(JSONObject jsonObject, Bundle bundle) {
        return createResponse(jsonObject);
    }

    public BaseResponse createResponse(JSONArray jsonArray, Bundle bundle) {
        return createResponse(jsonArray);
    }

    public BaseResponse createResponse(Cursor cursor) {
        return this;
    }

    public BaseResponse createResponse(Cursor cursor, Bundle bundle) {
        return createResponse(cursor);
    }
}
