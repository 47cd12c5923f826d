/*
 * Callback fired when a row closes, flagging whether all rows are closed.
 */
package il.co.calrivia.mcdonalds.interfaces

interface LastRowCloseListener{
    fun onLastRowClosed(isAllRowsClosed: Boolean)
}
