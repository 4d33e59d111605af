/*
 * Stand-in for Google Maps' CameraUpdate, which cannot run here: a move of the map's camera, made
 * by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
