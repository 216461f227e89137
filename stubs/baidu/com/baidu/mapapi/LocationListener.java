// Stand-in for the Baidu SDK interface LocationListener, written from its callers in this project.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
