/*
 * A view that checks itself and reports a ValidationTypeEnum result.
 */
package il.co.calrivia.interfaces

import il.co.calrivia.base.ValidationTypeEnum

interface IValidateView {

    fun checkValidation(): ValidationTypeEnum
}
