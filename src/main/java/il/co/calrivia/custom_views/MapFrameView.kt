/*
 * A LinearLayout that hosts a map fragment in its R.id.mapFrame container and prepares a GoogleMap
 * for callers. initMap creates the SupportMapFragment and adds it through the current activity's
 * showing fragment. It then posts setMapView to the main looper. setMapView requests the map
 * asynchronously, places an optional marker and camera, and passes the map to initilizeMapItems.
 * That method stores the map, applies the camera position and invokes the caller's callback.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.annotation.DrawableRes

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import il.co.calrivia.R
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.interfaces.IMapObject
import il.co.calrivia.utils.images_fetcher.ImageUtils

class MapFrameView : LinearLayout {
    private var mapFragment: SupportMapFragment? = null
    fun getMapFragment(): SupportMapFragment? {
        return mapFragment
    }

    private var googleMap: GoogleMap? = null
    fun getGoogleMap(): GoogleMap? {
        return googleMap
    }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_map_frame, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_map_frame, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_map_frame, this)
    }


    /**
     * Does nothing when googleMap is null, so neither the stored map nor the callback is set. When
     * cp is given, it replaces any earlier camera move.
     */
    fun initilizeMapItems(googleMap: GoogleMap?, mapObjectList: List<IMapObject?>?, mapObject: IMapObject?, cp: CameraPosition?, onMapReadyCallback: OnMapReadyCallback?) {
        googleMap?.apply {
            this@MapFrameView.googleMap = this
            cp?.let {
                moveCamera(CameraUpdateFactory.newCameraPosition(cp))
            }
            onMapReadyCallback?.onMapReady(googleMap)
        }
    }

    fun initMap(app: BaseApplication, lat: Double, lng: Double, @DrawableRes markerResId: Int, iMapObjects: List<IMapObject?>, mapObject: IMapObject, cameraPosition: CameraPosition, onMapReadyCallback: OnMapReadyCallback) {
        mapFragment = getMapFragment(app)
        mapFragment?.also {
            // Runs setMapView as a later main-thread message rather than inline, after the
            // fragment transaction has been committed.
            Handler(Looper.getMainLooper()).post { setMapView(lat, lng, markerResId, iMapObjects, mapObject, cameraPosition, onMapReadyCallback) }
        }
    }

    private fun setMapView(lat: Double, lng: Double, @DrawableRes markerResId:Int, iMapObjectList: List<IMapObject?>?, mapObject: IMapObject?, cp: CameraPosition?, onMapReadyCallback: OnMapReadyCallback?) {
        mapFragment?.also {fragment ->
                fragment.getMapAsync { googleMap ->
                    googleMap?.also {
                        // -1 marks a missing coordinate
                        if (lat != -1.0 && lng != -1.0) {
                            // With lat 32.0 and lng 34.8, a marker is placed there and the camera
                            // zooms to level 17. Because initMap always passes a non-null
                            // cameraPosition, initilizeMapItems then moves the camera again to
                            // that position.
                            LatLng(lat, lng).also { latLng ->
                                ImageUtils.createBitmapFromVector(markerResId)?.also {bitmap ->
                                    googleMap.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
                                }
                                // The camera moves even when no marker bitmap could be made.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f))
                            }
                        }
                        initilizeMapItems(googleMap, iMapObjectList, mapObject, cp, onMapReadyCallback)
                    }
                }
        }
    }

    /**
     * The new fragment is returned even when the activity, fragment or manager chain is null. In
     * that case it is never attached, and getMapAsync has no view to build the map in.
     */
    private fun getMapFragment(baseApplication: BaseApplication): SupportMapFragment {
        val mapFragment = SupportMapFragment.newInstance()
        baseApplication.currentActivity?.fragmentShowing?.childFragmentManager?.beginTransaction()?.also { transaction ->
            R.id.mapFrame.also {
                transaction.add(it, mapFragment)
                transaction.commit()
            }
        }
        return mapFragment
    }

}
