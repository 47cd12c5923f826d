/*
 * Order setup codes for store, order type and packing type, where -1 marks nothing chosen yet.
 */
package il.co.calrivia.mcdonalds.data

object OrderConstants {
    const val STORE_ID_NOT_SELECTED = -1

    const val ORDER_TYPE_NOT_SELECTED = -1
    const val ORDER_TYPE_STORE = 1
    const val ORDER_TYPE_DELIVERY = 4
    const val ORDER_TYPE_FUTURE_DELIVERY = 16

    const val PACKING_TYPE_NOT_SELECTED = -1
}
