/*
 * Builds a BannerData from the whole reply object, not from a nested key, and stores it in
 * bannerData.
 */
package il.co.calrivia.mcdonalds.server_responses

import il.co.calrivia.mcdonalds.data.BannerData
import il.co.calrivia.server_responses.BaseServerRequestResponse

import org.json.JSONObject

class GetRandomPopupResponse : BaseServerRequestResponse() {
    //data
    lateinit var bannerData: BannerData
    override fun parseData(response: JSONObject?) {
        bannerData = BannerData().createResponse(response) as BannerData
    }
}
