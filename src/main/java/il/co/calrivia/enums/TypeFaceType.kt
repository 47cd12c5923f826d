/*
 * Enumerates seven font style choices, including three condensed weights.
 */
package il.co.calrivia.enums

enum class TypeFaceType {
    REGULAR, BOLD, COND_THIN, COND_BOLD, COND_MEDIUM, MEDIUM, ROBOTO
}
