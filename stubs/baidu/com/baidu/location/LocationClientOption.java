// Stand-in for the Baidu SDK class LocationClientOption, written from its callers in this project.
package com.baidu.location;

/**
 * Only openGps changes anything here: without it LocationClient reports network fixes only.
 */
public class LocationClientOption {
	boolean mOpenGps;
	int mPriority;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/**
	 * The priority is stored and never read. In Baidu's option it decides whether GPS or network
	 * positioning comes first.
	 */
	public void setPriority(int priority) {
		mPriority = priority;
	}
}
