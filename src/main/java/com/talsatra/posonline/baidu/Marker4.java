/*
 * Marks the user's own position with tappable items on the map and shows an address bubble above
 * the tapped one. A tap reaches onTap, which either hides ShowInMap.myposView or calls showInfo.
 * showInfo moves that view onto the point, writes the title and the static rLon,rLat, then starts
 * GetAddressInfo. That thread calls GetAddr over HTTP and sends any non-empty address to handler,
 * which rewrites the text on the thread that built the overlay. rLon and rLat are shared statics,
 * so they must be set before a tap for the bubble to show the right point.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.talsatra.posonline.baidu.activity.ShowInMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The user's own position on the ShowInMap screen. Its bubble is ShowInMap.myposView (layout
 * mylocation_popview, TextView tv_mylocation): car_info[0] on the first line, then rLon,rLat until
 * GetAddr finds an address for them.
 */
public class Marker4 extends ItemizedOverlay
	{
		/** 我的位置（未纠偏的经纬度），由 ShowInMap 设置 */
		public static double rLon, rLat;
		public MKSearch mMkSearch = new MKSearch();
		/**
		 * The items on show. Every change is followed by populate(), which makes ItemizedOverlay
		 * read size() and createItem() again, so the list must not change without it.
		 */
		private ArrayList mOverlays = new ArrayList();
		/**
		 * The screen that owns myposView and mMapView; the bubble is moved and shown there.
		 */
		private ShowInMap mContext;
		/**
		 * Only car_info[0] is read, as the bubble's first line, so the array needs at least one
		 * entry.
		 */
		private String[] car_info;
		private TextView my_location; //标题和地址文字

		/**
		 * Bound to the constructing thread's looper, so the worker's address is applied to
		 * my_location there.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (data != null) {
					// Replaces the whole text with the title and the address, so the coordinate
					// line goes away.
					my_location.setText(car_info[0] + "\n" + data.getString("POS"));
				}
			}
		};

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		public void clearOverlay() {
			mOverlays.clear();
			populate();
		}

		public Marker4(Drawable marker, Context context, String[] info)
		{
			// boundCenter centres the marker image on each point instead of standing it on the
			// point.
			super(boundCenter(marker));
			// The cast ties this overlay to ShowInMap; any other Context fails here with a
			// ClassCastException.
			this.mContext = (ShowInMap) context;
			car_info = info;
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return (OverlayItem) mOverlays.get(i);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow)
		{
			// Only the non-shadow pass reaches the base drawing, so the markers cast no shadow.
			if (!shadow)
				{
					super.draw(canvas, mapView, shadow);
				}
		}

		/**
		 * A tap while the bubble is visible only hides it and leaves the tap unconsumed, as in
		 * Marker.
		 */
		@Override
		protected boolean onTap(int i)
		{
			boolean flag = false;
			if (mContext.myposView.getVisibility() == View.VISIBLE) {
				mContext.myposView.setVisibility(View.GONE);
				flag = false;
			} else {
				// The tapped item is focused before the bubble is placed on its point.
				setFocus((OverlayItem) mOverlays.get(i));
				showInfo(((OverlayItem) mOverlays.get(i)).getPoint());
				flag = true;
			}
			return flag;
		}

		public void showInfo(GeoPoint geopoint)
		{
			// Sized to its content and anchored by its bottom centre at the point, with a y offset
			// of -10, so the bubble sits 10 px above the marker.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,geopoint, 0, -10, MapView.LayoutParams.BOTTOM_CENTER);
			mContext.mMapView.updateViewLayout(mContext.myposView, layoutParam);
			mContext.myposView.setVisibility(View.VISIBLE);

			// Kept in a field because the handler later writes to this same view when the address
			// arrives.
			my_location = (TextView) mContext.myposView.findViewById(R.id.tv_mylocation);
			// At most six decimals, with trailing zeros dropped: 104.065800 shows as 104.0658.
			DecimalFormat df = new DecimalFormat("#.######");
			String lon = df.format(rLon);
			String lat = df.format(rLat);
			// The coordinates are shown until the lookup finds an address.
			my_location.setText(car_info[0] + "\n" + lon + "," + lat);
			// The lookup gets a new thread on each tap so the network wait does not block the UI
			// thread. It starts only after the text is set, so an address that arrives always
			// replaces the coordinates.
			new GetAddressInfo(lon, lat).start();
		}

		/**
		 * Nothing is posted when the lookup fails or comes back empty.
		 */
		private class GetAddressInfo extends Thread{
			private String lon, lat;

			GetAddressInfo(String lon, String lat) {
				this.lon = lon;
				this.lat = lat;
			}

			public void run(){
				try {
					String pos = GetAddr(lon, lat);
					// GetAddr maps a missing line to "", so this check covers an empty reply, and
					// the coordinates stay.
					if (!"".equals(pos)) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("POS", pos);
						msg.setData(data);
						// The handler runs handleMessage on its own looper's thread, the only
						// place where my_location is changed.
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					// Timeouts and HTTP errors end here without a message, so the bubble keeps the
					// coordinates.
					e.printStackTrace();
				}
			}
		}

		/**
		 * Address of a point, by the same lookup as CarTapHandler: the reply is read as GB2312 and
		 * its first line is the address. "" when the reply is empty.
		 */
		public static String GetAddr(String lon, String lat) throws IOException
		{
			// lon and lat are inserted as the formatted strings, longitude first.
			URL url = new URL(String.format("http://www.mapservice.example/MapTone/WebGIS/ILocation.aspx?pos=%s,%s", lon, lat));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Up to 8 s to connect and 5 s for each read; a timeout reaches the caller as an
			// IOException.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(5000);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "GB2312"));
				// Only the first line is read, and anything after it is ignored.
				String line = reader.readLine();
				reader.close();
				return line == null ? "" : line.trim();
			} finally {
				// Runs on every path, including a failed read, so the connection is always
				// released.
				connection.disconnect();
			}
		}

		@Override
		public int size()
		{
			// ItemizedOverlay calls this after populate() to learn how many items to create.
			return mOverlays.size();
		}
	}
