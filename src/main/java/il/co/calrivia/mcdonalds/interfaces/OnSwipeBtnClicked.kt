/*
 * Callbacks for edit, duplicate and remove actions, each given a row position.
 */
package il.co.calrivia.mcdonalds.interfaces

interface OnSwipeBtnClicked {
    fun onEditClicked(position: Int)
    fun onDuplicateClicked(position: Int)
    fun onRemoveClicked(position: Int)
}
