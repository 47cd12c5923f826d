/*
 * Lists coin-entry statuses, each paired with its numeric server code.
 */
package il.co.calrivia.mcdonalds.data

class McCoinsDataEnums {
    enum class Status(val code: Int) {
        ACTIVE(1),
        INACTIVE(2),
        IMPLEMENTED(3),
        PARTIALLY_IMPLEMENTED(4),
        EXPIRED(5)
    }
}
