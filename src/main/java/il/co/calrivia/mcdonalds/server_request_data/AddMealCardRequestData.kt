/*
 * Builds parameters for adding a meal card: the type, an optional subtype, a save flag and
 * caller-supplied fields.
 */
package il.co.calrivia.mcdonalds.server_request_data

class AddMealCardRequestData(var typeId: String,
                             var subTypeId: String?,
                             var saveCard: Boolean,
                             var fieldsArr : HashMap<String, String>): ServerRequestData {


    override fun getParams(): HashMap<String, String> {
        val params =  HashMap<String, String>().apply {
            put("typeId", typeId)
            if(subTypeId != null) {
                // The !! is required because a var property cannot be smart-cast after the null
                // check.
                put("subTypeId", subTypeId!!)
            }
            // Booleans are sent as "1" or "0".
            put("saveCard", if(saveCard) "1" else "0")
        }

        fieldsArr.forEach {
            // Each field key is wrapped, so {"x": "y"} becomes fieldsArr[x] = y.
            params["fieldsArr[${it.key}]"] = it.value
        }

        return params
    }
}
