/*
 * Abstract fragment base declaring a callback that delivers a possibly-null URL string.
 */
package il.co.calrivia.mcdonalds.fragments

abstract class PaymentFragment : McBaseFragment(){

    interface OnGetUrlResponse{
        fun getUrl(url : String?)
    }
}
