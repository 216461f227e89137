/*
 * Supplies the cells of a bottom tab bar. getCount reports the count given to the constructor.
 * getView inflates group_bottom_item for each position, fills in an icon and label for positions 0
 * to 4, and highlights the cell whose position equals index. SetFocus changes index and
 * invalidates the data set, so the host view redraws every cell with the new highlight.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityGroupImageAdapter extends BaseAdapter
{
	private int bottomnum;
	private LayoutInflater layoutinflater;
	/**
	 * Holds only the view built by the latest getView call; each call inflates a fresh view and
	 * ignores convertView.
	 */
	private View myview;
	private int index=0;

	public void SetFocus(int number){	
		index=number;
		this.notifyDataSetInvalidated();
	}
	
	public ActivityGroupImageAdapter(Context context, int num)
	{
		bottomnum = num;
		layoutinflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return bottomnum;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		myview = layoutinflater.inflate(R.layout.group_bottom_item, null);
		ImageView imageview = (ImageView) myview.findViewById(R.id.imageview_bottom);
		TextView textview = (TextView) myview.findViewById(R.id.textview_bottom);
		
		if (position  == 0)
		{
			imageview.setBackgroundResource(R.drawable.shouye);
			textview.setText("首页");
		}
		if (position  == 1)
		{
			imageview.setBackgroundResource(R.drawable.dingwei);
			textview.setText("定位");
		}
		if (position  ==2)
		{
			imageview.setBackgroundResource(R.drawable.ditu);
			textview.setText("地图");
		}
		if (position  ==3)
		{
			imageview.setBackgroundResource(R.drawable.yingyong);
			textview.setText("我的应用");		
		}
		if (position  ==4)
		{
			imageview.setBackgroundResource(R.drawable.gengduo);
			textview.setText("更多");		
		 }
		 if(position==index){
			 myview.setBackgroundResource(R.drawable.home_btn_bg_d);
		 }
		 else{
			 // Resource id 0 clears the background, so a cell that has lost focus also loses its
			 // highlight.
			 myview.setBackgroundResource(0);
		 }
		return myview;
	}
}
