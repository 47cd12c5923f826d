/*
 * Builds a single-entry parameter map holding the coupon id under "couponId".
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddCouponRequestData(var couponId: String) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("couponId", couponId)
        }
    }
}
