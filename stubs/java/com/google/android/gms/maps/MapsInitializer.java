// Stand-in for the maps library's MapsInitializer: the real one loads the map renderer from Google's services,
// which can't be had here. The stand-in map (GoogleMap) needs no loading, so this answers success.
package com.google.android.gms.maps;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
