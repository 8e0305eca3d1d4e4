// Stand-in for the AMap location SDK v1 (com.amap.api.location), written from the app's calls.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
