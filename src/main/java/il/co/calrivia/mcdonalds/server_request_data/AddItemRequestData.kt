/*
 * Turns a group string and a menu item into request parameters, adding the optional fields only
 * when they hold a value. It is declared open.
 */
package il.co.calrivia.mcdonalds.server_request_data

import il.co.calrivia.mcdonalds.data.MenuItem

open class AddItemRequestData(
    var groupStr: String,
    var menuItem: MenuItem,
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["groupsStr"] = groupStr

        // extraParam is omitted when the menu item's grillsDefault is empty.
        if (menuItem.grillsDefault.isNotEmpty()) {
            params["extraParam"] = menuItem.grillsDefault
        }

        // -1 marks an unset size, which is left out of the map.
        if (menuItem.size != -1) {
            params["size"] = menuItem.size.toString()
        }

        params["label"] = menuItem.label.toString()

        return params
    }

}
