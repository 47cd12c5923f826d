// Stand-in for the maps library's CameraUpdate: a change of the camera, which the stand-in GoogleMap applies to its
// camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import java.util.function.UnaryOperator;

public final class CameraUpdate {
    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition from) {
        return change.apply(from);
    }
}
