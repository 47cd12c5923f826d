/*
 * Chooses which baseline GrillItem compares currentValue against.
 */
package il.co.calrivia.mcdonalds.data

enum class GrillItemValueEnum(val type: Int) {
    ORIGINAL(0),
    DEFAULT(2)
}
