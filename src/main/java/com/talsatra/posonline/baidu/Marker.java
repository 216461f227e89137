/*
 * Puts car markers on the ShowInMap activity's map and shows a detail bubble for a tapped marker.
 * onTap toggles the activity's popView, and showInfo fills it from car_info, first with raw
 * coordinates and then with an address. The address comes from AsyncTaskUpdateLocationMiaoShu,
 * which runs an HTTP lookup in the background, stores the result in newPos and shows it in
 * onPostExecute. Tapping car_miaoshu starts a GetAddressInfo thread instead, which posts its
 * result through handler. All of these use the TextView fields that showInfo assigns, so showInfo
 * has to run before any of them.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class Marker extends ItemizedOverlay
	{
		/**
		 * Raw list of OverlayItem that createItem and size read by index; it changes only through
		 * addOverlay and clearOverlay, which call populate.
		 */
		private ArrayList mOverlays = new ArrayList();
		private ShowInMap mContext;
		private String[] car_info;
		private TextView car_name, car_times, car_status, car_speed;
		/**
		 * Assigned in showInfo; handler, the async task and the click listener all write to them,
		 * so they are null until showInfo has run once.
		 */
		public TextView car_location,car_miaoshu; //地址文字
		public ProgressBar my_progressBar;
		private GetAddressInfo getAddressInfo;
		private DecimalFormat df; // 经纬度格式化
		/**
		 * Address found by the async task's background step; it stays "" when none is found, and
		 * onPostExecute resets it to "" after showing it.
		 */
		private String newPos=""; //新位置
		private TextView huifang_jindu; //回放进度

		/**
		 * Created together with the Marker, so handleMessage runs on that thread's looper;
		 * GetAddressInfo posts its address here so the TextViews are changed on that thread rather
		 * than on the worker thread. The address replaces the coordinates, and the tap-for-address
		 * view is hidden.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (data != null) {
					car_location.setText(data.getString("POS"));				
					car_miaoshu.setVisibility(View.GONE);
				}
			}
		};
		
		/**
		 * populate() makes the base overlay re-read size() and createItem(), so a newly added item
		 * shows up; clearOverlay relies on it the same way.
		 */
		public void addOverlay(OverlayItem overlay) {  
			mOverlays.add(overlay);
			populate();
		}

		public void clearOverlay() {
			mOverlays.clear();
			populate();
		}

		/**
		 * Keeps only the drawable, so mContext and car_info stay null; onTap and showInfo work
		 * only on markers built with the four-argument constructor.
		 */
		public Marker(Drawable marker, CarTapHandler handler)
		{
			super(boundCenter(marker));
		}
		
		public Marker(Drawable marker, CarTapHandler handler, Context context, String[] info)
		{
			super(boundCenter(marker));
			// context must be a ShowInMap, since its popView, mMapView and is_HuiFang are read
			// later.
			this.mContext = (ShowInMap) context;
			// Layout read below: [0] name (HTML), [1] status, [2] and [3] times, [4] speed (HTML),
			// [5] and [6] the two coordinates, and an optional [7] playback progress.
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
			// A tap while the bubble is open only closes it and returns false; otherwise the
			// tapped item gets focus, the bubble opens at its point and the tap is reported as
			// handled.
			if (mContext.popView.getVisibility() == View.VISIBLE) {  
				mContext.popView.setVisibility(View.GONE);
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
			// The bubble is anchored by its bottom centre at geopoint, shifted by -10 on the y
			// axis, re-laid out in the map view and then made visible.
			mContext.mMapView.updateViewLayout(mContext.popView, layoutParam);
			mContext.popView.setVisibility(View.VISIBLE);
			
			 // Views are looked up again on every call and kept in fields for the task, the
			 // handler and the listeners.
			 car_name = (TextView)mContext.findViewById(R.id.car_name);
			 huifang_jindu = (TextView)mContext.findViewById(R.id.huifang_jindu);  //回放进度
			 car_times = (TextView)mContext.findViewById(R.id.car_times_info);
			 my_progressBar = (ProgressBar) mContext.findViewById(R.id.my_progressBar); 
			 car_status = (TextView)mContext.findViewById(R.id.car_status_info);
			 car_speed = (TextView)mContext.findViewById(R.id.car_speed_info);
			 car_location = (TextView)mContext.findViewById(R.id.car_location_info);
			 car_miaoshu = (TextView)mContext.findViewById(R.id.car_miaoshu);
			 car_name.setText(Html.fromHtml(car_info[0]));
			 
			 // Only the first word is shown: a one-word status appears plain, while a longer one
			 // shows its first word in red, e.g. "A B" shows "A" in red.
			 String[] car_status_first_info=car_info[1].split(" "); //车辆状态的第一部分：熄火，在线（静止）
			 if (car_status_first_info.length < 2 && car_status_first_info.length > 0) {
				 car_status.setText(car_status_first_info[0]);
				 
			}else if (car_status_first_info.length > 0) {
				 car_status.setText(Html.fromHtml("<font color='#ff0000'>"+car_status_first_info[0]+"</font>"));
			}
			 
			car_times.setText(car_info[2]+"\n"+car_info[3]+", [接收]");
			
			car_speed.setText(Html.fromHtml(car_info[4]));
			
			// Keeps up to six decimals and drops trailing zeros, e.g. 116.4000001 is shown as
			// "116.4".
			df = new DecimalFormat("#.######"); 
			car_location.setText(df.format(Double.parseDouble(car_info[5]))+","+
										 df.format(Double.parseDouble(car_info[6])));
			// An eighth element carries playback progress; otherwise the text is cleared so the
			// previous car's progress does not stay on screen.
			if (car_info.length==8) { //带有回放进度时
				huifang_jindu.setText("【"+car_info[7]+"】");				
			}else{
				huifang_jindu.setText("");	
			}
			ImageView mapbubbleImage = (ImageView) mContext.findViewById(R.id.map_bubbleImage);
			// A new task is started on each call, and the address it finds is shown by its
			// onPostExecute.
			asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
			asyncTaskUpdateLocationMiaoShu.execute();
			
			mapbubbleImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.popView.setVisibility(View.GONE);  
				}
			});
			// Tapping the description view starts a separate lookup on a plain thread, which
			// reports back through handler.
			car_miaoshu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAddressInfo = new GetAddressInfo();
					getAddressInfo.start();	
				}
			});

		}
		
		/**
		 * Task started by showInfo; onPostExecute sets this field back to null.
		 */
		public AsyncTaskUpdateLocationMiaoShu asyncTaskUpdateLocationMiaoShu;
		
		public class AsyncTaskUpdateLocationMiaoShu extends AsyncTask<Object, Void, Void> { // 第一个泛型：传递给后台任务的参数类型，第二个泛型：定义了进度单位的类型，第三个泛型：返回的结果类型
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// During playback the coordinates stay visible and no spinner is shown, because
				// the background step skips the lookup.
				if (!mContext.is_HuiFang) { //当不是回放时
					car_location.setVisibility(View.GONE);
					my_progressBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected Void doInBackground(Object... params) {
				try {
					// Delegates to the no-argument overload; an IOException is printed and null
					// returned, so onPostExecute still runs and shows the coordinates.
					return doInBackground();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
			protected  void onPostExecute(Void result){
				super.onPostExecute(result);
				car_location.setVisibility(View.VISIBLE);
				my_progressBar.setVisibility(View.GONE);

				// With no address the coordinates are written again; otherwise the address is
				// shown and newPos is reset so the next lookup starts empty.
				if ("".equals(newPos)) {
					car_location.setText(df.format(Double.parseDouble(car_info[5]))+","+
							 df.format(Double.parseDouble(car_info[6])));
				}else{
					car_location.setText(newPos);
					newPos="";
				}
				if (asyncTaskUpdateLocationMiaoShu != null) {
					asyncTaskUpdateLocationMiaoShu = null;
				}
			}
			
			protected Void doInBackground() throws IOException { // 通过经纬度来获取位置信息	
				// Converts [5] and [6] into the integer pair placed in the request as pos=x,y.
				int[] xy = ShowInMap.lonlatToGeoPoint2(Double.parseDouble(car_info[5]), Double.parseDouble(car_info[6]));
				String url = String.format(
						"http://rgc.vip.51ditu.com/rgc?pos=%d,%d&type=1", xy[0],
						xy[1]);
				// In playback nothing is fetched, so newPos stays "".
				if (!mContext.is_HuiFang) { // 不是回放时才获取描述信息
					String res = Network2.getTax(url);
					// Only an empty reply falls back to Marker4.GetAddr; a reply without <msg>
					// does not.
					if (res.equals("")) {
						// 51ditu没有返回内容时，改用Marker4来获取描述信息
						String location = Marker4.GetAddr(car_info[5], car_info[6]);
						if (!"".equals(location)) { // 只有不为空时才显示出来
							newPos = location;
						}
					} else {
						// Takes the text between the first <msg> and the next </msg>, e.g.
						// "<r><msg>abc</msg></r>" gives "abc"; a reply without them (an error
						// page) leaves newPos empty.
						int start = res.indexOf("<msg>") + 5;
						int end = res.indexOf("</msg>", start);
						// indexOf returns -1 when <msg> is absent, which makes start 4, so start >
						// 4 means the tag was found.
						if (start > 4 && end != -1) {
							newPos = res.substring(start, end);
						}
					}
				}
				return null;
			}
		}

		private class GetAddressInfo extends Thread{
			
			/**
			 * Same lookup as the task, but it also runs during playback and falls back to
			 * Marker4.GetAddr whenever no address was parsed, whether the reply was empty or
			 * lacked <msg>. When both give "", nothing is sent and the text stays as it is.
			 */
			public void run(){
				String pos = "";
				int[] xy = ShowInMap.lonlatToGeoPoint2(Double.parseDouble(car_info[5]), Double.parseDouble(car_info[6]));
				String url = String.format("http://rgc.vip.51ditu.com/rgc?pos=%d,%d&type=1", xy[0], xy[1]);
				// A failed request is printed and nothing is sent to handler.
				try {	
					String res = Network2.getTax(url);
					if(res.equals(""))
						;
					else{
						int start = res.indexOf("<msg>") + 5;
						int end = res.indexOf("</msg>", start);
						if (start > 4 && end != -1) {
							pos = res.substring(start, end);
						}
					}
					if(pos.equals(""))
					{
						Message msg = new Message();
						Bundle data = new Bundle();
						String location="";
						try {
							location = Marker4.GetAddr(car_info[5], car_info[6]);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(!"".equals(location)){ //只有不为空时才显示出来
							data.putString("POS", location);
							msg.setData(data);
							handler.sendMessage(msg);	
						}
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
			// Matches mOverlays, so every index the base class passes to createItem is in range.
			return mOverlays.size();
		}
	}
