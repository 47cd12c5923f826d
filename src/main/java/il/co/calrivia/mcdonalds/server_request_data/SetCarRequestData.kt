/*
 * Builds the parameters for saving a car's details. Title, number, color and a 0/1 save flag are
 * always sent, and the car id and notes only when they are non-empty.
 */
package il.co.calrivia.mcdonalds.server_request_data

class SetCarRequestData(
    var carId: String, var saveCar: String?,
    var title: String, var carNum: String,
    var color: String, var notes: String
) : ServerRequestData {

    override fun getParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            if (carId.isNotEmpty()) {
                put("carId", carId)
            }
            // Only the exact string "true" maps to "1". Null or any other text, such as "True",
            // sends "0".
            if (saveCar == "true") {
                put("saveCar", "1")
            } else {
                put("saveCar", "0")
            }
            put("title", title)
            put("carNum", carNum)
            put("color", color)
            if (notes.isNotEmpty()) {
                put("notes", notes)
            }
        }
    }
}
