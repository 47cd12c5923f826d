/*
 * Turns a server JSON object into a user profile. createResponse builds a fresh User: personal
 * details come from the nested "user_infoArr" object, and balances, flags, payment tokens, cars,
 * addresses, compensations and favorites come from top-level keys. Each Parser.jsonParse lookup
 * passes an empty object, array, string, zero or false as its fallback. Purchase history arrays
 * under "user_history" become maps through two private helpers. Favorites are delivered through
 * LiveData, so observers are notified instead of reading a plain field.
 */
package il.co.calrivia.mcdonalds.data

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.parser.Parser
import il.co.calrivia.server_responses.BaseResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * createResponse fills and returns a new User rather than the receiver, so the instance it is
 * called on is only used as a factory.
 */
class User : BaseResponse() {

    var email: String = ""
    var fullName: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var phone: String = ""
    var userID: String = ""
    var mcCoinsBalance = ""
    var birthday: String = ""
    var shouldShowDevOptions: Boolean = false
    var shouldShowCallLogs: Boolean = false
    var newsLetter: Boolean = false
    var isSoldier: Boolean = false
    var userType: Int = 0
    /**
     * createResponse sets this with postValue, which schedules the update on the main thread, so
     * an observer may see the list only after createResponse has returned.
     */
    var favoriteItems: MutableLiveData<List<FavoriteItem>> = MutableLiveData()
    var mcMoneyMenuCategory: MenuCategory? = null
    var mcMoneyMenuCategoryJson: JSONObject? = null

    var cars: List<Car> = mutableListOf()
    var savedAddresses: List<SavedAddress> = mutableListOf()
    var itemsPurchaseHistory: HashMap<String, String> = hashMapOf()
    var additionalItemPurchaseHistory: HashMap<String, String>? = hashMapOf()
    var savedCardsList: List<PaymentToken> = mutableListOf()
    var savedPaypalList: List<PaymentToken> = mutableListOf()
    var savedMealCardsList: List<PaymentToken> = mutableListOf()
    var compensationList: List<Compensation> = mutableListOf()
    var polls: List<Poll> = mutableListOf()
    var environmentList: List<Environment> = mutableListOf()
    var mealCards: List<MealCard> = mutableListOf()
    var mintCards: MintCards? = null
    var orderAmount: Int = 0
    var mcWalletBalance = ""

    var isMcWalletActive = false


    /**
     * Maps each entry's "group_id" to its "total_items". For example,
     * [{"group_id":"5","total_items":"3"}] gives {"5":"3"}. An element that is not an object or
     * lacks either key is skipped by the empty catch. A repeated group_id keeps the last value.
     */
    private fun getItemsPurchaseHistory(jsonArray: JSONArray): HashMap<String, String> {
        val map: HashMap<String, String> = hashMapOf()
        for (i in 0 until jsonArray.length()) {
            try {
                val obj: JSONObject = jsonArray.getJSONObject(i)
                map[obj.getString("group_id")] = obj.getString("total_items")
            } catch (e: Exception) {
            }
        }
        return map
    }

    /**
     * Works like getItemsPurchaseHistory, but entries are keyed by "MEIT_Number" instead of
     * "group_id".
     */
    private fun getAdditionalItemsPurchaseHistory(jsonArray: JSONArray): HashMap<String, String> {
        val map: HashMap<String, String> = hashMapOf()
        for (i in 0 until jsonArray.length()) {
            try {
                val obj: JSONObject = jsonArray.getJSONObject(i)
                map[obj.getString("MEIT_Number")] = obj.getString("total_items")
            } catch (e: Exception) {
            }
        }
        return map
    }

    fun hasAdditionalItemsPurchaseHistory(): Boolean {
        // The field is nullable, but createResponse always assigns it a non-null map, so on a
        // parsed user this is false only when "meitArr" gave no valid entries.
        return !additionalItemPurchaseHistory.isNullOrEmpty()
    }

    override fun createResponse(obj: JSONObject?): BaseResponse {
        val response = User()

        val userInfoObj: JSONObject = Parser.jsonParse(obj, "user_infoArr", JSONObject())
        response.email = Parser.jsonParse(userInfoObj, "email", "")
        response.fullName = Parser.jsonParse(userInfoObj, "full_name", "")
        response.firstName = Parser.jsonParse(userInfoObj, "first_name", "")
        response.lastName = Parser.jsonParse(userInfoObj, "last_name", "")
        response.phone = Parser.jsonParse(userInfoObj, "phone", "")
        response.newsLetter = Parser.jsonParse(userInfoObj, "newsletter", false)
        response.userType = Parser.jsonParse(userInfoObj, "user_type", 0)
        response.birthday = Parser.jsonParse(userInfoObj, "birth_date", Parser.createTempString())

        // The !! asserts that parseMealCardsItems returns a list. A null return would throw
        // NullPointerException and abort the whole parse.
        response.mealCards =
            MealCard.parseMealCardsItems(Parser.jsonParse(obj, "meal_cardsArr", JSONObject()))!!
        response.orderAmount = Parser.jsonParse(obj, "amount_orders", 0)

        response.userID = Parser.jsonParse(obj, "user_id", "")

        response.mcCoinsBalance = Parser.jsonParse(obj, "mcmoney_balance", "")

        response.shouldShowDevOptions = Parser.jsonParse(obj, "show_dev_mode_option", false)
        // The environment list is parsed only when the dev-mode flag is true. Otherwise it keeps
        // its empty default, even if "dev_modeArr" is present.
        if (response.shouldShowDevOptions)
            response.environmentList =
                Parser.createList(Parser.jsonParse(obj, "dev_modeArr", JSONArray()), Environment())

        // The flag arrives as a string. Only the exact value "1" enables it, and a missing key
        // falls back to "0", which gives false.
        response.shouldShowCallLogs = Parser.jsonParse(obj, "show_call_log", "0") == "1"

        response.cars = Parser.createList(Parser.jsonParse(obj, "carsArr", JSONArray()), Car())
        response.savedAddresses = Parser.createList(
            Parser.jsonParse(obj, "last_addressArr", JSONArray()),
            SavedAddress()
        )

        val userHistoryObj: JSONObject = Parser.jsonParse(obj, "user_history", JSONObject())
        response.itemsPurchaseHistory =
            getItemsPurchaseHistory(Parser.jsonParse(userHistoryObj, "groupsArr", JSONArray()))
        response.additionalItemPurchaseHistory =
            getAdditionalItemsPurchaseHistory(Parser.jsonParse(userHistoryObj, "meitArr", JSONArray()))

        response.savedCardsList = Parser.createList(
            Parser.jsonParse(obj, "user_cardArr", JSONArray()),
            PaymentToken()
        )
        response.savedPaypalList = Parser.createList(
            Parser.jsonParse(obj, "paypal_cardArr", JSONArray()),
            PaymentToken()
        )
        response.savedMealCardsList = Parser.createList(
            Parser.jsonParse(obj, "meal_cardsArr", JSONArray()),
            PaymentToken()
        )

        response.compensationList = Parser.createList(
            Parser.jsonParse(obj, "compensationArr", JSONArray()),
            Compensation()
        )

        // This stores the raw "itemsArr" object from the same category object that is parsed into
        // mcMoneyMenuCategory below.
        response.mcMoneyMenuCategoryJson = Parser.jsonParse(Parser.jsonParse(obj, "mcmoney_menu_categoryArr", JSONObject()), "itemsArr", JSONObject())

        response.mcMoneyMenuCategory =
            MenuCategory(Parser.jsonParse(obj, "mcmoney_menu_categoryArr", JSONObject()))
        // The id is overwritten with "1" after construction, replacing whatever the MenuCategory
        // constructor set.
        response.mcMoneyMenuCategory!!.id = "1"

        response.favoriteItems.postValue(
            Parser.createList(
                Parser.jsonParse(obj, "favoritesItemsArr", JSONArray()),
                FavoriteItem()
            )
        )

        return response
    }

    companion object {
        const val USER_FAVORITES_CATEGORY_ID = "-22"
        const val USER_LAST_ORDERS_CATEGORY_ID = "-23"
    }
}
