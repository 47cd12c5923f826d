/*
 * One stored order row, keyed by orderIdForServer, with the whole Order kept as JSON through
 * Converters.
 */
package il.co.calrivia.mcdonalds.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import il.co.calrivia.mcdonalds.data.Order

@Entity(primaryKeys = ["orderIdForServer"])
data class OrderEntity(@ColumnInfo(name = "orderIdForServer")var orderIdForServer:String,
                       var order: Order)
