/*
 * Shows a popup for one tracked object on the map in two steps. Each incoming message formats four
 * lines (name with flag, mileage, status, address caption), places mPopup at mGeoPoint, adds it to
 * the map overlays and redraws. 200 ms later an inner handler fetches the address for the object's
 * coordinates and appends it to the fourth line. setGeoPoint must be called before the message
 * arrives, or the popup is placed at whatever point was set last, or null if none was set.
 */
package com.talsatra.posonline.baidu;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

public class CarTapHandler extends Handler
{		
	private ObjectData mObjectData;
	private String[] mTexts;
	private PopupOverlay mPopup;
	protected MapView mMapView;
    protected List mOverlays;
    protected GeoPoint mGeoPoint;
    
	public CarTapHandler(ObjectData objdata, MapView mapView, PopupOverlay popup)
	{
		mObjectData = objdata;
		mMapView = mapView;
		// Keeps the map's own overlay list, so adding to it puts the popup on the map.
		mOverlays = mMapView.getOverlays();
		mPopup = popup;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// 设置泡泡内容：名称、总里程、设备状态、当前位置
		
		mTexts = new String[4];
		mTexts[0] = String.format(PosOnline.getStringById(R.string.formatmb), mObjectData.mObjectName, mObjectData.mGPSFlag);
		DecimalFormat decimalformat = new DecimalFormat("0.00");
		// "0.00" turns 12.5 into "12.50"; an empty mMileage is left blank.
		String mileage = "".equals(mObjectData.mMileage) ? "" : decimalformat.format(Double.parseDouble(mObjectData.mMileage));
		mTexts[1] = String.format(PosOnline.getStringById(R.string.formatlc), mileage);
		mTexts[2] = String.format(PosOnline.getStringById(R.string.formatzt), mObjectData.mStatusDes);
		mTexts[3] = PosOnline.getStringById(R.string.formatwz);
		
		// 设置泡泡显示的经纬度
		mPopup.setPos(mGeoPoint);
		// 设置泡泡显示的文字内容
		mPopup.setShowTexts(mTexts);
		// 把泡泡添加到OverLay管理中
		mOverlays.add(mPopup);
		mMapView.invalidate();
		
		final String[] texts = mTexts;
		Handler handle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					// 读取逆地址编码结果，更新泡泡内容
					InputStream inputstream = Network.getResponse(String.format("http://www.mapservice.example/MapTone/WebGIS/ILocation.aspx?pos=%s,%s", mObjectData.mLon, mObjectData.mLat));
					// The reply is decoded as GB2312, and only its first line is taken as the
					// address text.
					BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream, "GB2312"));
					String retdata = bufferedreader.readLine();
					Network.clean();
					// texts is the fresh array of this message, so the address is appended only
					// once, even when the next message has come in the meantime.
					texts[3] += retdata;
					mPopup.setShowTexts(texts);
					mMapView.invalidate();
				}
				catch(Exception e)
				{
					// On any failure the fourth line keeps only its caption; Network.clean runs on
					// both the success and the failure path.
					Network.clean();
				}
			}
		};
		// 延时0.2秒
		handle.sendEmptyMessageDelayed(0, 200);
	}

	public void setGeoPoint(GeoPoint pos)
	{
		mGeoPoint = pos;
	}
}
