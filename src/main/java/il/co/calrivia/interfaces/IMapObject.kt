/*
 * An item on a map with a title, a LatLng position and distance text.
 */
package il.co.calrivia.interfaces

import com.google.android.gms.maps.model.LatLng

interface IMapObject {

    fun getTitle(): String

    fun getLocation(): LatLng

    fun getDistance(): String
}
