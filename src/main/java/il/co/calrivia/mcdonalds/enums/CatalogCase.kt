/*
 * Maps integer codes to catalog selection states, falling back to NOT_SELECTABLE for unknown
 * codes.
 */
package il.co.calrivia.mcdonalds.enums

enum class CatalogCase(val value: Int) {
    NOT_SELECTABLE(0), SELECTABLE(1), ALL_OWNED(2);

    companion object {
        fun fromValue(value: Int): CatalogCase = values().firstOrNull { it.value == value }
            ?: NOT_SELECTABLE
    }
}
