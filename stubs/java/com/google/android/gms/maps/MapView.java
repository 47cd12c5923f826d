// Stand-in for the maps library's MapView: the real one shows a map drawn by Google's services, which can't be had
// here. This is a plain empty view holding a stand-in GoogleMap (handed out on the main looper by getMapAsync); a
// finger dragged over it moves the map's camera, and a tap goes to the marker under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any map attributes set in layout XML, such as a starting camera, are ignored here; the
        // real MapView reads them into its map options.
        map = new GoogleMap(context.getResources().getDisplayMetrics().density);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * Empty here, unlike the real MapView, which needs these lifecycle calls forwarded from its
     * host to run the map it draws.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                map.stopAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.drag(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.idle();
                } else {
                    map.tap(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.idle();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
