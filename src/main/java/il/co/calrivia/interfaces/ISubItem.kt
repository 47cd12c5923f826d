package il.co.calrivia.interfaces

interface ISubItem {

    /**
     * Returns a nested list of items of the same type, so items can form a tree; it may be null.
     */
    fun getISubItems(): List<ISubItem>?

    fun getSubTitleAsHTML(): String?

    fun getTitle(): String

    fun getExtraTitle(): String?
}
