// Stand-in for the Baidu SDK interface BDLocationListener, written from its callers in this project.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
