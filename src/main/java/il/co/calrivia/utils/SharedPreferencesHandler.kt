package il.co.calrivia.utils

import android.content.Context

/**
 * A string store over shared preferences, one preferences file per file name, with an in-memory
 * copy of what this instance wrote or read.
 */
class SharedPreferencesHandler(private val context: Context) {

    val cache = HashMap<String, HashMap<String, String>>()

    /**
     * The copy is updated before the write, so a failed commit still reads back the new value.
     */
    fun writeToDisk(fileName: String, key: String, text: String?): Boolean {
        // A null text removes the key and reports true whatever the commit gives.
        if (text == null) {
            removeFromDisk(fileName, key)
            return true
        }
        insertIntoCache(fileName, key, text)
        // commit writes synchronously and returns whether it succeeded.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, text).commit()
    }

    /**
     * Booleans are stored as the strings "true" and "false".
     */
    fun writeToDisk(fileName: String, key: String, value: Boolean): Boolean =
        writeToDisk(fileName, key, value.toString())

    /**
     * Only exactly "true" or "false" parses. Any other stored text gives the default.
     */
    fun readBooleanFromDisk(fileName: String, key: String, defaultValue: Boolean): Boolean =
        readFromDisk(fileName, key)?.toBooleanStrictOrNull() ?: defaultValue

    fun removeFromDisk(fileName: String, key: String): Boolean {
        cache[fileName]?.remove(key)
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit()
    }

    /**
     * A missing key gives null and is read from disk again next time.
     */
    fun readFromDisk(fileName: String, key: String): String? {
        // A cached value wins over the file, so changes made outside this instance are not seen
        // once a key is cached.
        cache[fileName]?.get(key)?.let { return it }
        val text = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null)
        if (text != null) {
            insertIntoCache(fileName, key, text)
        }
        return text
    }

    private fun insertIntoCache(fileName: String, key: String, text: String) {
        cache.getOrPut(fileName) { HashMap() }[key] = text
    }
}
