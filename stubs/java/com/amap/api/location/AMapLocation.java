// Stand-in for the AMap location SDK v1 (com.amap.api.location), written from the app's calls.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    /** The city under the extras key "city" of the device location, or null when it has none. */
    public String getCity() {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString("city");
    }
}
