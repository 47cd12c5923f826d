/*
 * Room database over the OrderEntity table. Converters lets it store Order values, and its schema
 * version comes from the build config.
 */
package il.co.calrivia.mcdonalds.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import il.co.calrivia.mcdonalds.BuildConfig

@Database(entities = [OrderEntity::class], version = BuildConfig.ROOM_DATABASE_VERSION)
@TypeConverters(Converters::class)
abstract class OrderDatabase:RoomDatabase() {
    abstract fun orderEntityDao(): OrderEntityDao
}
