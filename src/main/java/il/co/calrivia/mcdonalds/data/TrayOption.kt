/*
 * Holds a tray action's label, icons and kind, with a default text color and enabled flag.
 */
package il.co.calrivia.mcdonalds.data

import android.graphics.drawable.Drawable

class TrayOption (var title: String, var drawableIcon: Drawable?, var drawableBackground: Drawable,
                  val trayOptionEnum: TrayOptionType.TrayOptionEnum) {


    var textColor: Int = -1
    var isEnabled: Boolean = true


}
