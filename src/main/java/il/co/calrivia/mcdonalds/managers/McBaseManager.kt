/*
 * Narrows app() to McApplication for this app's managers; the cast throws for any other
 * application type.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.application.McApplication

open class McBaseManager : BaseManager() {
    override fun app(): McApplication {
        return super.app() as McApplication
    }
}
