/*
 * Lets Room keep an Order in one text column. It turns the Order into Gson JSON when writing and
 * parses it back when reading, building a new Gson on each call.
 */
package il.co.calrivia.mcdonalds.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import il.co.calrivia.mcdonalds.data.Order

class Converters {
    @TypeConverter
    fun fromOrderEntity(value: Order):String{
        val gson = Gson()
        val type = object : TypeToken<Order>() {}.type
        return gson.toJson(value,type)
    }

    @TypeConverter
    fun toOrderEntity(value: String): Order {
        val gson = Gson()
        val type = object : TypeToken<Order>() {}.type
        return gson.fromJson(value, type)
    }
}
