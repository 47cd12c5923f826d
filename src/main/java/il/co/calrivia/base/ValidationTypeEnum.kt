/*
 * Three validation states: EMPTY, VALID and INVALID.
 */
package il.co.calrivia.base

enum class ValidationTypeEnum {
    EMPTY, VALID, INVALID
}
