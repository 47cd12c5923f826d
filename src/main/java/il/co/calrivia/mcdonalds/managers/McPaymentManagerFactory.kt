/*
 * Each call to this function object builds a new McPaymentManager.
 */
package il.co.calrivia.mcdonalds.managers

object McPaymentManagerFactory : () -> McPaymentManager{
    override fun invoke(): McPaymentManager {
        return McPaymentManager()
    }
}
