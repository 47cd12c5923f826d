/*
 * Gives every subclass typed access to the shared application object through app().
 */
package il.co.calrivia.mcdonalds.viewmodels

import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.viewmodels.BaseViewModel

abstract class McViewModel : BaseViewModel() {
    override fun app(): McApplication {
        return McApplication.app
    }
}
