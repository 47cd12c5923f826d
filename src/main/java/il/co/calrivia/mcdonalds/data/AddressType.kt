/*
 * Pairs an address category with an optional title and two optional icon values, one for the
 * unselected state and one for the selected state.
 */
package il.co.calrivia.mcdonalds.data

class AddressType(id: AddressTypeEnum, title: String?, unselectIcon: Int?, selectIcon: Int?) {

    var id: AddressTypeEnum = AddressTypeEnum.HOUSE
    var title: String? = null
    var unselectIcon: Int? = null
    var selectIcon: Int? = null

    /**
     * These assignments replace the field defaults, so the HOUSE default never survives
     * construction.
     */
    init {
        this.id = id
        this.title = title
        this.unselectIcon = unselectIcon
        this.selectIcon = selectIcon
    }

    enum class AddressTypeEnum(val id: Int) {
        APARTMENT(1), HOUSE(2), OFFICE(3), OTHER(4)
    }
}
