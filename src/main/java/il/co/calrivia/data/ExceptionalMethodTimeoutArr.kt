package il.co.calrivia.data

/**
 * Methods whose timeout, in seconds, differs from the general one; filled from the general
 * declaration.
 */
object ExceptionalMethodTimeoutArr {
    /**
     * One shared, unsynchronized map; entries stay until removed or replaced.
     */
    val map: HashMap<String, Int> = HashMap()
}
