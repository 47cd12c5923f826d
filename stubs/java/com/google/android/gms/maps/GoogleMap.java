// Stand-in for the maps library's GoogleMap: its map runs in Google's services (their renderer module), which
// can't be had here. This map draws nothing. It keeps the camera, which the camera updates and drags on its MapView
// move, and tells the camera listeners of each move; it keeps the markers at their positions and hands a tap near
// one to the marker-click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final int ANIMATION_MS = 300;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final float density;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnCameraMoveListener onCameraMove;
    private OnCameraIdleListener onCameraIdle;
    private OnMarkerClickListener onMarkerClick;
    private Runnable animation;
    private CancelableCallback animationCallback;

    GoogleMap(float density) {
        this.density = density;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the listeners hear of it on the main looper, as after a frame. */
    public final void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = update.apply(camera);
        main.post(() -> {
            moved();
            idle();
        });
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, ANIMATION_MS, null);
    }

    /** The camera reaches the update's position when the animation's time is up, unless another move stops it first. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            // The camera jumps to the target in one step, with a single move call; the real map
            // moves it gradually and reports each frame.
            camera = update.apply(camera);
            moved();
            idle();
            if (callback != null) {
                callback.onFinish();
            }
        };
        main.postDelayed(animation, durationMs);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored; the real map throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMove = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdle = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    /** A drag of the map by (dx, dy) pixels: the centre moves the other way. */
    void drag(float dx, float dy) {
        stopAnimation();
        double[] centre = toPixels(camera.target, camera.zoom);
        camera = new CameraPosition(fromPixels(centre[0] - dx, centre[1] - dy, camera.zoom), camera.zoom, camera.tilt, camera.bearing);
        moved();
    }

    /** The end of a drag. */
    void idle() {
        if (onCameraIdle != null) {
            onCameraIdle.onCameraIdle();
        }
    }

    /** A tap (dx, dy) pixels from the centre: the nearest marker within 24 dp of it is clicked. */
    void tap(float dx, float dy) {
        double[] centre = toPixels(camera.target, camera.zoom);
        Marker nearest = null;
        double best = 24 * density;
        for (Marker marker : markers) {
            double[] p = toPixels(marker.getPosition(), camera.zoom);
            double d = Math.hypot(p[0] - centre[0] - dx, p[1] - centre[1] - dy);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        if (nearest != null && onMarkerClick != null) {
            // The listener's answer is ignored here; on false, the real map centres the marker and
            // opens its info window.
            onMarkerClick.onMarkerClick(nearest);
        }
    }

    void stopAnimation() {
        if (animation != null) {
            main.removeCallbacks(animation);
            animation = null;
            CancelableCallback callback = animationCallback;
            animationCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void moved() {
        if (onCameraMove != null) {
            onCameraMove.onCameraMove();
        }
    }

    /** The point on the world square of the zoom, in pixels (Web Mercator, 256 dp a tile). */
    private double[] toPixels(LatLng point, float zoom) {
        double size = 256 * density * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private LatLng fromPixels(double x, double y, float zoom) {
        double size = 256 * density * Math.pow(2, zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }
}
