/*
 * Shows one tracked object on a Baidu map and lets the user refresh it once, follow it live, or
 * replay its recorded track. onCreate either uses the static mObject or fetches the first object
 * on a background thread before init builds the car marker, label and popup views. Worker threads
 * (UpdateThread, UpdateLocationThread, PlayBackThread, UpdatingThread) do network work and mostly
 * post messages to handlers that rebuild overlays on the UI thread. Raw lon/lat strings go through
 * the MapOffset table in getObjectLonLat or lonlatToGeoPoint, then become microdegree GeoPoints.
 * Threads are stopped by setting their mStop flag and paused through suspendFlag, which they poll.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.talsatra.posonline.baidu.CarInfoOverlay;
import com.talsatra.posonline.baidu.CarTapHandler;
import com.talsatra.posonline.baidu.MapOffset;
import com.talsatra.posonline.baidu.Marker;
import com.talsatra.posonline.baidu.Marker4;
import com.talsatra.posonline.baidu.MyNavigateOverlay;
import com.talsatra.posonline.baidu.MyPosOverlay;
import com.talsatra.posonline.baidu.MyPosTapHandler;
import com.talsatra.posonline.baidu.ObjectData;
import com.talsatra.posonline.baidu.ObjectList;
import com.talsatra.posonline.baidu.PlayBack;
import com.talsatra.posonline.baidu.PlayBackData;
import com.talsatra.posonline.baidu.Polyline;
import com.talsatra.posonline.baidu.PopupOverlay;
import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.PosOnlineApp;
import com.talsatra.posonline.baidu.R;
import com.talsatra.posonline.baidu.SendCommond;
import com.talsatra.posonline.baidu.TestActivityGroup;
import com.talsatra.posonline.baidu.UpdatePos;
import com.talsatra.posonline.baidu.service.Network2;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class ShowInMap extends MapActivity
{
	public static String 	CarID = "";
	/**
	 * The tracked object. It is static, so a value left from an earlier screen lets onCreate call
	 * init at once. Every refresh, playback step and location lookup reads or updates it.
	 */
	public static ObjectData mObject;
	/**
	 * Output slots of getObjectLonLat. They hold offset-corrected degrees, and each caller reads
	 * them right after the call, before anything else can overwrite them.
	 */
	public static double 	mLon;
	public static double 	mLat;
	public static boolean	show_iv_return_shouye = false;
	public static boolean	mSatellite = false;
	/**
	 * Playback progress as "step/total", for example "3/10" on the third of ten points. It is
	 * built in PlayBackHandler and passed to the marker.
	 */
	public static String 	huifang_jindu;
	public static UpdatePos	mUpdatePos = new UpdatePos();
	private boolean 	 	open_lukuang;
	private BDLocation 		myLocation;
	private MKPlanNode 		start; 
	/**
	 * Previous car point. Each live refresh draws a segment from here to the new point and then
	 * moves this forward.
	 */
	private GeoPoint 		str_Geo;
	public  MapView 		mMapView;
	private MapController 	mMapController;
	private GeoPoint 		curPos ;   
	private MyLocationOverlay myLocationOverlay ;    
	private MKPlanNode		 end;
	private GeoPoint 		 end_Geo;
	private UpdateThread 	mUpdateThread;
	private PopupOverlay 	mPopupOverlay;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private boolean 		mStartAutoUpdate;
	private boolean 		mStartPlayBack;
	private boolean 		is_pause;
	public  boolean 	 	is_HuiFang;
	public  PlayBack 		mPlayBackPos;
	private PlayBackThread  mPlayBackThread;
	private ObjectList 		mObjectList;
	private Marker 			mCarMark;
	private Bitmap 			mCarBitmap;
	private Polyline 		mPolyline;
	private TextView 		mCarInfo;
	private MyPosOverlay 	mMyPosOverlay;
	private Drawable 		mCarDrawable;
	private Drawable 		mMyPosDrawable;
	private Marker4 		mMyPosMark;
	private CarInfoOverlay 	mCarInfoOverlay;
	private MyPosTapHandler mMyPosTapHandler;
	private CarTapHandler 	mCarTapHandler;
	/**
	 * The map's own overlay list, taken in onCreate. Adding or removing entries changes what the
	 * map draws on its next redraw.
	 */
	private List 			mOverlays;
	private List list;
	public View 			popView;
	public View 			myposView;
	private ImageView 		iv_satellite;
	private ImageView 		iv_lukuang;
	private Resources 		mResources;
	private UpdatingThread 	mUpdatingThread;
	private SendCommond 	sendCommond;
	private Location 		mCurLocation;
	private View			 tab22__buttom_menu;
	private ImageView		iv_menu_xianxiang;
	private ImageView		iv_menu_return_shouye;
	private Button 			btn_jiankong;//监控
	private Button 			btn_genzong;//跟踪
	private Button 			btn_huifang;//回放
	private ImageView 		iv_myloaction;//我的位置
	private ImageView 		iv_start, iv_stop, iv_post;
	/**
	 * Single-entry list shown by the command menu. init fills it, and the car label compares entry
	 * 0 with R.string.cf to pick its suffix.
	 */
	private String[] 		mCommonds;
	private ImageView 		iv_zxwz ;
	private MyNavigateOverlay gOverlay;
	/**
	 * The overlay list that the live-refresh segments were added to. btn_jiankong uses it to strip
	 * all MyNavigateOverlay entries.
	 */
	private List glist;
	/**
	 * Full playback track drawn by PlayBackHandler message 3. The stop, follow, refresh and
	 * playback buttons remove it again through list.
	 */
	private MyNavigateOverlay overlay;
	private OverlayItem overlayitem;
	private UpdateLocationThread updateLocationThread;
	/**
	 * Running location-text task, or null. The task nulls this field in onPostExecute, which lets
	 * the next lookup start.
	 */
	private AsyncTaskShowInMapUpdateLocationMiaoShu asyncTaskShowInMapUpdateLocationMiaoShu;
	private MyLocationOverlay mLocationOverlay = null;
	private InputTimeDialog mInputTimeDialog;
	private InputBackParamDialog mInputBackParamDialog;
	// Offset-corrected lon/lat, scaled by 1E5
	public static int[] lonlatToGeoPoint2(double lon, double lat) 
	{
		// Truncation picks the table cell. For example, lon 116.4 and lat 39.9 give iLon 116 and
		// iLat 39, so the cell is [41][24]. Its "dx,dy" text is added, and the result is scaled by
		// 1E5, not the 1E6 that GeoPoint uses elsewhere.
		int iLon = (int) lon;
		int iLat = (int) lat;
		// Only whole degrees 75..130 and 15..55 are covered, which means row indexes 0..55 and
		// column indexes 0..40. Outside that box, for example lon 140, no offset is added and 140
		// becomes 14000000.
		if (iLon >= 75 && iLon <= 130 && iLat >= 15 && iLat <= 55) {
			String[] sLonLat = MapOffset.mMap[iLon - 75][iLat - 15].split(",");
			lon += Double.parseDouble(sLonLat[0]);
			lat += Double.parseDouble(sLonLat[1]);
		}
		return new int[] { (int) (lon * 100000), (int) (lat * 100000) };
	}
	private double 	lon = 0;
	private double 	lat = 0;
	/**
	 * Delays a my-position refresh. Message 0 queues message 2 five seconds later, and message 2
	 * runs AysncTaskUpdateLocation once. Message 1 only drops pending 0s.
	 */
	private Handler handler = new Handler ()
	{
		public void handleMessage (android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:

				handler.sendEmptyMessageDelayed(2, 5000);
				break;
			case 1:
				handler.removeMessages(0);
				break;
			case 2:
				new AysncTaskUpdateLocation()
				.execute();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Re-reads the device position off the UI thread, then rebuilds the my-position overlays in
	 * onPostExecute.
	 */
	private class AysncTaskUpdateLocation extends AsyncTask<Integer, Integer, Void>
	{
		@Override
		protected Void doInBackground(Integer... params)
		{
			return doInBackground();
		}
		protected Void doInBackground()
		{
			myLocation = PosOnlineApp.getLocation();
			// curPos comes from the overlay that existed before onPostExecute replaces it.
			curPos = myLocationOverlay.getMyLocation();
			if (null != myLocation) 
			{
				lat = myLocation.getLatitude();
				lon = myLocation.getLongitude();
				if (lat != 0 && lon != 0) 
				{
					// Marker4.rLon and rLat are static and receive shifted copies of the position.
					// They are written only when neither coordinate is exactly 0.
					Marker4.rLon = myLocation.getLongitude() + 0.004747f;
					Marker4.rLat = myLocation.getLatitude() - 0.003079;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// All three overlays are removed first so the re-adds below do not duplicate them. If
			// mMyPosMark is null, they stay removed.
			mOverlays.remove(mPopupOverlay);
			mOverlays.remove(mMyPosMark);
			mOverlays.remove(myLocationOverlay);
			if (mMyPosMark != null)
			{

				mMyPosMark.clearOverlay();
				// The overlay is recreated each time and is added to the map only when curPos was
				// found.
				myLocationOverlay = new MyLocationOverlay(
						ShowInMap.this, mMapView);
				myLocationOverlay.enableCompass();
				myLocationOverlay.enableMyLocation();
				if (curPos != null)
				{
					overlayitem = new OverlayItem(curPos, null, null);
					mMyPosMark.addOverlay(overlayitem);
					mOverlays.add(mMyPosMark);
					mMyPosMark.showInfo(curPos);
					mOverlays.add(myLocationOverlay);
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	/**
	 * Redraws the car after a position fetch. Message 0 comes from UpdateThread (follow mode) and
	 * message 1 from UpdateLocationThread (single refresh).
	 */
	private Handler mUpdateHanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mCarInfo.setText(String.format(
						TestActivityGroup.getStringById(R.string.glxs), mObject.mObjectName, mObject.mGPSTime,
						mObject.mSpeed));
				// The old mCarMark must leave the list before updateCarMark replaces the
				// reference. Otherwise that instance would stay drawn with nothing pointing to it.
				mOverlays.remove(mCarMark);
				mCarMark.clearOverlay();
				mOverlays.remove(mCarInfoOverlay);
				updateCarMark(mObject.mDirect);
				getObjectLonLat(mObject.mLon, mObject.mLat);
				GeoPoint geoPoint = new GeoPoint((int) (mLat * 1E6),
						(int) (mLon * 1E6));
				end_Geo = geoPoint;
				// The segment uses str_Geo before it is advanced at the next step, so each segment
				// joins the previous point to the new one.
				GeoPoint[] geoPoints = new GeoPoint[2];
				geoPoints[0] = str_Geo;
				geoPoints[1] = end_Geo;
				mMapView.postInvalidate();
				gOverlay = new MyNavigateOverlay(geoPoints);
				glist = mMapView.getOverlays();
				glist.add(gOverlay);
				str_Geo = geoPoint;
				OverlayItem overlay = new OverlayItem(geoPoint,null,null);
				mCarMark.addOverlay(overlay);
				if (popView.getVisibility() == View.VISIBLE){
					// The bubble is reopened only if it was showing, which keeps its visibility
					// across the marker swap.
					mCarMark.showInfo(geoPoint);
				}
				mOverlays.add(mCarMark);
				if (mCommonds[0].equals(TestActivityGroup.getStringById(R.string.cf))){
					mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName+" [设防中]");
				}else{
					mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName);
				}			
				mOverlays.add(mCarInfoOverlay);
				mMapController.animateTo(geoPoint);
				Log.i("222", String.format("lat: %f, lon: %f", mLat, mLon));
			} else if (msg.what == 1) {
				mCarInfo.setText(String.format(
						TestActivityGroup.getStringById(R.string.glxs), mObject.mObjectName, mObject.mGPSTime,
						mObject.mSpeed));
				// Same redraw as message 0, except that the segment built here is never added to
				// glist. A single refresh therefore moves the car without extending any track.
				mOverlays.remove(mCarMark);
				mCarMark.clearOverlay();
				mOverlays.remove(mCarInfoOverlay);
				updateCarMark(mObject.mDirect);
				getObjectLonLat(mObject.mLon, mObject.mLat);
				GeoPoint geoPoint = new GeoPoint((int) (mLat * 1E6),
						(int) (mLon * 1E6));
				end_Geo = geoPoint;
				GeoPoint[] geoPoints = new GeoPoint[2];
				geoPoints[0] = str_Geo;
				geoPoints[1] = end_Geo;
				mMapView.postInvalidate();
				gOverlay = new MyNavigateOverlay(geoPoints);
				glist = mMapView.getOverlays();
				str_Geo = geoPoint;
				OverlayItem overlay = new OverlayItem(geoPoint,null,null);
				mCarMark.addOverlay(overlay);
				if (popView.getVisibility() == View.VISIBLE){
					mCarMark.showInfo(geoPoint);
				}
				mOverlays.add(mCarMark);
				if (mCommonds[0].equals(TestActivityGroup.getStringById(R.string.cf))){
					mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName+" [设防中]");
				}else{
					mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName);
				}			
				mOverlays.add(mCarInfoOverlay);
				mMapController.animateTo(geoPoint);
				Log.i("222", String.format("lat: %f, lon: %f", mLat, mLon));
			}
		}
	};
	/**
	 * Lets PlayBackThread set the zoom back to 14 on the UI thread.
	 */
	private Handler mZoomMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			mMapView.getController().setZoom(14);
		}
	};
	private PlayBackHandler mPlayHandler = new PlayBackHandler();
	/**
	 * Runs the playback on the UI thread. Message 0 advances one point, 1 shows and 2 dismisses
	 * the loading dialog, 3 draws the whole track, and 4 resets the pause state. setPlayBackList
	 * must run before any message 0.
	 */
	private class PlayBackHandler extends Handler {
		private int mPlayCount, mListCount;
		private ProgressDialog progressDialog;
		private ArrayList mPlayBackList, mGeoPointList;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The end is reached on the first step after the last point. An empty list
				// (mListCount 0) ends at once. Setting mStop here is what ends PlayBackThread's
				// loop.
				if (mPlayCount >= mListCount) {
					Toast.makeText(ShowInMap.this,
							getResources().getString(R.string.playbackover),
							Toast.LENGTH_SHORT).show();
					if (mPlayBackThread != null) {
						mPlayBackThread.mStop = true;
						mPlayBackThread = null;
					}
					btn_huifang.setEnabled(true);
					mOverlays.remove(mPolyline);
					mMapView.postInvalidate();
					is_pause=false;
					imageBtnUsable(true,false,false);
					// Only one address lookup runs at a time, and only into a shown bubble (the marker's
					// address line exists once it has been shown). The task clears this field itself
					// in onPostExecute.
					if(asyncTaskShowInMapUpdateLocationMiaoShu==null && popView.getVisibility() == View.VISIBLE)
					{
						asyncTaskShowInMapUpdateLocationMiaoShu = new AsyncTaskShowInMapUpdateLocationMiaoShu();
						asyncTaskShowInMapUpdateLocationMiaoShu.execute();
					}
					mStartPlayBack = false;
				} else {
					huifang_jindu = (mPlayCount + 1)+"/"+mListCount;
					Log.i("huifang",huifang_jindu);
					// Points are read in order from index 0. parseDouble throws if Lon or Lat is
					// not numeric.
					PlayBackData playBackData = (PlayBackData) mPlayBackList.get(mPlayCount);
					mCarInfo.setText(String.format(TestActivityGroup.getStringById(R.string.glxs),
							mObject.mObjectName, playBackData.GPSTime, playBackData.Speed));
					double dLon = Double.parseDouble(playBackData.Lon);
					double dLat = Double.parseDouble(playBackData.Lat);
					GeoPoint geoPoint = lonlatToGeoPoint(dLon, dLat);
					// 保存历史记录
					mGeoPointList.add(geoPoint);
					// Keeps a sliding tail for the polyline. The 16th add makes the size 16, then
					// the oldest is removed, so at most 15 points remain between steps.
					if (mGeoPointList.size() >= 16)
						mGeoPointList.remove(0);
					mOverlays.remove(mCarMark);
					mCarMark.clearOverlay();
					mOverlays.remove(mCarInfoOverlay);
					updateCarMark(playBackData.Direct);

					// getObjectLonLat applies the same offsets as lonlatToGeoPoint above, so
					// geoPoint2 and geoPoint mark the same place.
					getObjectLonLat(playBackData.Lon, playBackData.Lat);
					GeoPoint geoPoint2 = new GeoPoint((int) (mLat * 1E6),
							(int) (mLon * 1E6));
					DecimalFormat df = new DecimalFormat("#.######");
					// A point with an empty Mileage still advances the counter but leaves the
					// marker, label and polyline as the previous step left them.
					if (!"".equals(playBackData.Mileage)) {
						// Up to six decimals. For example, "12.3456789" shows as "12.345679".
						String mileage = df.format(Double.parseDouble(playBackData.Mileage));	
						String[] param = new String[] { mObject.mObjectName, 
								playBackData.Status, 
								playBackData.GPSTime + ", " + playBackData.GPSFlag,
								playBackData.RevTime,
								playBackData.Speed + "km/h,<font color='#0000aa'>里程: </font>"+ mileage+"km", 
								playBackData.Lon, playBackData.Lat,huifang_jindu };

						mCarMark = new Marker(mCarDrawable, mCarTapHandler,
								ShowInMap.this, param);
						OverlayItem overlay = new OverlayItem(geoPoint2,null,null);
						mCarMark.addOverlay(overlay);
						if (popView.getVisibility() == View.VISIBLE){
							mCarMark.showInfo(geoPoint2);
						}
						mOverlays.add(mCarMark);
						if (mCommonds[0].equals(TestActivityGroup.getStringById(R.string.cf))){
							mCarInfoOverlay.setPosAndName(geoPoint2, mObject.mObjectName+" [设防中]");
						}else{
							mCarInfoOverlay.setPosAndName(geoPoint2, mObject.mObjectName);
						}			
						mOverlays.add(mCarInfoOverlay);
						mMapController.animateTo(geoPoint);
						mPolyline.setPlayBackList(mGeoPointList,
								playBackData.GPSTime);
						mMapView.postInvalidate();
					}
					mPlayCount++;

				}
				break;
			case 1:
				progressDialog = ProgressDialog.show(
						ShowInMap.this,
						TestActivityGroup.getStringById(R.string.qsh),
						TestActivityGroup.getStringById(R.string.zzhqgjsj), true, true);
				break;
			case 2:
				progressDialog.dismiss();
				break;
			case 3:
				PlayBackData playBackData;
				// Builds one GeoPoint per recorded point, so the overlay shows the whole route
				// while the marker steps along it.
				GeoPoint[] geoPoints = new GeoPoint[mListCount];
				for (int i=0;i<mListCount;i++){
					playBackData = (PlayBackData) mPlayBackList.get(i);
					getObjectLonLat(playBackData.Lon, playBackData.Lat);
					GeoPoint geoPoint = new GeoPoint((int) (mLat * 1E6),
							(int) (mLon * 1E6));
					geoPoints[i] = geoPoint;
				}
				mMapView.postInvalidate();
				overlay = new MyNavigateOverlay(geoPoints);
				list = mMapView.getOverlays();
				list.add(overlay);
				break;
			case 4:
				is_pause=false;
				imageBtnUsable(true,false,false);
				break;
			}
		}
		/**
		 * Resets the step counters and history for a new replay. It is called from PlayBackThread,
		 * and each call adds mPolyline to the map again.
		 */
		public void setPlayBackList(ArrayList playBackList) {
			mPlayBackList = playBackList;
			mGeoPointList = new ArrayList();
			mListCount = mPlayBackList.size();
			mPlayCount = 0;	
			mOverlays.add(mPolyline);
		}
	}
	/**
	 * Inflates the car bubble and anchors it to geoPoint, bottom-centred and 10 px up. Callers
	 * later toggle only its visibility.
	 */
	private void initPopview(GeoPoint geoPoint, boolean visible) {
		popView = getLayoutInflater().inflate(R.layout.popview, null);
		MapView.LayoutParams geoLP = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				0, -10, MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(popView, geoLP);
		if (visible)
			popView.setVisibility(View.VISIBLE);
		else
			popView.setVisibility(View.GONE);
	}
	/**
	 * Same layout setup for the my-position bubble, added with no anchor point and hidden.
	 */
	private void initmyPosView() {
		myposView = getLayoutInflater().inflate(R.layout.mylocation_popview, null);
		MapView.LayoutParams geoLP = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				0, -10, MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(myposView, geoLP);
		myposView.setVisibility(View.GONE);
	}
	private DecimalFormat df = new DecimalFormat("#.######");
	/**
	 * Fills the car bubble's location line. onPreExecute swaps the text for a progress bar, the
	 * background step fetches text, and onPostExecute shows the text or falls back to the
	 * coordinates.
	 */
	public class AsyncTaskShowInMapUpdateLocationMiaoShu
	extends AsyncTask
	<Object, Object, Void>
	{
		@Override
		protected Void doInBackground(Object... params)
		{
			try
			{
				return doInBackground();
			} catch (ParseException e)
			{
				e.printStackTrace();
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// Parse and I/O failures are swallowed here, so newPos keeps its previous value.
			return null;
		}
		protected Void doInBackground() throws ParseException,
		ClientProtocolException, IOException
		{
			// Uses the 1E5 scaling and the table offset only, without the extra constants that
			// getObjectLonLat adds.
			int[] geo = lonlatToGeoPoint2(
					Double.parseDouble(mObject.mLon), 
					Double.parseDouble(mObject.mLat));
			String strUrl = String.format(
					"http://rgc.vip.51ditu.com/rgc?pos=%d,%d&type=1", geo[0],
					geo[1]);
			String ret = Network2.getTax(strUrl);
			// A reply without <msg> (an empty one too) falls back to Marker4.GetAddr. If that is
			// empty too, newPos keeps whatever it held before.
			if (!ret.contains("<msg>"))
			{
				String location = Marker4.GetAddr(
						mObject.mLon, mObject.mLat);
				if (!"".equals(location))
				{
					newPos = location;
				}
			} else
			{
				// 5 is the length of "<msg>". For example, in "<r><msg>X</msg></r>" the tag starts
				// at 3, so the text spans 8..9 and is "X".
				int beginIndex = ret.indexOf("<msg>") + 5;
				int endIndex = ret.indexOf("</msg>", beginIndex);
				newPos = ret.substring(beginIndex, endIndex);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			mCarMark.car_location.setVisibility(View.VISIBLE);
			mCarMark.my_progressBar.setVisibility(View.GONE);
			// Empty text falls back to the raw lon,lat, each shown with up to six decimals.
			if (newPos.equals(""))
			{
				mCarMark.car_location.setText(df
						.format(Double.parseDouble(mObject.mLon))
						+ "," + df.format(Double.parseDouble(mObject.mLat)));
			} else
			{
				mCarMark.car_location.setText(newPos);
			}
			if (asyncTaskShowInMapUpdateLocationMiaoShu!=null) {
				asyncTaskShowInMapUpdateLocationMiaoShu =null;
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mCarMark.car_location.setVisibility(View.GONE);
			mCarMark.my_progressBar.setVisibility(View.VISIBLE);
		}
	}
	private String newPos = "";
	public static void getObjectLonLat(String lon, String lat)// 给地图上的标记提供经纬度
	{
		// Static and writes the shared mLon and mLat fields instead of returning a value.
		// parseDouble throws on a non-numeric string.
		mLon = Double.parseDouble(lon);
		mLat = Double.parseDouble(lat);
		int iLon = (int) mLon;
		int iLat = (int) mLat;
		if (iLon >= 75 && iLon <= 130 && iLat >= 15 && iLat <= 55) {
			String[] sLonLat = MapOffset.mMap[iLon - 75][iLat - 15].split(",");
			// Inside the table box, the cell offset plus fixed constants are added. The constants
			// are float literals, so they widen to slightly different doubles. Outside the box,
			// the parsed values pass through unchanged.
			mLon += 0.0065f + Double.parseDouble(sLonLat[0]);
			mLat += 0.006f + Double.parseDouble(sLonLat[1]);
		}
	}
	/**
	 * Same correction as getObjectLonLat, but returned directly as a GeoPoint in microdegrees
	 * (degrees × 1E6), latitude first.
	 */
	private GeoPoint lonlatToGeoPoint(double lon, double lat) {
		int iLon = (int) lon;
		int iLat = (int) lat;
		if (iLon >= 75 && iLon <= 130 && iLat >= 15 && iLat <= 55) {
			String[] sLonLat = MapOffset.mMap[iLon - 75][iLat - 15].split(",");
			lon += 0.0065f + Double.parseDouble(sLonLat[0]);
			lat += 0.006f + Double.parseDouble(sLonLat[1]);

		}
		return new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
	}
	/**
	 * Builds a fresh mCarMark whose icon is rotated by direct and whose bubble text comes from
	 * mObject.
	 */
	private void updateCarMark(String direct) {
		try {
			// An alarm flag of 1 sets mTransType to "3". A non-numeric flag is logged and ignored.
			if (Integer.parseInt(mObject.misAlarm) == 1){
				mObject.mTransType = "3";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.dingwei);
		Matrix matrix = new Matrix();
		try {
			// direct is read as degrees. If it cannot be parsed, the matrix stays identity and the
			// icon is unrotated.
			matrix.postRotate(Float.parseFloat(direct));	
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The previous icon bitmap is recycled before a new one replaces it.
		if (mCarBitmap != null && !mCarBitmap.isRecycled()) {
			mCarBitmap.recycle();
		}
		if (bitmap != null)
			mCarBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix,
					true);
		// createBitmap can return its source when nothing changes, so the source is recycled only
		// when a separate bitmap was made.
		if (bitmap != mCarBitmap) {
			bitmap.recycle();
		}		
		// Two decimals. For example, mileage "123.456" shows as "123.46".
		DecimalFormat df = new DecimalFormat("#.##");
		mCarDrawable = new BitmapDrawable(mCarBitmap);
		// mCarMark is replaced on each call; an empty mMileage leaves the mileage figure blank.
		if (!mObject.mAlarmDesc.equals("")) {
			if (mCarDrawable != null) {
				String mileage = "".equals(mObject.mMileage) ? "" : df.format(Double.parseDouble(mObject.mMileage));			
				String[] param = new String[] {
						mObject.mObjectName,
						mObject.mAlarmDesc + " " + mObject.mStatusDes,
						mObject.mGPSTime + "",
						mObject.mRcvTime,
						mObject.mSpeed
						+ " km/h, <font color='#0000aa'>里程: </font>"
						+ mileage + "km", mObject.mLon, mObject.mLat };
				mCarMark = new Marker(mCarDrawable, mCarTapHandler, this,
						param);
			}		
		} else {
			if (mCarDrawable != null) {
				String mileage = "".equals(mObject.mMileage) ? "" : df.format(Double.parseDouble(mObject.mMileage));
				// Without an alarm, the status loses its first comma and the GPS time gets a
				// trailing ", ".
				String[] param = new String[] {
						mObject.mObjectName,
						mObject.mStatusDes.replaceFirst(",", "")+" ",
						mObject.mGPSTime + ", ",
						mObject.mRcvTime,
						mObject.mSpeed
						+ " km/h, <font color='#0000aa'>里程: </font>"
						+ mileage + "km", mObject.mLon, mObject.mLat };
				if (mCarDrawable != null)
					mCarMark = new Marker(mCarDrawable, mCarTapHandler, this,
							param);
			}		
		}
	}
	/**
	 * Wires every control once from onCreate. The initial satellite mode comes from the
	 * USE_SATELLITE preference, and toggling it later does not write the preference back.
	 */
	private void setupViews() {
		tab22__buttom_menu.setVisibility(View.GONE);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("USE_SATELLITE", false)) {
			mMapView.setSatellite(true);
			iv_satellite.setBackgroundResource(R.drawable.pingmian);
			mSatellite = true;
		} else {
			iv_satellite.setBackgroundResource(R.drawable.weixing);
			mSatellite = false;
		    mMapView.setSatellite(false);
		}
		iv_satellite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSatellite == false) {
					mMapView.setSatellite(true);
					iv_satellite.setBackgroundResource(R.drawable.pingmian);
					mSatellite = true;
				} else {
					mMapView.setSatellite(false);
					iv_satellite.setBackgroundResource(R.drawable.weixing);
					mSatellite = false;
				}	
			}
		});
		iv_lukuang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open_lukuang == false) {
					mMapView.setTraffic(true);

					iv_lukuang.setBackgroundResource(R.drawable.lukuang2);
					open_lukuang = true;
				} else {
					mMapView.setTraffic(false);
					iv_lukuang.setBackgroundResource(R.drawable.lukuang1);
					open_lukuang = false;
				}	
			}
		});
		// Ends follow mode and any replay, then requests one position fetch that redraws through
		// mUpdateHanlder message 1.
		iv_zxwz.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOverlays.remove(mPopupOverlay);
				if (mUpdateThread != null){
					mUpdateThread.mStop = true;
					mUpdateThread = null;
					mStartAutoUpdate = false;
				}
				if (mPlayBackThread != null){
					mPlayBackThread.mStop = true;
					mPlayBackThread = null;
					mStartPlayBack = false;
					btn_huifang.setEnabled(true);
					mOverlays.remove(mPolyline);
				}
				updateLocationThread = new UpdateLocationThread(true);
				updateLocationThread.start();
			}
		});
		// Rebuilds the my-position marker from the last device fix and centres the map on it.
		iv_myloaction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOverlays.remove(mPopupOverlay);
				mOverlays.remove(mMyPosMark);
				mOverlays.remove(myLocationOverlay);
				
				if (mMyPosMark != null) {
					mMyPosMark.clearOverlay();
				}
				myLocationOverlay = new MyLocationOverlay(
						ShowInMap.this, mMapView);
				myLocationOverlay.enableMyLocation();
				myLocationOverlay.enableCompass();
				BDLocation location = PosOnlineApp.getLocation();
				if (null != location)
				{
					lat = location.getLatitude();
					lon = location.getLongitude();
					if (lat != 0 && lon != 0)
					{
						Marker4.rLon = location.getLongitude() + 0.004747f;
						Marker4.rLat = location.getLatitude() - 0.003079;
						curPos = myLocationOverlay.getMyLocation();
						if (curPos != null && mMyPosMark != null)
						{
							OverlayItem overlayItem = new OverlayItem(curPos, null, null);
							mMyPosMark.addOverlay(overlayItem);
							if (mOverlays!=null) 
							{
								mOverlays.add(mMyPosMark);
							}
							if (curPos!=null) {
								mMapView.getController().animateTo(curPos);
							}
							mMyPosMark.showInfo(curPos);
						}
					}
				}
				// If no position is known yet, a toast shows. The message below still schedules
				// one retry five seconds later.
				if (curPos != null) {
					mOverlays.add(myLocationOverlay);
				}else {
					TestActivityGroup.showToast("正在定位中...");
				}
				
				handler.sendEmptyMessage(0);
			}
		});
		// Resumes a paused replay or follow thread. When not paused, it opens the replay dialog in
		// replay mode or starts following otherwise.
		iv_start.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (is_pause == true) {
					if (is_HuiFang == true) {
						mPlayBackThread.myresume();
					}
					else {
						// A follow thread must exist here. Paused follow mode is only reached
						// after iv_post has suspended mUpdateThread.
						mUpdateThread.myresume();
					}
					is_pause = false;
					imageBtnUsable(false,true,true);

				} else {
					if (is_HuiFang == true) {
						mInputTimeDialog.show();
					} else {
						is_pause = false;
						imageBtnUsable(false,true,true);
						genZong();
					}						
				}
			}
		});

		// Only sets the thread's suspendFlag. The thread keeps running and simply skips work until
		// resumed.
		iv_post.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (is_HuiFang == true) {
					mPlayBackThread.mysuspend();
				}
				else {
					mUpdateThread.mysuspend();
				}
				is_pause = true;
				imageBtnUsable(true,false,true);
			}
		});

		// In replay mode this stops the thread, removes the tail and full track, and refreshes the
		// car once. In follow mode genZong toggles following off.
		iv_stop.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (is_HuiFang == true) {
					if (mPlayBackThread != null) {
						mPlayBackThread.mStop = true;
						mPlayBackThread = null;
						btn_huifang.setEnabled(true);
						mStartPlayBack = false;
						mOverlays.remove(mPolyline);
						if(list!=null && overlay!=null)
						{
							list.remove(overlay);
						}
						updateLocationThread = new UpdateLocationThread(true);
						updateLocationThread.start();
					}
				}
				else {
					genZong();
				}
				is_pause = false;
				imageBtnUsable(true,false,false);
			}
		});

		btn_jiankong.setBackgroundResource(R.drawable.imageviewer_btn_bg_n);
		// Single-refresh mode: stops any follow or replay thread, clears the drawn tracks, and
		// fetches once.
		btn_jiankong.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {

				mOverlays.remove(mPopupOverlay);
				is_pause = false;
				tab22__buttom_menu.setVisibility(View.GONE);
				btn_jiankong.setBackgroundResource(R.drawable.imageviewer_btn_bg_n);
				btn_genzong.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				btn_huifang.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				if (mUpdateThread != null) {
					mUpdateThread.mStop = true;
					mUpdateThread = null;
					mStartAutoUpdate = false;
				}
				if (mPlayBackThread != null) {
					mPlayBackThread.mStop = true;
					mPlayBackThread = null;
					mStartPlayBack = false;
					btn_huifang.setEnabled(true);
					mOverlays.remove(mPolyline);
				}
				// glist holds what getOverlays() returned: only the track segments are taken out of
				// it. The one-shot refresh below redraws the car.
				if (glist != null)
				{
					// Iterates from the end so that removing an entry does not shift the entries
					// still to be checked.
					for (int i = glist.size() - 1; i >= 0; i--)
						if (glist.get(i) instanceof MyNavigateOverlay)
							glist.remove(i);
				}
				if (list!=null && overlay!=null)
				{
					list.remove(overlay);
				}
				updateLocationThread = new UpdateLocationThread(true);
				updateLocationThread.start();
			}
		});

		// Switches to follow mode: ends any replay and its track, then lets genZong flip following
		// on or off.
		btn_genzong.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {

				is_pause = false;
				is_HuiFang = false;
				tab22__buttom_menu.setVisibility(View.VISIBLE);
				btn_jiankong.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				btn_genzong.setBackgroundResource(R.drawable.imageviewer_btn_bg_n);
				btn_huifang.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				// Following stops when it runs (genZong toggles): then only start is usable.
				imageBtnUsable(mStartAutoUpdate,!mStartAutoUpdate,!mStartAutoUpdate);
				if (mPlayBackThread != null) {
					mPlayBackThread.mStop = true;
					mPlayBackThread = null;
					mStartPlayBack = false;
					btn_huifang.setEnabled(true);
					mOverlays.remove(mPolyline);
				}
				if(list!=null && overlay!=null)
				{
					list.remove(overlay);
				}
				genZong();	
			}
		});

		// Replay mode: stops polling and its track segment, then asks for the time window. The
		// replay starts from InputTimeDialog.
		btn_huifang.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				tab22__buttom_menu.setVisibility(View.VISIBLE);
				is_pause = false;
				is_HuiFang = true;
				btn_jiankong.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				btn_genzong.setBackgroundResource(R.drawable.imageviewer_btn_bg_d);
				btn_huifang.setBackgroundResource(R.drawable.imageviewer_btn_bg_n);
				imageBtnUsable(true,false,false);
				if (mUpdateThread != null){
					mUpdateThread.mStop = true;
					mStartAutoUpdate = false;
					if(glist!=null && gOverlay!=null)
					{
						glist.remove(gOverlay);
					}
				}
				if(list!=null && overlay!=null)
				{
					list.remove(overlay);
				}
				mInputTimeDialog.show();
			}
		});
		iv_menu_xianxiang.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowInMap.this);
				builder.setTitle(TestActivityGroup.getStringById(R.string.zlxf))
						.setItems(mCommonds, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// The list has one entry. Choosing it sends command 6 with no
								// parameter, and errors are only logged.
								if (which == 0)
								{
									try 
									{
										sendCommond.SendCommondToDevice(mObject.mObjectID, 6,null);
									} catch (XmlPullParserException e) 
									{
										e.printStackTrace();
									} catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
						});

				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		iv_menu_return_shouye.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The return button appears only when this screen was started with extras.
		if (this.getIntent().getExtras() != null)
		{
			iv_menu_return_shouye.setVisibility(View.VISIBLE);
		}
	}
	private void isShowPopview(boolean flag) {
		if (popView != null) {
			if (flag)
				popView.setVisibility(View.VISIBLE);
			else
				popView.setVisibility(View.GONE);

		}	
	}

	/**
	 * Toggles following. While running it stops the thread; otherwise it starts a polling
	 * UpdateThread and shows the car bubble.
	 */
	private void genZong() {
		mOverlays.remove(mPopupOverlay);
		if (mStartAutoUpdate) {
			if (mUpdateThread != null) {
				mUpdateThread.mStop = true;
				mUpdateThread = null;
				mStartAutoUpdate = false;
			}
		} else {
			mUpdateThread = new UpdateThread(false);
			mUpdateThread.start();
			mStartAutoUpdate = true;
			isShowPopview(true);
		}
	}
	/**
	 * Collects an interval and a count and sends them as command 3. In type 0 both fields are
	 * required; in type 1 the count is ignored.
	 */
	private class InputBackParamDialog extends Dialog implements android.view.View.OnClickListener
	{
		private EditText mBackTimeEdit;
		private EditText mBackCountEdit;
		private Button mOk, mCancel;
		private int mType;
		public InputBackParamDialog(Context context) {
			super(context);
		}
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.inputcommond);
			setTitle(TestActivityGroup.getStringById(R.string.qsrhccs));
			mBackTimeEdit = (EditText) findViewById(R.id.InputBackTime);
			mBackCountEdit = (EditText) findViewById(R.id.InputBackCount);

			mOk = (Button) findViewById(R.id.InputBackOk);
			mCancel = (Button) findViewById(R.id.InputBackCancel);

			mOk.setOnClickListener(this);
			mCancel.setOnClickListener(this);
		}
		public void onClick(View v) {
			if (v.getId() == R.id.InputBackOk) {
				String time = mBackTimeEdit.getText().toString();
				String count = mBackCountEdit.getText().toString();
				if (time.equals("")) {
					Toast.makeText(ShowInMap.this, ShowInMap.this.getResources().getString(R.string.hcjgbnwk), Toast.LENGTH_SHORT).show();
				}else if (mType == 0 && count.equals("")) {
					Toast.makeText(ShowInMap.this,ShowInMap.this.getResources().getString(R.string.hccsbnwk), Toast.LENGTH_SHORT).show();
				}
				else {
					try {
						if (mType == 0){
							// For example, time "30" and count "5" give "0,30,5", and type 1 with
							// time "30" gives "1,30,0". The dialog closes only if sending did not
							// throw.
							sendCommond.SendCommondToDevice(mObject.mObjectID,3,String.format("0,%s,%s",time,count));
						}
						else{
							sendCommond.SendCommondToDevice(mObject.mObjectID,3,String.format("1,%s,0",time));
						}
						dismiss();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else {
				dismiss();
			}

		}
		/**
		 * mBackCountEdit exists only after onCreate, so this must be called after the dialog has
		 * been created.
		 */
		public void setType(int type){
			mType = type;
			if (mType == 1)
				mBackCountEdit.setEnabled(false);
		}
	}

	/**
	 * Sets each control's icon and clickability together, so a control drawn as disabled also
	 * ignores taps.
	 */
	private void	imageBtnUsable(boolean start,boolean post,boolean stop){
		if(start){
			iv_start.setBackgroundResource(R.drawable.start2);
		}else{
			iv_start.setBackgroundResource(R.drawable.start3);
		}
		if(post){
			iv_post.setBackgroundResource(R.drawable.post);
		}else{
			iv_post.setBackgroundResource(R.drawable.post2);
		}
		if(stop){
			iv_stop.setBackgroundResource(R.drawable.stop1);
		}else{
			iv_stop.setBackgroundResource(R.drawable.stop2);
		}
		iv_start.setClickable(start);
		iv_post.setClickable(post);
		iv_stop.setClickable(stop);
	}
	/**
	 * Asks for a time and a window length and starts PlayBackThread for that window.
	 */
	private class InputTimeDialog extends Dialog implements android.view.View.OnClickListener
	{
		private EditText mStartTimeEdit;
		private Button mOk, mCancel;
		private long mCurTime;
		private int mTime;
		private int mSpeed;
		private Spinner mSelectTime;
		private Spinner mSelectSpeed;
		public InputTimeDialog(Context context) {
			super(context);
		}
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.inputplayback);
			// Prefills the field with the current time in the formatter's pattern.
			mCurTime = System.currentTimeMillis();
			Date curDate = new Date(mCurTime);
			String curTime = mFormatter.format(curDate);
			setTitle(TestActivityGroup.getStringById(R.string.qsrjssj));
			mStartTimeEdit = (EditText) findViewById(R.id.InputSTime);
			mStartTimeEdit.setText(curTime);
			mTime = 1;
			mSpeed = -1;
			mSelectTime = (Spinner) findViewById(R.id.SelectTime);
			mSelectSpeed = (Spinner) findViewById(R.id.SelectSpeed);
			mOk = (Button) findViewById(R.id.InputTimeOk);
			mCancel = (Button) findViewById(R.id.InputTimeCancel);
			mOk.setOnClickListener(this);
			mCancel.setOnClickListener(this);
		}
		private SimpleDateFormat mFormatter = new SimpleDateFormat(
		"yyyy-MM-dd_HH:mm:ss");
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.InputTimeOk:
				String endTime = "";
				String startTime = mStartTimeEdit.getText().toString();
				try {
					Date startDate = mFormatter.parse(startTime);
					// Spinner position p gives p+1 hours, and the window ends at the entered time.
					// For example, position 1 gives mTime 2, so endTime is 7,200,000 ms earlier.
					// The arithmetic is int and stays in range below 597 hours.
					mTime = mSelectTime.getSelectedItemPosition()+1;
					Date endDate = new Date(startDate.getTime()
							- mTime * 60 * 60 * 1000);
					endTime = mFormatter.format(endDate);
					mSpeed = mSelectSpeed.getSelectedItemPosition();
					// Positions 0..3 map to speed filters -1, 0, 30 and 60. Any other position
					// passes through unchanged.
					switch (mSpeed) {
					case 0:
						mSpeed = -1;
						break;
					case 1:
						mSpeed = 0;
						break;
					case 2:
						mSpeed = 30;
						break;
					case 3:
						mSpeed = 60;
						break;
						default:break;
					}
				} catch (java.text.ParseException e) {
					e.printStackTrace();
					Toast.makeText(ShowInMap.this, ShowInMap.this.getResources().getString(R.string.jssjyw),
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (endTime.equals("")) {
					Toast.makeText(ShowInMap.this, ShowInMap.this.getResources().getString(R.string.jssjbnwk),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					is_pause=true;
					imageBtnUsable(false,true,true);
					btn_huifang.setEnabled(false);
					if (mObject != null) {
						// The earlier time (endTime) is passed as the thread's start and the typed
						// time as its end.
						mPlayBackThread = new PlayBackThread(mObject.mObjectID,
								endTime, startTime, mSpeed);
						mPlayBackThread.start();
					}
				}
				mStartPlayBack = true;
				dismiss();
				break;
			case R.id.InputTimeCancel:
				dismiss();
				break;
			}
		}
	}
	/**
	 * Fetches the object list when no object was handed in, takes its first entry, and has
	 * mHandler run init.
	 */
	private class UpdatingThread extends Thread
	{
		@Override
		public void run() {
			// Gives this thread a message queue, which Toast.makeText needs when called off the UI
			// thread.
			Looper.prepare();
			// Message 1 (show dialog) is queued before message 0 (dismiss), and both go to the
			// same queue, so the dialog exists when it is dismissed.
			mHandler.sendEmptyMessage(1);
			try{
				mObjectList.getObjectList(1,PosOnline.getUserAndPwd());
				int size = mObjectList.mObjects.size();
				if (size != 0){
					mObject = (ObjectData)mObjectList.mObjects.get(0);
					mHandler.sendEmptyMessage(10);
				}
				if (size == 0){
					Toast.makeText(ShowInMap.this, "很抱歉！没有找到相关信息",
							Toast.LENGTH_LONG).show();
				}
				mUpdatingThread = null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(0);
			Looper.loop();
		}
	}
	/**
	 * Drives the startup fetch. Message 0 dismisses the dialog, 10 runs init on the UI thread, and
	 * any other value shows the dialog.
	 */
	private Handler mHandler = new Handler(){
		private ProgressDialog progressDialog;
		public void handleMessage(Message msg) {
			if (msg.what == 0){
				progressDialog.dismiss();
			}
			else if (msg.what == 10){
				init();
			}else{
				progressDialog = ProgressDialog.show(ShowInMap.this,
						getResources().getString(R.string.qsh),
						getResources().getString(R.string.zzhqmbsj), true, true);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingwei);
		super.initMapActivity(PosOnlineApp.mBMapMan);
		sendCommond = new SendCommond(this);
		mResources = getResources();
		// The offset table is loaded once, and its first cell being null is taken as not loaded
		// yet.
		try {
			if (MapOffset.mMap[0][0] == null)
				MapOffset.Init(this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViews();
		setupViews();
		mInputTimeDialog = new InputTimeDialog(this);
		mInputBackParamDialog = new InputBackParamDialog(this);
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(14);
		mOverlays = mMapView.getOverlays();
		// With no object, init waits for the background fetch. Until then mCarMark and the other
		// init fields stay null.
		if (mObject == null){
			mObjectList = new ObjectList();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
		}
		else {
			init();
		}
	}
	/**
	 * Builds the per-object state. updateCarMark must run before mCarMark is used below, because
	 * it creates that marker.
	 */
	private void init(){
		mCommonds = new String[1];
		mCommonds[0] = TestActivityGroup.getStringById(R.string.qxbj);
		mPopupOverlay = new PopupOverlay(mResources, mMapView);
		mMyPosOverlay = new MyPosOverlay(mResources, mMapView);
		mCarTapHandler = new CarTapHandler(mObject, mMapView, mPopupOverlay);
		mMyPosTapHandler = new MyPosTapHandler(mMapView, mMyPosOverlay);
		updateCarMark(mObject.mDirect);
		mMyPosDrawable = mResources.getDrawable(R.drawable.mypos);
		String[] param = new String[]{"我的当前位置"};
		mMyPosMark = new Marker4(mMyPosDrawable, this, param);

		getObjectLonLat(mObject.mLon, mObject.mLat);
		GeoPoint geoPoint = new GeoPoint((int) (mLat * 1E6), (int) (mLon * 1E6));
		str_Geo = geoPoint;
		initPopview(geoPoint, false);
		initmyPosView();
		mObject.mHoldName = "驾驶员";
		OverlayItem overlay = new OverlayItem(geoPoint, mObject.mHoldName, null);	
		mCarInfoOverlay = new CarInfoOverlay();
		
		// With an empty radius the label gets no position or name. A non-numeric radius throws.
		if(!mObject.mDefenseRadius.equals(""))
		{
			if(Integer.parseInt(mObject.mDefenseRadius)==0){
				mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName);
			}else{
				mCarInfoOverlay.setPosAndName(geoPoint, mObject.mObjectName+" [设防中]");		
			}
		}
		mOverlays.add(mCarInfoOverlay);
		mCarMark.addOverlay(overlay);
		mOverlays.add(mCarMark);
		mCarMark.showInfo(geoPoint);
		// If a device fix has already arrived, the map centres on it instead of on the car.
		if (mCurLocation != null){
			geoPoint = locationToGeoPoint(mCurLocation);
			overlay = new OverlayItem(geoPoint, mObject.mHoldName, null);
		}
		mMapController.animateTo(geoPoint);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The listener only stores the latest non-null fix. onResume and onPause register and
		// unregister it.
		mLocationListener = new LocationListener() {

			public void onLocationChanged(Location location) {
				if (location != null)
					mCurLocation = location;
			}

			public void onProviderDisabled(String provider) {

			}

			public void onProviderEnabled(String provider) {

			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}
		};
		mPlayBackPos = new PlayBack();//历史记录
		mPolyline = new Polyline();
		mCarInfo = (TextView) findViewById(R.id.CarInfo);
		mCarInfo.setText(String.format(TestActivityGroup.getStringById(R.string.glxs),
				mObject.mObjectName, mObject.mStatusDes, mObject.mSpeed));
	}
	/**
	 * Converts a device fix with the same table correction used for car positions.
	 */
	private GeoPoint locationToGeoPoint(Location curLocation) {

		double longitude = curLocation.getLongitude();
		double latitude = curLocation.getLatitude();
		return lonlatToGeoPoint(longitude, latitude);
	}
	private void findViews() {
		iv_myloaction = (ImageView) findViewById(R.id.iv_myloaction);
		mMapView = (MapView) findViewById(R.id.MapView);
		iv_satellite = (ImageView) findViewById(R.id.satellite);
		iv_lukuang = (ImageView) findViewById(R.id.lukuang);
		iv_satellite.setClickable(true);
		iv_zxwz = (ImageView) findViewById(R.id.zxwz);
		btn_jiankong = (Button) findViewById(R.id.btn_jiankong);
		btn_genzong = (Button) findViewById(R.id.btn_genzong);
		btn_huifang = (Button) findViewById(R.id.btn_huifang);

		iv_start = (ImageView) findViewById(R.id.start);
		iv_stop = (ImageView) findViewById(R.id.stop);
		iv_post = (ImageView) findViewById(R.id.post);
		iv_menu_xianxiang=(ImageView)findViewById(R.id.iv_menu_xianxiang);
		iv_menu_return_shouye=(ImageView)findViewById(R.id.iv_return_shouye);
		tab22__buttom_menu=findViewById(R.id.tab22__buttom_menu);
	}
	/**
	 * Fetches a recorded track, then steps mPlayHandler once per second until stopped. It pauses
	 * by skipping steps while suspendFlag is set.
	 */
	private class PlayBackThread extends Thread {

		private String mObjectId;
		private String mStartTime;
		private String mEndTime;
		private int mSpeed;
		private ArrayList mPlayBackList;
		public boolean  suspendFlag = false;
		public boolean mStop;
		public PlayBackThread(String objectId, String startTime,
				String endTime, int speed){
			mObjectId = objectId;
			mStartTime = startTime;
			mEndTime = endTime;
			mSpeed = speed;
		}
		public void myresume() {  
			suspendFlag = false;  
		}  
		public void mysuspend() {  
			suspendFlag = true;  
		}  
		public void run() {
			mPlayHandler.sendEmptyMessage(1);
			try {
				mPlayBackList = mPlayBackPos.getPlayBack(mObjectId, mStartTime, mEndTime, mSpeed);
				mPlayHandler.sendEmptyMessage(2);
				// A null list ends the thread after the dialog is dismissed, and no playback state
				// is touched.
				if(mPlayBackList!=null)
				{			
					mPlayHandler.setPlayBackList(mPlayBackList);	
					mZoomMapHandler.sendEmptyMessage(0);
				}else{
					return;
				}
				try {
					// The full track is drawn first, then a 2 s wait comes before the first step.
					mPlayHandler.sendEmptyMessage(3);
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (true) {
					// After the last point, the handler sets mStop itself, which ends this loop. While
					// paused no step is sent.
					if (mStop) {
						break;
					}
					if (!suspendFlag)
						mPlayHandler.sendEmptyMessage(0);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sent however the loop ended, whether by playback end or a stop button, and
				// resets the pause state and buttons.
				mPlayHandler.sendEmptyMessage(4);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Signals the worker threads to stop. Each exits at its next flag check, so a fetch already in
	 * progress still finishes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateThread != null) {
			mUpdateThread.mStop = true;
			mUpdateThread = null;
		}
		if (mPlayBackThread != null){
			mPlayBackThread.mStop = true;
			mPlayBackThread = null;
			mOverlays.remove(mPolyline);
		}
		handler.removeMessages(0);
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Polls mObject through mUpdatePos and posts message 0 when data changed. In loop mode it
	 * sleeps PosOnline.mUpdateTime between passes.
	 */
	private class UpdateThread extends Thread {
		public boolean  suspendFlag = false;
		public boolean mStop;
		public boolean mRunOnce;
		public UpdateThread(boolean once){
			mRunOnce = once;
		}
		public void myresume() {  
			suspendFlag = false;  
		}  
		public void mysuspend() {  
			suspendFlag = true;  
		}  
		public void run() {
			// While suspended, each pass skips the fetch but still sleeps, so resuming takes
			// effect within one interval.
			while (!mStop) {
				try {
					if(!suspendFlag){
						if (mUpdatePos.updateObjectData(mObject)) {
							mUpdateHanlder.sendEmptyMessage(0);
						}
					}
					if (mRunOnce == false) {
						try {
							sleep(PosOnline.mUpdateTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				// Reached when running only once
				break;
			}
		}
	}
	/**
	 * Runs at most one fetch and posts mUpdateHanlder message 1 when the data changed. All callers
	 * here pass once as true.
	 */
	private class UpdateLocationThread extends Thread
	{
		public boolean  suspendFlag = false;
		public boolean mStop;
		public boolean mRunOnce;
		public UpdateLocationThread(boolean once)
		{
			mRunOnce = once;
		}
		public void myresume() {  
			suspendFlag = false;  
		}  
		public void mysuspend() {  
			suspendFlag = true;  
		}  
		public void run() {
			if (!mStop) {
				try {
					if(suspendFlag){
						this.wait();
					}else{
						if (mUpdatePos.updateObjectData(mObject)) {
							mUpdateHanlder.sendEmptyMessage(1);
						}
						if (mRunOnce == false) {
							try {
								sleep(PosOnline.mUpdateTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
		protected void onResume() {
			super.onResume();
			if (mObject != null && mLocationListener != null) {
				// Uses the "gps" provider, at most every 3000 ms and 5 m. Skipped until init has
				// run (the background fetch may set mObject first), because the manager and
				// listener are set only in init. If init runs after onResume, updates start on the
				// next resume.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 5,
						mLocationListener);
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
			if (mObject != null && mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
		}
	
	/**
	 * A result code of 1 carries a POINAME extra. A non-empty name starts a nearby search within
	 * 5000 around curPos.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1)
		{
			String strpoiname = data.getExtras().getString("POINAME");
			if (!"".equals(strpoiname))
			{
				mMyPosMark.mMkSearch.poiSearchNearBy(strpoiname, curPos, 5000);
			}
		}
	}
}
