/*
 * Describes one entry of the personal area menu, parsed from server JSON and matched to a
 * MyAccountName by its key. Unlike the sibling parsers, createSortResponse fills and returns the
 * receiver itself, so calling it twice on one object overwrites the earlier values.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser.createTempString
import il.co.calrivia.parser.Parser.jsonParse
import il.co.calrivia.server_responses.SortResponse
import org.json.JSONObject

class PersonalAreaData : SortResponse() {

    lateinit var title: String
    lateinit var imageUrl: String
    lateinit var key: String
    /**
     * Stays DEFAULT_VALUE on a new object unless a parsed key matches. On a reused object, a key
     * that matches nothing keeps the previous match.
     */
    var keyAsEnum: MyAccountName = MyAccountName.DEFAULT_VALUE


    override fun createSortResponse(jsonObject: JSONObject): SortResponse {
        this.title = jsonParse(jsonObject, "title", createTempString())
        this.imageUrl = jsonParse(jsonObject, "image", createTempString())
        this.key = jsonParse(jsonObject, "key", createTempString())

        // Compares key with each entry's value, so the key "cars" selects CARS. return@forEach
        // ends only the current lambda call, so the scan still runs over every entry.
        MyAccountName.values().forEach {
            if (it.value == key) {
                keyAsEnum = it
                return@forEach
            }
        }

        return this
    }


    /**
     * The value string is matched against the server key, and action is a second string carried
     * with each entry.
     */
    enum class MyAccountName(val value: String, val action: String) {
        MY_ORDERS("myOrders", "myOrders"),
        FAVORITE_PRODUCTS("favoriteProducts", "favoriteProducts"),
        FAVORITE_RESTAURANTS("favoriteResturents", "favoriteResturents"),
        FAVORITE_ORDERS("favoriteOrders", "favoriteOrders"),
        CARS("cars", "cars"),
        MY_MC_MONEY("myMcMoney", "myMcMoney"),
        MC_FRIENDS("mcFriends", "mcFriends"),
        MY_GIFTS("myGifts", "myGifts"),
        ADDRESSES("addresses", "addresses"),
        CREDIT_CARDS("creditCards", "creditCards"),
        MEAL_CARD("mealCard", "mealCard"),
        PAYPAL("paypal", "paypal"),
        SETTINGS("settings", "settings"),
        LANGUAGE_SETTINGS("languageSettings", "languageSettings"),
        LOG_OUT("logOut", "logOut"),
        REMOVE_USER("removeUser", "removeUser"),
        DEFAULT_VALUE("שלח קריאות שרת למייל", "defaultValue"),
        CHANGE_HOST_URL("עבור למצב בדיקות", "עבור למצב בדיקות"),
        PUNCH_CARDS("punchCards", "punchCards"),
        MC_WALLET("McWallet", "McWallet"),
        MY_LIBRARY("MyLibary", "MyLibary"),
    }
}
