/*
 * Holds one account action entry: a title and key plus either an image URL or a drawable resource
 * id, with the unused one left empty or 0.
 */
package il.co.calrivia.mcdonalds.data

class MyAccountActionItem {

    lateinit var title: String
    var imageUrl = ""
    var key = ""
    var drawableResourceId = 0

    constructor()

    constructor(title: String, imageUrl: String, key: String) {
        this.title = title
        this.imageUrl = imageUrl
        this.key = key
    }

    constructor(title: String, drawableResourceId: Int, key: String) {
        this.title = title
        this.drawableResourceId = drawableResourceId
        this.key = key
    }

}
