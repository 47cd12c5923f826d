package il.co.calrivia.parser

import android.database.Cursor
import il.co.calrivia.server_responses.BaseResponse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads server JSON. Every read takes a default whose type decides the conversion of the value
 * found: a missing key, a JSON null or a value that does not convert gives the default back.
 */
object Parser {

    @JvmStatic
    fun createTempString(): String = ""

    @JvmStatic
    fun createTempJsonObject(): JSONObject = JSONObject()

    @JvmStatic
    fun createTempJsonArray(): JSONArray = JSONArray()

    @JvmStatic
    fun <T> jsonParse(jsonObject: JSONObject?, key: String, defaultValue: T): T {
        // isNull is true for a missing key and for a JSON null alike, so both return the default
        // without reaching convert.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return defaultValue
        }
        return convert(jsonObject.opt(key), defaultValue)
    }

    @JvmStatic
    fun <T> jsonParse(jsonArray: JSONArray?, index: Int, defaultValue: T): T {
        if (jsonArray == null || jsonArray.isNull(index)) {
            return defaultValue
        }
        return convert(jsonArray.opt(index), defaultValue)
    }

    /**
     * Numbers and booleans sent as text are read as such, e.g. "12" for an Int default; a decimal
     * read as Int or Long is truncated.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> convert(value: Any?, defaultValue: T): T {
        // The cast is unchecked: the default's runtime class picks the conversion, so T has to
        // match that class or the caller fails at its own cast.
        return (convertOrNull(value, defaultValue) ?: defaultValue) as T
    }

    private fun convertOrNull(value: Any?, defaultValue: Any?): Any? {
        if (value == null) {
            return null
        }
        // Int and Long are separate boxed types, so a Long default never takes the Int branch.
        return when (defaultValue) {
            is String -> if (value is JSONObject || value is JSONArray) null else value.toString()
            is Int -> toNumber(value)?.toInt()
            is Long -> toNumber(value)?.toLong()
            is Double -> toNumber(value)?.toDouble()
            is Float -> toNumber(value)?.toFloat()
            is Boolean -> toBoolean(value)
            is JSONObject -> value as? JSONObject
            is JSONArray -> value as? JSONArray
            is Map<*, *> -> (value as? JSONObject)?.let { toMap(it) }
            // A null default means no conversion, so the raw JSON value is returned as it is.
            null -> value
            else -> if (defaultValue.javaClass.isInstance(value)) value else null
        }
    }

    /**
     * Long is tried before Double so whole numbers keep full precision. "12.7" falls through to
     * Double and becomes 12 for an Int default, and true counts as 1.
     */
    private fun toNumber(value: Any): Number? = when (value) {
        is Number -> value
        is Boolean -> if (value) 1 else 0
        is String -> value.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull() }
        else -> null
    }

    /**
     * Any nonzero number is true, e.g. 0.5. Text other than the listed words gives null, so the
     * caller gets its default.
     */
    private fun toBoolean(value: Any): Boolean? = when (value) {
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is String -> when (value.trim().lowercase()) {
            "true", "1" -> true
            "false", "0", "" -> false
            else -> null
        }
        else -> null
    }

    /**
     * Keys and values written as whole numbers become Int, e.g. {"0":"5","60":10} gives {0=5, 60=10};
     * anything else is kept as read.
     */
    private fun toMap(jsonObject: JSONObject): MutableMap<Any, Any?> {
        val map = LinkedHashMap<Any, Any?>()
        for (key in jsonObject.keys()) {
            val value = jsonObject.opt(key)
            // Only whole numbers become Int: 5.0 gives 5, while 5.5 stays a Double.
            val intValue = (value as? Number)?.takeIf { it.toDouble() % 1.0 == 0.0 }?.toInt()
                ?: (value as? String)?.trim()?.toIntOrNull()
            // Keys are trimmed before the number test, so " 60" becomes 60. Keys "5" and "05" both
            // map to 5, and the later one replaces the earlier.
            map[key.trim().toIntOrNull() ?: key] = intValue ?: value
        }
        return map
    }

    @JvmStatic
    fun createList(jsonArray: JSONArray?): ArrayList<String> = createList(jsonArray, createTempString())

    /**
     * Each item is built through the prototype: a SortResponse by its createSortResponse, and the
     * list is then sorted by its order; another BaseResponse by its createResponse; a string or
     * number prototype converts each value as jsonParse does. Items that give null are left out.
     */
    @JvmStatic
    fun <T> createList(jsonArray: JSONArray?, prototype: T): ArrayList<T> {
        val values = ArrayList<Any?>()
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                values.add(jsonArray.opt(i))
            }
        }
        return createList(values, prototype)
    }

    /**
     * An object keyed by id is read in its key order, one item a value.
     */
    @JvmStatic
    fun <T> createList(jsonObject: JSONObject?, prototype: T): ArrayList<T> {
        val values = ArrayList<Any?>()
        if (jsonObject != null) {
            for (key in jsonObject.keys()) {
                values.add(jsonObject.opt(key))
            }
        }
        return createList(values, prototype)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> createList(values: List<Any?>, prototype: T): ArrayList<T> {
        val list = ArrayList<T>()
        for (value in values) {
            // JSON null items are skipped here, so they never reach a conversion or
            // createResponse.
            if (value == null || value == JSONObject.NULL) {
                continue
            }
            // With a BaseResponse prototype, scalar items give null and so are left out.
            val item: Any? = if (prototype is BaseResponse) {
                when (value) {
                    is JSONObject -> prototype.createResponse(value)
                    is JSONArray -> prototype.createResponse(value)
                    else -> null
                }
            } else {
                convertOrNull(value, prototype)
            }
            if (item != null) {
                list.add(item as T)
            }
        }
        // Sorting runs once, after every item is built, using SortResponse.compareTo.
        if (prototype is SortResponse) {
            (list as ArrayList<SortResponse>).sort()
        }
        return list
    }

    /**
     * An absent column or a null value gives an empty string.
     */
    @JvmStatic
    fun cursorStringParse(cursor: Cursor, columnName: String): String {
        val index = cursor.getColumnIndex(columnName)
        // getColumnIndex gives -1 for a column the cursor lacks.
        if (index < 0 || cursor.isNull(index)) {
            return createTempString()
        }
        return cursor.getString(index) ?: createTempString()
    }
}
