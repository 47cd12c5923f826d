/*
 * Lists tray action kinds and lets implementers report their kind.
 */
package il.co.calrivia.mcdonalds.data

interface TrayOptionType {
    val trayOptionEnum: TrayOptionEnum

    enum class TrayOptionEnum {
        PAYMENT,
        ADD_ITEM,
        EDIT_TRAY,
        ADD_TIP,
        MC_WALLET
    }
}
