/*
 * Adapts platform location callbacks to an event sink. Each new fix is converted by
 * LocationStream.toMap and sent as a success event, while provider enable, disable and status
 * changes send nothing.
 */
package app.dordanor;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.platform.common.EventSink;
import kotlin.jvm.internal.Intrinsics;

public final class LocationForwarder implements LocationListener {
    public final EventSink callback;

    public LocationForwarder(EventSink callback, LocationStream locationStream) {
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A null location fails here with an exception before anything reaches the sink.
        Intrinsics.checkNotNullParameter(location, "location");
        callback.success(LocationStream.toMap(location));
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
