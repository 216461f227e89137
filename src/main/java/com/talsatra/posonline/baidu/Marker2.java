/*
 * A tap toggles the bubble. showInfo places the bubble at the tapped point, writes the coordinates
 * into it and starts a GetAddressInfo thread. That thread fetches an address over HTTP and posts
 * it to handler, which replaces the coordinate text on the thread that built the overlay. The
 * car_location field is set in showInfo before the thread starts, and handler writes to it.
 */
package com.talsatra.posonline.baidu;

import android.app.Activity;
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
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.service.Network2;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

/**
 * Same overlay as Marker for the quick maps of ShouYe and SheBeiListActivity, which each hold a
 * quickMapView and the popview2 bubble (its root is car_location_info2); both are found by id.
 * Here the coordinates are car_info[4] and [5], not [5] and [6], and there is no fallback lookup.
 */
public class Marker2 extends ItemizedOverlay
	{
		/**
		 * Read by index in createItem and size; every change goes through addOverlay or
		 * clearOverlay, which call populate.
		 */
		private ArrayList mOverlays = new ArrayList();
		private Activity mContext;
		private String[] car_info;
		private TextView car_location; //地址文字
		private GetAddressInfo getAddressInfo;

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (data != null) {
					car_location.setText(data.getString("POS"));					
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

		/**
		 * Keeps only the drawable, so mContext and car_info stay null and onTap and showInfo need
		 * the three-argument constructor.
		 */
		public Marker2(Drawable marker, CarTapHandler handler)
		{
			super(boundCenter(marker));
		}
		
		public Marker2(Drawable marker, Context context, String[] info)
		{
			super(boundCenter(marker));
			// Any Activity works, as long as its layout has the views found by id below.
			this.mContext = (Activity) context;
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
			// Only the non-shadow pass is drawn, so markers get no shadow.
			if (!shadow)
				{
					super.draw(canvas, mapView, shadow);
				}
		}
		
		@Override
		protected boolean onTap(int i)
		{
			boolean flag = false;
			// A tap on an open bubble only closes it and returns false; otherwise the item is
			// focused, the bubble opens and the tap counts as handled.
			if (mContext.findViewById(R.id.car_location_info2).getVisibility() == View.VISIBLE) {  
				mContext.findViewById(R.id.car_location_info2).setVisibility(View.GONE);
				flag = false;  
			} else {  
				setFocus((OverlayItem) mOverlays.get(i));  
				showInfo(((OverlayItem) mOverlays.get(i)).getPoint());  
				flag = true;  
			}  
			return flag;
		}
	
		public void showInfo(GeoPoint geopoint)
		{
			// Popopwindow
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,geopoint, 0, -10, MapView.LayoutParams.BOTTOM_CENTER);  
			((MapView) mContext.findViewById(R.id.quickMapView)).updateViewLayout(mContext.findViewById(R.id.car_location_info2), layoutParam);
			mContext.findViewById(R.id.car_location_info2).setVisibility(View.VISIBLE);
			 // The cast requires the bubble root to be a TextView; the coordinates and later the
			 // address replace its whole text.
			 car_location = (TextView)mContext.findViewById(R.id.car_location_info2);
			// Keeps up to six decimals and drops trailing zeros, e.g. 39.50 is shown as "39.5".
			DecimalFormat df = new DecimalFormat("#.######"); 
			car_location.setText(df.format(Double.parseDouble(car_info[4]))+","+df.format(Double.parseDouble(car_info[5])));
			// The bubble was made visible a few lines above, so the lookup starts on every
			// showInfo call.
			if (mContext.findViewById(R.id.car_location_info2).getVisibility() == View.VISIBLE) //当显示气泡时,才开始获取描述信息
			{
				getAddressInfo = new GetAddressInfo();
				getAddressInfo.start();				
			}

		}

		private class GetAddressInfo extends Thread{
			
			/**
			 * Any failure in the request is printed and nothing is posted, so the coordinates stay
			 * in the bubble.
			 */
			public void run(){
				String pos = "";
				int[] xy = ShowInMap.lonlatToGeoPoint2(Double.parseDouble(car_info[4]), Double.parseDouble(car_info[5]));
				String urladdress = String.format(
						"http://rgc.vip.51ditu.com/rgc?pos=%d,%d&type=1", xy[0],
						xy[1]);
				try {	
					String res = Network2.getTax(urladdress);
					if(res.equals(""))
						;
					else{
						// Takes the text between the first <msg> and the next </msg>; a reply
						// without them (an error page) leaves pos empty.
						int start = res.indexOf("<msg>") + 5;
						int end = res.indexOf("</msg>", start);
						// indexOf returns -1 when <msg> is missing, which makes start 4, so start
						// > 4 means the tag was found.
						if (start > 4 && end != -1) {
							pos = res.substring(start, end);
						}
					}
					// An empty result sends no message, so the coordinates stay in the bubble.
					if(pos.equals(""))//为空时什么都不显示
					{;
					}else{
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("POS", pos);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			
		}
		
		@Override
		public int size()
		{
			// Matches mOverlays, so every index passed to createItem is in range.
			return mOverlays.size();
		}
	}
