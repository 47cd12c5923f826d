/*
 * Room queries for OrderEntity rows: read all of them sorted by server id or one by id, insert a
 * batch, and delete one row or the whole table.
 */
package il.co.calrivia.mcdonalds.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface OrderEntityDao {

    @Query("SELECT * FROM OrderEntity ORDER BY orderIdForServer")
    fun getAll(): List<OrderEntity>

    @Query("SELECT * FROM OrderEntity WHERE orderIdForServer = :orderIdForServer")
    fun getById(orderIdForServer: String): OrderEntity

    @Insert
    fun insertAll(orderEntities: List<OrderEntity>)

    @Delete
    fun delete(orderEntity: OrderEntity)

    @Query("DELETE FROM OrderEntity")
    fun deleteAll()
}
