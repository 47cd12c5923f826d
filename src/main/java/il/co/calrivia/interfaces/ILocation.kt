/*
 * A serializable, comparable place with a numeric id, an Android Location and an integer radius.
 */
package il.co.calrivia.interfaces

import android.location.Location
import java.io.Serializable
import java.util.Comparator

interface ILocation : Serializable, Comparator<ILocation> {

    val idNum: Int

    val location: Location

    val radius: Int
}
