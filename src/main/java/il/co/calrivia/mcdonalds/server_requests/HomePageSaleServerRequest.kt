/*
 * Asks the server for one home page sale by its id and picks the reply parser from the sale's
 * type. The sale is kept as a property because buildResponse needs its type after construction.
 * Its id is only read once, into the parameters. Options are RequestOptions defaults.
 */
package il.co.calrivia.mcdonalds.server_requests

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.HomePageSale
import il.co.calrivia.mcdonalds.server_responses.BlankResponse
import il.co.calrivia.mcdonalds.server_responses.HomePageSaleServerResponse
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import org.json.JSONObject

/**
 * server request of homePageSale
 */
class HomePageSaleServerRequest(private val homePageSale: HomePageSale, onServerRequestDoneListener: OnServerRequestDoneListener<HomePageSaleServerRequest, HomePageSaleServerResponse>) :
    BaseServerRequest("homePageSale", getParams(homePageSale.idNum), RequestOptions(), onServerRequestDoneListener) {

    companion object {
        /**
         * Sits in the companion because it runs inside the superclass constructor call, before the
         * instance exists. Example: idNum 42 gives one entry, saleId to "42".
         */
        private fun getParams(saleId: Int): HashMap<String, String> {

            val map = HashMap<String, String>()
            map["saleId"] = saleId.toString()

            return map
        }
    }

    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {

        // The raw type is compared with the values of two ItemType entries. Any other value falls
        // through to BlankResponse, so an unmatched type still produces a parsed response.
        return when (homePageSale.type) {

            HomePageSale.ItemType.ITEM_GROUP.type -> {
                HomePageSaleServerResponse.GroupItemSaleResponse().createResponse(jsonObject)
            }

            HomePageSale.ItemType.REGULAR_ITEM.type -> {
                HomePageSaleServerResponse.ItemSaleResponse().createResponse(jsonObject)
            }

            else -> BlankResponse().createResponse(jsonObject)
        }
    }
}
