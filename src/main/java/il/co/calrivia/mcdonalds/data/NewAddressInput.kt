/*
 * Carries the details of an address being added (map position, title, street, street number, city,
 * place id and two flags) from a Builder into a Serializable object. Callers chain the Builder's
 * with and set methods in any order, each returning the same Builder, then call build. build
 * copies the Builder's current values once, so changing the Builder afterwards does not affect an
 * input already built. Values left unset stay null, and both flags default to false.
 */
package il.co.calrivia.mcdonalds.data

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class NewAddressInput(builder: Builder) : Serializable {

    val latLng: LatLng?
    var title: String? = null
    val isFreeTextInputTitle: Boolean = builder.isFreeTextInputTitle
    val streetNum: String?
    val street: String?
    val city: String?
    val placeId: String?
    var isFromUserAccount: Boolean? = null

    init {
        latLng = builder.latLng
        title = builder.title
        streetNum = builder.streetNum
        street = builder.street
        city = builder.city
        placeId = builder.placeId
        isFromUserAccount = builder.isFromUserAccount
    }

    class Builder {
        var latLng: LatLng? = null
        var title: String? = null
        var isFreeTextInputTitle: Boolean = false
        var street: String? = null
        var streetNum: String? = null
        var city: String? = null
        var placeId: String? = null
        var isFromUserAccount = false

        fun withLatLng(latLng: LatLng?): Builder {
            this.latLng = latLng
            return this
        }

        fun setIsFromUserAccount(isFromUserAccount: Boolean): Builder {
            this.isFromUserAccount = isFromUserAccount
            return this
        }

        fun withTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun withStreet(street: String?): Builder {
            this.street = street
            return this
        }

        fun withStreetNum(streetNum: String?): Builder {
            this.streetNum = streetNum
            return this
        }

        fun withCity(city: String?): Builder {
            this.city = city
            return this
        }

        fun setIsFreeTextInputTitle(isFreeTextInputTitle: Boolean): Builder {
            this.isFreeTextInputTitle = isFreeTextInputTitle
            return this
        }

        fun withPlaceId(placeId: String?): Builder {
            this.placeId = placeId
            return this
        }

        fun build(): NewAddressInput {
            return NewAddressInput(this)
        }
    }
}
