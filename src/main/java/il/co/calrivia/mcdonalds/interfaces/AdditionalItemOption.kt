package il.co.calrivia.mcdonalds.interfaces

/**
 * One selectable option, with the extra cost it adds.
 */
interface AdditionalItemOption{
    fun getId(): String
    fun getExtraMoney(): Double
    fun getTitle(): String
    fun getImageUrl(): String
}
