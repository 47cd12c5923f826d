/*
 * GrillItem.type compares screenNumber with FIRST.num to choose a layout.
 */
package il.co.calrivia.mcdonalds.data

enum class GrillOptionsPageNumberEnum(val num: String) {
	FIRST("1"),
	SECOND("2")

}
