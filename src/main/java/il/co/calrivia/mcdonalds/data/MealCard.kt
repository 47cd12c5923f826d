/*
 * Turns a JSON object of meal cards, with one nested object per key, into a list of MealCard
 * sorted by orderNum. parseMealCardsItems hands each nested object to the constructor. The
 * constructor reads the card's scalar fields and builds its payment sub-type and field lists
 * through the two private helpers, and each list is sorted the same way. Ordering always goes
 * through compareTo, so the keys of the outer object play no part in the result.
 */
package il.co.calrivia.mcdonalds.data

import il.co.calrivia.parser.Parser
import il.co.calrivia.utils.FileUtils
import il.co.calrivia.utils.LoggingHelper
import il.co.calrivia.utils.NumberUtils
import java.io.Serializable
import org.json.JSONObject

class MealCard(jsonObject: JSONObject) : Comparable<MealCard>, Serializable {
    companion object {
        /**
         * Key names are dropped and only the nested objects are kept. A JSONObject does not
         * promise any key order, so the final sort is what fixes the order of the returned list.
         */
        fun parseMealCardsItems(jsonObject: JSONObject): ArrayList<MealCard> {
            val list = ArrayList<MealCard>()
            val keysIterator: Iterator<String> = jsonObject.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                // An empty JSONObject is passed as the default, and the card is added whatever
                // comes back.
                val cardObject = Parser.jsonParse(jsonObject, key, JSONObject())
                list.add(MealCard(cardObject))
            }

            // Sorting uses compareTo, which parses orderNum; a card without a numeric order_num
            // sorts as 0.
            list.sort()
            return list
        }

        const val TYPE_GIFT_CARD = "12"
    }

    /**
     * Shared by field types that pick a view by an Int, and MealCardType holds those Ints, 0 to 2.
     * MealCardField's viewType only ever returns TEXT or NUMBER.
     */
    interface MealCardFieldType{
        enum class MealCardType(val viewType: Int) {
            TEXT(0), NUMBER(1), DROP(2);
        }

        val viewType: Int
    }

    // member variables
    var isSelected: Boolean = false
    var id: String? = null
    var title: String? = null
    var driver: String? = null
    var paymentType: String? = null
    var branchFeatures: Int = 0
    var orderNum: String? = null
    var cardMask: String? = null
    var image: String? = null
    var isExternal: Int = 0
    /**
     * Both lists are assigned in init by the helpers below, so after construction each holds a
     * list, which is empty when the nested object has no keys.
     */
    var paymentSubTypeList: List<PaymentSubType>? = null
    var mealCardFieldList: List<MealCardField>? = null
    var allowSaveGiftCard= false
    var allowScanGiftCard= false
    var scanImage: String? = null
    var scanButtonTitle: String? = null


    init {
        this.id = Parser.jsonParse(jsonObject, "id", Parser.createTempString())
        this.title = Parser.jsonParse(jsonObject, "title", Parser.createTempString())
        this.driver = Parser.jsonParse(jsonObject, "driver", Parser.createTempString())
        this.paymentType = Parser.jsonParse(jsonObject, "payment_type", Parser.createTempString())
        this.branchFeatures = Parser.jsonParse(jsonObject, "branch_features", 0)
        this.orderNum = Parser.jsonParse(jsonObject, "order_num", Parser.createTempString())
        this.cardMask = Parser.jsonParse(jsonObject, "card_mask", Parser.createTempString())
        this.image = Parser.jsonParse(jsonObject, "image", Parser.createTempString())
        this.isExternal = Parser.jsonParse(jsonObject, "is_external", 0)
        // The nested object's values become PaymentSubType items, sorted by their own compareTo.
        this.paymentSubTypeList = getPaymentItemsFromJson(
            Parser.jsonParse(
                jsonObject,
                "payment_sub_typesArr",
                JSONObject()
            )
        )
        this.mealCardFieldList = getFieldstemsFromJson(
            Parser.jsonParse(
                jsonObject,
                "fieldsArr",
                JSONObject()
            )
        )
        // save_card and scan_card are read with false as the default.
        this.allowSaveGiftCard = Parser.jsonParse(jsonObject, "save_card", false)
        this.allowScanGiftCard = Parser.jsonParse(jsonObject, "scan_card", false)
        this.scanImage = Parser.jsonParse(jsonObject, "scan_image", Parser.createTempString())
        this.scanButtonTitle = Parser.jsonParse(jsonObject, "scan_button_title", Parser.createTempString())
    }

    /**
     * This Function is getting meal card field items from json
     * @param sourcesJsonObject
     * @return sorted fields list
     */
    private fun getFieldstemsFromJson(sourcesJsonObject: JSONObject): ArrayList<MealCardField> {
        val list = ArrayList<MealCardField>()

        val jsonObjectIterator = sourcesJsonObject.keys()
        while (jsonObjectIterator.hasNext()) {
            val key = jsonObjectIterator.next()
            try {
                // getJSONObject throws for a value that is not an object. The catch logs it
                // through FileUtils.saveException and the loop moves on to the next key, so one
                // bad entry drops only that field.
                val sourceObject = sourcesJsonObject.getJSONObject(key)
                if(sourceObject !== null){
                    list.add(MealCardField(sourceObject))
                }
            } catch (e: Exception) {
                FileUtils.saveException(e, LoggingHelper.getMethodName())
            }

        }
        // Sorted by orderNum; a field without a numeric order_num sorts as 0.
        list.sort()
        return list
    }

    /**
     * This Function is getting payment sub type items from json
     * @param sourcesJsonObject
     * @return sorted payment sub types list
     */
    private fun getPaymentItemsFromJson(sourcesJsonObject: JSONObject): ArrayList<PaymentSubType> {
        val list = ArrayList<PaymentSubType>()

        val jsonObjectIterator = sourcesJsonObject.keys()
        while (jsonObjectIterator.hasNext()) {
            val key = jsonObjectIterator.next()
            try {
                // Uses the same skip-and-log handling as the field helper, so a non-object value
                // drops only that sub-type.
                val sourceObject = sourcesJsonObject.getJSONObject(key)
                if(sourceObject !== null){
                    list.add(PaymentSubType(sourceObject))
                }
            } catch (e: Exception) {
                FileUtils.saveException(e, LoggingHelper.getMethodName())
            }

        }
        list.sort()
        return list
    }

    override fun compareTo(other: MealCard): Int {
        // e.g. "3" against "10" gives -7, so lower order numbers come first; a missing or
        // non-numeric orderNum counts as 0.
        return NumberUtils.getNumberFromStringInteger(orderNum) - NumberUtils.getNumberFromStringInteger(other.orderNum)
    }
}
